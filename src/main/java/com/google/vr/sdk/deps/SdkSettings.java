package com.google.vr.sdk.deps;

public final class SdkSettings extends GeneratedMessageLite<SdkSettings, SdkSettingsBuilder> implements MessageLiteOrBuilder {
    private static volatile Parser<SdkSettings> PARSER;
    private static final SdkSettings defaultInstance = new SdkSettings();
    private ProtobufList<ControllerSettings> l = emptyProtobufList();
    private ProtobufList<RoleSettings> d = emptyProtobufList();
    private ProtobufList<ShutdownInfo> r = emptyProtobufList();

    public static final class ControllerSettings extends GeneratedMessageLite<ControllerSettings, ControllerSettingsBuilder> implements MessageLiteOrBuilder {
        private static volatile Parser<ControllerSettings> PARSER;
        private static final ControllerSettings defaultInstance = new ControllerSettings();
        private ProtobufList<ControllerInfo> c = emptyProtobufList();

        public static final class ControllerInfo extends GeneratedMessageLite<ControllerInfo, ControllerInfoBuilder> implements MessageLiteOrBuilder {
            private static volatile Parser<ControllerInfo> PARSER;
            private static final ControllerInfo defaultInstance = new ControllerInfo();

            public static final class ControllerInfoBuilder extends Builder<ControllerInfo, ControllerInfoBuilder> implements MessageLiteOrBuilder {
                private ControllerInfoBuilder() {
                    super(ControllerInfo.getDefaultInstance());
                }

                public ControllerInfoBuilder(byte b) {
                    this();
                }
            }

            public enum ControllerRole implements EnumLite {
                UNKNOWN(0),
                PRIMARY(1),
                SECONDARY(2);
                
                private final int value;

                public static EnumVerifier getVerifier() {
                    return ControllerRoleVerifier.INSTANCE;
                }

                private ControllerRole(int i) {
                    this.value = i;
                }

                @Override
                public final int getNumber() {
                    return this.value;
                }

                public static ControllerRole forNumber(int i) {
                    switch (i) {
                        case 0:
                            return UNKNOWN;
                        case 1:
                            return PRIMARY;
                        case 2:
                            return SECONDARY;
                        default:
                            return null;
                    }
                }
            }

            public enum ControllerType implements EnumLite {
                TYPE_UNKNOWN(0),
                TYPE_HTC_VIVE_CONTROLLER(1),
                TYPE_OCULUS_TOUCH_LEFT_CONTROLLER(2),
                TYPE_OCULUS_TOUCH_RIGHT_CONTROLLER(3),
                TYPE_DAYDREAM_PAPRIKA_CONTROLLER(4);
                
                private final int value;

                public static EnumVerifier getVerifier() {
                    return ControllerTypeVerifier.INSTANCE;
                }

                private ControllerType(int i) {
                    this.value = i;
                }

                @Override
                public final int getNumber() {
                    return this.value;
                }

                public static ControllerType forNumber(int i) {
                    switch (i) {
                        case 0:
                            return TYPE_UNKNOWN;
                        case 1:
                            return TYPE_HTC_VIVE_CONTROLLER;
                        case 2:
                            return TYPE_OCULUS_TOUCH_LEFT_CONTROLLER;
                        case 3:
                            return TYPE_OCULUS_TOUCH_RIGHT_CONTROLLER;
                        case 4:
                            return TYPE_DAYDREAM_PAPRIKA_CONTROLLER;
                        default:
                            return null;
                    }
                }
            }

            private ControllerInfo() {
            }

            public static ControllerInfo getDefaultInstance() {
                return defaultInstance;
            }

            @Override
            public final Object dynamicMethod(
                    MethodToInvoke methodToInvoke, Object obj, Object obj2) {
                Parser parser;
                switch (methodToInvoke.ordinal()) {
                    case 3: // new instance
                        return new ControllerInfo();
                    case 4: // new builder
                        return new ControllerInfoBuilder((byte) 0);
                    case 2: // message info
                        return newMessageInfo(defaultInstance, "\u0001\u0003\u0000\u0001\u0001\u0003\u0003\u0000\u0000\u0000\u0001\f\u0000\u0002\t\u0001\u0003\f\u0002", new Object[]{"a", "b", ControllerRole.getVerifier(), "c", "d", ControllerType.getVerifier()});
                    case 5: // default instance
                        return defaultInstance;
                    case 6: // parser
                        Parser parser2 = PARSER;
                        if (parser2 != null) {
                            return parser2;
                        }
                        synchronized (ControllerInfo.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser<>(defaultInstance);
                                PARSER = parser;
                            }
                        }
                        return parser;
                    case 0: // memoized is-initialized value
                        return Byte.valueOf((byte) 1);
                    case 1: // memoized value is not stored
                        return null;
                    default:
                        throw new UnsupportedOperationException();
                }
            }

            static {
                registerDefaultInstance(ControllerInfo.class, defaultInstance);
            }
        }

        public static final class ControllerSettingsBuilder extends Builder<ControllerSettings, ControllerSettingsBuilder> implements MessageLiteOrBuilder {
            private ControllerSettingsBuilder() {
                super(ControllerSettings.getDefaultInstance());
            }

            public ControllerSettingsBuilder(byte b) {
                this();
            }
        }

        public enum VrSdkType implements EnumLite {
            VR_SDK_UNKNOWN(0),
            VR_SDK_OPEN_VR(1),
            VR_SDK_OVR(2);
            
            private final int value;

            public static EnumVerifier getVerifier() {
                return VrSdkTypeVerifier.INSTANCE;
            }

            private VrSdkType(int i) {
                this.value = i;
            }

            @Override
            public final int getNumber() {
                return this.value;
            }

            public static VrSdkType forNumber(int i) {
                switch (i) {
                    case 0:
                        return VR_SDK_UNKNOWN;
                    case 1:
                        return VR_SDK_OPEN_VR;
                    case 2:
                        return VR_SDK_OVR;
                    default:
                        return null;
                }
            }
        }

        public enum VrSystemType implements EnumLite {
            VR_SYSTEM_TYPE_UNKNOWN(0),
            VR_SYSTEM_TYPE_HTC_VIVE(1),
            VR_SYSTEM_TYPE_OCULUS_RIFT(2);
            
            private final int value;

            public static EnumVerifier getVerifier() {
                return VrSystemTypeVerifier.INSTANCE;
            }

            private VrSystemType(int i) {
                this.value = i;
            }

            @Override
            public final int getNumber() {
                return this.value;
            }

            public static VrSystemType forNumber(int i) {
                switch (i) {
                    case 0:
                        return VR_SYSTEM_TYPE_UNKNOWN;
                    case 1:
                        return VR_SYSTEM_TYPE_HTC_VIVE;
                    case 2:
                        return VR_SYSTEM_TYPE_OCULUS_RIFT;
                    default:
                        return null;
                }
            }
        }

        private ControllerSettings() {
        }

        public static ControllerSettings getDefaultInstance() {
            return defaultInstance;
        }

        @Override
        public final Object dynamicMethod(
                MethodToInvoke methodToInvoke, Object obj, Object obj2) {
            Parser parser;
            switch (methodToInvoke.ordinal()) {
                case 3: // new instance
                    return new ControllerSettings();
                case 4: // new builder
                    return new ControllerSettingsBuilder((byte) 0);
                case 2: // message info
                    return newMessageInfo(defaultInstance, "\u0001\u0004\u0000\u0001\u0002\u0005\u0004\u0000\u0001\u0000\u0002\t\u0000\u0003\u001b\u0004\f\u0001\u0005\f\u0002", new Object[]{"a", "b", "c", ControllerInfo.class, "d", VrSdkType.getVerifier(), "e", VrSystemType.getVerifier()});
                case 5: // default instance
                    return defaultInstance;
                case 6: // parser
                    Parser parser2 = PARSER;
                    if (parser2 != null) {
                        return parser2;
                    }
                    synchronized (ControllerSettings.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser<>(defaultInstance);
                            PARSER = parser;
                        }
                    }
                    return parser;
                case 0: // memoized is-initialized value
                    return Byte.valueOf((byte) 1);
                case 1: // memoized value is not stored
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            registerDefaultInstance(ControllerSettings.class, defaultInstance);
        }
    }

    public static final class RoleSettings extends GeneratedMessageLite<RoleSettings, RoleSettingsBuilder> implements MessageLiteOrBuilder {
        private static volatile Parser<RoleSettings> PARSER;
        private static final RoleSettings defaultInstance = new RoleSettings();

        public static final class RoleSettingsBuilder extends Builder<RoleSettings, RoleSettingsBuilder> implements MessageLiteOrBuilder {
            private RoleSettingsBuilder() {
                super(RoleSettings.getDefaultInstance());
            }

            public RoleSettingsBuilder(byte b) {
                this();
            }
        }

        public enum Role implements EnumLite {
            UNKNOWN(0),
            PRIMARY(1),
            SECONDARY(2);
            
            private final int value;

            public static EnumVerifier getVerifier() {
                return RoleVerifier.INSTANCE;
            }

            private Role(int i) {
                this.value = i;
            }

            @Override
            public final int getNumber() {
                return this.value;
            }

            public static Role forNumber(int i) {
                switch (i) {
                    case 0:
                        return UNKNOWN;
                    case 1:
                        return PRIMARY;
                    case 2:
                        return SECONDARY;
                    default:
                        return null;
                }
            }
        }

        private RoleSettings() {
        }

        public static RoleSettings getDefaultInstance() {
            return defaultInstance;
        }

        @Override
        public final Object dynamicMethod(
                MethodToInvoke methodToInvoke, Object obj, Object obj2) {
            Parser parser;
            switch (methodToInvoke.ordinal()) {
                case 3: // new instance
                    return new RoleSettings();
                case 4: // new builder
                    return new RoleSettingsBuilder((byte) 0);
                case 2: // message info
                    return newMessageInfo(defaultInstance, "\u0001\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0000\u0000\u0001\f\u0000\u0002\t\u0001", new Object[]{"a", "b", Role.getVerifier(), "c"});
                case 5: // default instance
                    return defaultInstance;
                case 6: // parser
                    Parser parser2 = PARSER;
                    if (parser2 != null) {
                        return parser2;
                    }
                    synchronized (RoleSettings.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser<>(defaultInstance);
                            PARSER = parser;
                        }
                    }
                    return parser;
                case 0: // memoized is-initialized value
                    return Byte.valueOf((byte) 1);
                case 1: // memoized value is not stored
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            registerDefaultInstance(RoleSettings.class, defaultInstance);
        }
    }

    public static final class SdkSettingsBuilder extends Builder<SdkSettings, SdkSettingsBuilder> implements MessageLiteOrBuilder {
        private SdkSettingsBuilder() {
            super(SdkSettings.getDefaultInstance());
        }

        public SdkSettingsBuilder(byte b) {
            this();
        }
    }

    public static final class ShutdownInfo extends GeneratedMessageLite<ShutdownInfo, ShutdownInfoBuilder> implements MessageLiteOrBuilder {
        private static volatile Parser<ShutdownInfo> PARSER;
        private static final ShutdownInfo defaultInstance = new ShutdownInfo();
        private String d = "";

        public static final class ShutdownInfoBuilder extends Builder<ShutdownInfo, ShutdownInfoBuilder> implements MessageLiteOrBuilder {
            private ShutdownInfoBuilder() {
                super(ShutdownInfo.getDefaultInstance());
            }

            public ShutdownInfoBuilder(byte b) {
                this();
            }
        }

        public enum ShutdownReason implements EnumLite {
            SHUTDOWN_REASON_UNKNOWN(0),
            SHUTDOWN_REASON_SDK_INIT_FAILED(1),
            SHUTDOWN_REASON_ENTITLEMENT_CHECK_FAILED(2);
            
            private final int value;

            public static EnumVerifier getVerifier() {
                return ShutdownReasonVerifier.INSTANCE;
            }

            private ShutdownReason(int i) {
                this.value = i;
            }

            @Override
            public final int getNumber() {
                return this.value;
            }

            public static ShutdownReason forNumber(int i) {
                switch (i) {
                    case 0:
                        return SHUTDOWN_REASON_UNKNOWN;
                    case 1:
                        return SHUTDOWN_REASON_SDK_INIT_FAILED;
                    case 2:
                        return SHUTDOWN_REASON_ENTITLEMENT_CHECK_FAILED;
                    default:
                        return null;
                }
            }
        }

        private ShutdownInfo() {
        }

        public static ShutdownInfo getDefaultInstance() {
            return defaultInstance;
        }

        @Override
        public final Object dynamicMethod(
                MethodToInvoke methodToInvoke, Object obj, Object obj2) {
            Parser parser;
            switch (methodToInvoke.ordinal()) {
                case 3: // new instance
                    return new ShutdownInfo();
                case 4: // new builder
                    return new ShutdownInfoBuilder((byte) 0);
                case 2: // message info
                    return newMessageInfo(defaultInstance, "\u0001\u0003\u0000\u0001\u0001\u0003\u0003\u0000\u0000\u0000\u0001\f\u0000\u0002\u0004\u0001\u0003\b\u0002", new Object[]{"a", "b", ShutdownReason.getVerifier(), "c", "d"});
                case 5: // default instance
                    return defaultInstance;
                case 6: // parser
                    Parser parser2 = PARSER;
                    if (parser2 != null) {
                        return parser2;
                    }
                    synchronized (ShutdownInfo.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser<>(defaultInstance);
                            PARSER = parser;
                        }
                    }
                    return parser;
                case 0: // memoized is-initialized value
                    return Byte.valueOf((byte) 1);
                case 1: // memoized value is not stored
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            registerDefaultInstance(ShutdownInfo.class, defaultInstance);
        }
    }

    private SdkSettings() {
    }

    public static SdkSettings getDefaultInstance() {
        return defaultInstance;
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
        Parser parser;
        switch (methodToInvoke.ordinal()) {
            case 3: // new instance
                return new SdkSettings();
            case 4: // new builder
                return new SdkSettingsBuilder((byte) 0);
            case 2: // message info
                return newMessageInfo(defaultInstance, "\u0001\u0011\u0000\u0001\u0001\u0011\u0011\u0000\u0003\u0000\u0001\t\u0000\u0002\t\u0001\u0003\u001b\u0004\t\u0002\u0005\t\u0003\u0006\t\u0004\u0007\t\u0005\b\t\u0007\t\t\b\n\u001b\u000b\t\t\f\t\n\r\t\r\u000e\t\u0006\u000f\u001b\u0010\t\u000b\u0011\t\f", new Object[]{"a", "b", "c", "d", RoleSettings.class, "e", "f", "g", "h", "j", "k", "l", ControllerSettings.class, "m", "n", "q", "i", "r", ShutdownInfo.class, "o", "p"});
            case 5: // default instance
                return defaultInstance;
            case 6: // parser
                Parser parser2 = PARSER;
                if (parser2 != null) {
                    return parser2;
                }
                synchronized (SdkSettings.class) {
                    parser = PARSER;
                    if (parser == null) {
                        parser = new DefaultInstanceBasedParser<>(defaultInstance);
                        PARSER = parser;
                    }
                }
                return parser;
            case 0: // memoized is-initialized value
                return Byte.valueOf((byte) 1);
            case 1: // memoized value is not stored
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static Parser<SdkSettings> getParser() {
        return defaultInstance.getParserForType();
    }

    static {
        registerDefaultInstance(SdkSettings.class, defaultInstance);
    }
}
