package com.google.vr.sdk.deps;

public final class SystemInfo extends ed<SystemInfo, SystemInfo.SystemInfoBuilder> implements fp {
    public static final SystemInfo defaultInstance;
    public static volatile fw<SystemInfo> parser;
    // Single-letter field names are resolved reflectively from the message info table.
    public ep<DisplayInfo> d = emptyProtobufList();
    public ep<ControllerInfo> l = emptyProtobufList();
    public ep<ShutdownInfo> r = emptyProtobufList();

    public static final class SystemInfoBuilder extends a_2<SystemInfo, SystemInfoBuilder> implements fp {
        public SystemInfoBuilder() {
            super(SystemInfo.getDefaultInstance());
        }

        public SystemInfoBuilder(byte unused) {
            this();
        }
    }

    public static final class DisplayInfo extends ed<DisplayInfo, DisplayInfo.DisplayInfoBuilder> implements fp {
        public static final DisplayInfo defaultInstance;
        public static volatile fw<DisplayInfo> parser;

        public static final class DisplayInfoBuilder extends a_2<DisplayInfo, DisplayInfoBuilder> implements fp {
            public DisplayInfoBuilder() {
                super(DisplayInfo.getDefaultInstance());
            }

            public DisplayInfoBuilder(byte unused) {
                this();
            }
        }

        public enum DisplayRole implements ei {
            UNKNOWN(0),
            PRIMARY(1),
            SECONDARY(2);
            
            public final int value;

            private DisplayRole(int value) {
                this.value = value;
            }

            @Override
            public final int getNumber() {
                return this.value;
            }

            public static DisplayRole forNumber(int value) {
                switch (value) {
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

            public static ek internalGetValueMap() {
                return DisplayInfoVerifier.instance;
            }
        }

        public DisplayInfo() {
        }

        static {
            defaultInstance = new DisplayInfo();
            ed.registerDefaultInstance(DisplayInfo.class, defaultInstance);
        }

        public static DisplayInfo getDefaultInstance() {
            return defaultInstance;
        }

        @Override
        public final Object dynamicMethod(d_2 method, Object arg0, Object arg1) {
            // Cases follow the ordinal order of the lite runtime's method enum.
            switch (method.ordinal()) {
                case 0:
                    return (byte) 1;
                case 1:
                    return null;
                case 2: {
                    Object[] objects = {"a", "b", DisplayRole.internalGetValueMap(), "c"};
                    return ed.newMessageInfo(defaultInstance,
                            "\u0001\u0002\0\u0001\u0001\u0002\u0002\0\0\0\u0001\f\0\u0002\t\u0001", objects);
                }
                case 3:
                    return new DisplayInfo();
                case 4:
                    return new DisplayInfoBuilder((byte) 0);
                case 5:
                    return defaultInstance;
                case 6: {
                    fw<DisplayInfo> parser = DisplayInfo.parser;
                    if (parser == null) {
                        synchronized (DisplayInfo.class) {
                            parser = DisplayInfo.parser;
                            if (parser == null) {
                                parser = new da_2<>(defaultInstance);
                                DisplayInfo.parser = parser;
                            }
                        }
                    }
                    return parser;
                }
                default:
                    throw new UnsupportedOperationException();
            }
        }
    }

    public static final class ShutdownInfo extends ed<ShutdownInfo, ShutdownInfo.ShutdownInfoBuilder> implements fp {
        public static final ShutdownInfo defaultInstance;
        public static volatile fw<ShutdownInfo> parser;
        // Resolved reflectively as "d" from the message info table.
        public String d = "";

        public static final class ShutdownInfoBuilder extends a_2<ShutdownInfo, ShutdownInfoBuilder> implements fp {
            public ShutdownInfoBuilder() {
                super(ShutdownInfo.getDefaultInstance());
            }

            public ShutdownInfoBuilder(byte unused) {
                this();
            }
        }

        public enum ShutdownReason implements ei {
            SHUTDOWN_REASON_UNKNOWN(0),
            SHUTDOWN_REASON_SDK_INIT_FAILED(1),
            SHUTDOWN_REASON_ENTITLEMENT_CHECK_FAILED(2);
            
            public final int value;

            private ShutdownReason(int value) {
                this.value = value;
            }

            @Override
            public final int getNumber() {
                return this.value;
            }

            public static ShutdownReason forNumber(int value) {
                switch (value) {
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

            public static ek internalGetValueMap() {
                return ShutdownInfoVerifier.instance;
            }
        }

        public ShutdownInfo() {
        }

        static {
            defaultInstance = new ShutdownInfo();
            ed.registerDefaultInstance(ShutdownInfo.class, defaultInstance);
        }

        public static ShutdownInfo getDefaultInstance() {
            return defaultInstance;
        }

        @Override
        public final Object dynamicMethod(d_2 method, Object arg0, Object arg1) {
            // Cases follow the ordinal order of the lite runtime's method enum.
            switch (method.ordinal()) {
                case 0:
                    return (byte) 1;
                case 1:
                    return null;
                case 2: {
                    Object[] objects = {"a", "b", ShutdownReason.internalGetValueMap(), "c", "d"};
                    return ed.newMessageInfo(defaultInstance,
                            "\u0001\u0003\0\u0001\u0001\u0003\u0003\0\0\0\u0001\f\0\u0002\u0004\u0001\u0003\b\u0002",
                            objects);
                }
                case 3:
                    return new ShutdownInfo();
                case 4:
                    return new ShutdownInfoBuilder((byte) 0);
                case 5:
                    return defaultInstance;
                case 6: {
                    fw<ShutdownInfo> parser = ShutdownInfo.parser;
                    if (parser == null) {
                        synchronized (ShutdownInfo.class) {
                            parser = ShutdownInfo.parser;
                            if (parser == null) {
                                parser = new da_2<>(defaultInstance);
                                ShutdownInfo.parser = parser;
                            }
                        }
                    }
                    return parser;
                }
                default:
                    throw new UnsupportedOperationException();
            }
        }
    }

    public static final class ControllerInfo extends ed<ControllerInfo, ControllerInfo.ControllerInfoBuilder> implements fp {
        public static final ControllerInfo defaultInstance;
        public static volatile fw<ControllerInfo> parser;
        // Resolved reflectively as "c" from the message info table.
        public ep<ControllerDevice> c = emptyProtobufList();

        public static final class ControllerInfoBuilder extends a_2<ControllerInfo, ControllerInfoBuilder> implements fp {
            public ControllerInfoBuilder() {
                super(ControllerInfo.getDefaultInstance());
            }

            public ControllerInfoBuilder(byte unused) {
                this();
            }
        }

        public static final class ControllerDevice extends ed<ControllerDevice, ControllerDevice.ControllerDeviceBuilder> implements fp {
            public static final ControllerDevice defaultInstance;
            public static volatile fw<ControllerDevice> parser;

            public static final class ControllerDeviceBuilder extends a_2<ControllerDevice, ControllerDeviceBuilder> implements fp {
                public ControllerDeviceBuilder() {
                    super(ControllerDevice.getDefaultInstance());
                }

                public ControllerDeviceBuilder(byte unused) {
                    this();
                }
            }

            public enum ControllerType implements ei {
                TYPE_UNKNOWN(0),
                TYPE_HTC_VIVE_CONTROLLER(1),
                TYPE_OCULUS_TOUCH_LEFT_CONTROLLER(2),
                TYPE_OCULUS_TOUCH_RIGHT_CONTROLLER(3),
                TYPE_DAYDREAM_PAPRIKA_CONTROLLER(4);
                
                public final int value;

                private ControllerType(int value) {
                    this.value = value;
                }

                @Override
                public final int getNumber() {
                    return this.value;
                }

                public static ControllerType forNumber(int value) {
                    switch (value) {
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

                public static ek internalGetValueMap() {
                    return ControllerDeviceVerifier.instance;
                }
            }

            public enum HandRole implements ei {
                UNKNOWN(0),
                PRIMARY(1),
                SECONDARY(2);
                
                public final int value;

                private HandRole(int value) {
                    this.value = value;
                }

                @Override
                public final int getNumber() {
                    return this.value;
                }

                public static HandRole forNumber(int value) {
                    switch (value) {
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

                public static ek internalGetValueMap() {
                    return HandRoleVerifier.instance;
                }
            }

            public ControllerDevice() {
            }

            static {
                defaultInstance = new ControllerDevice();
                ed.registerDefaultInstance(ControllerDevice.class, defaultInstance);
            }

            public static ControllerDevice getDefaultInstance() {
                return defaultInstance;
            }

            @Override
            public final Object dynamicMethod(d_2 method, Object arg0, Object arg1) {
                // Cases follow the ordinal order of the lite runtime's method enum.
                switch (method.ordinal()) {
                    case 0:
                        return (byte) 1;
                    case 1:
                        return null;
                    case 2: {
                        Object[] objects = {"a", "b", HandRole.internalGetValueMap(), "c", "d", ControllerType.internalGetValueMap()};
                        return ed.newMessageInfo(defaultInstance,
                                "\u0001\u0003\0\u0001\u0001\u0003\u0003\0\0\0\u0001\f\0\u0002\t\u0001\u0003\f\u0002",
                                objects);
                    }
                    case 3:
                        return new ControllerDevice();
                    case 4:
                        return new ControllerDeviceBuilder((byte) 0);
                    case 5:
                        return defaultInstance;
                    case 6: {
                        fw<ControllerDevice> parser = ControllerDevice.parser;
                        if (parser == null) {
                            synchronized (ControllerDevice.class) {
                                parser = ControllerDevice.parser;
                                if (parser == null) {
                                    parser = new da_2<>(defaultInstance);
                                    ControllerDevice.parser = parser;
                                }
                            }
                        }
                        return parser;
                    }
                    default:
                        throw new UnsupportedOperationException();
                }
            }
        }

        public enum VrSdkType implements ei {
            VR_SDK_UNKNOWN(0),
            VR_SDK_OPEN_VR(1),
            VR_SDK_OVR(2);
            
            public final int value;

            private VrSdkType(int value) {
                this.value = value;
            }

            @Override
            public final int getNumber() {
                return this.value;
            }

            public static VrSdkType forNumber(int value) {
                switch (value) {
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

            public static ek internalGetValueMap() {
                return VrSdkTypeVerifier.instance;
            }
        }

        public enum VrSystemType implements ei {
            VR_SYSTEM_TYPE_UNKNOWN(0),
            VR_SYSTEM_TYPE_HTC_VIVE(1),
            VR_SYSTEM_TYPE_OCULUS_RIFT(2);
            
            public final int value;

            private VrSystemType(int value) {
                this.value = value;
            }

            @Override
            public final int getNumber() {
                return this.value;
            }

            public static VrSystemType forNumber(int value) {
                switch (value) {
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

            public static ek internalGetValueMap() {
                return VrSystemTypeVerifier.instance;
            }
        }

        public ControllerInfo() {
        }

        static {
            defaultInstance = new ControllerInfo();
            ed.registerDefaultInstance(ControllerInfo.class, defaultInstance);
        }

        public static ControllerInfo getDefaultInstance() {
            return defaultInstance;
        }

        @Override
        public final Object dynamicMethod(d_2 method, Object arg0, Object arg1) {
            // Cases follow the ordinal order of the lite runtime's method enum.
            switch (method.ordinal()) {
                case 0:
                    return (byte) 1;
                case 1:
                    return null;
                case 2: {
                    Object[] objects = {"a", "b", "c", ControllerDevice.class, "d", VrSdkType.internalGetValueMap(), "e", VrSystemType.internalGetValueMap()};
                    return ed.newMessageInfo(defaultInstance,
                            "\u0001\u0004\0\u0001\u0002\u0005\u0004\0\u0001\0\u0002\t\0\u0003\u001b\u0004\f\u0001\u0005\f\u0002",
                            objects);
                }
                case 3:
                    return new ControllerInfo();
                case 4:
                    return new ControllerInfoBuilder((byte) 0);
                case 5:
                    return defaultInstance;
                case 6: {
                    fw<ControllerInfo> parser = ControllerInfo.parser;
                    if (parser == null) {
                        synchronized (ControllerInfo.class) {
                            parser = ControllerInfo.parser;
                            if (parser == null) {
                                parser = new da_2<>(defaultInstance);
                                ControllerInfo.parser = parser;
                            }
                        }
                    }
                    return parser;
                }
                default:
                    throw new UnsupportedOperationException();
            }
        }
    }

    public SystemInfo() {
    }

    static {
        defaultInstance = new SystemInfo();
        ed.registerDefaultInstance(SystemInfo.class, defaultInstance);
    }

    public static SystemInfo getDefaultInstance() {
        return defaultInstance;
    }

    public static fw<SystemInfo> getParser() {
        return getDefaultInstance().getParserForType();
    }

    @Override
    public final Object dynamicMethod(d_2 method, Object arg0, Object arg1) {
        // Cases follow the ordinal order of the lite runtime's method enum.
        switch (method.ordinal()) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2: {
                Object[] objects = {"a", "b", "c", "d", DisplayInfo.class, "e", "f", "g", "h", "j", "k", "l", ControllerInfo.class,
                        "m", "n", "q", "i", "r", ShutdownInfo.class, "o", "p"};
                return ed.newMessageInfo(defaultInstance,
                        "\u0001\u0011\0\u0001\u0001\u0011\u0011\0\u0003\0\u0001\t\0\u0002\t\u0001\u0003\u001b\u0004\t\u0002\u0005\t\u0003\u0006\t\u0004\u0007\t\u0005\b\t\u0007\t\t\b\n\u001b\u000b\t\t\f\t\n\r\t\r\u000e\t\u0006\u000f\u001b\u0010\t\u000b\u0011\t\f",
                        objects);
            }
            case 3:
                return new SystemInfo();
            case 4:
                return new SystemInfoBuilder((byte) 0);
            case 5:
                return defaultInstance;
            case 6: {
                fw<SystemInfo> parser = SystemInfo.parser;
                if (parser == null) {
                    synchronized (SystemInfo.class) {
                        parser = SystemInfo.parser;
                        if (parser == null) {
                            parser = new da_2<>(defaultInstance);
                            SystemInfo.parser = parser;
                        }
                    }
                }
                return parser;
            }
            default:
                throw new UnsupportedOperationException();
        }
    }
}
