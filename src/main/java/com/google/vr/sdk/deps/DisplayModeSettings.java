package com.google.vr.sdk.deps;

public final class DisplayModeSettings extends GeneratedMessageLite<DisplayModeSettings, DisplayModeSettingsBuilder> implements MessageLiteOrBuilder {
    private static volatile Parser<DisplayModeSettings> PARSER;
    private static final DisplayModeSettings defaultInstance = new DisplayModeSettings();
    private String e = "";

    public static final class DisplayModeSettingsBuilder extends Builder<DisplayModeSettings, DisplayModeSettingsBuilder> implements MessageLiteOrBuilder {
        private DisplayModeSettingsBuilder() {
            super(DisplayModeSettings.getDefaultInstance());
        }

        public DisplayModeSettingsBuilder(byte b) {
            this();
        }
    }

    public enum DisplayMode implements EnumLite {
        UNKNOWN_MODE(0),
        EMBEDDED(1),
        FULLSCREEN_MONO(2),
        FULLSCREEN_VR(3);
        
        private final int value;

        public static EnumVerifier getVerifier() {
            return DisplayModeVerifier.INSTANCE;
        }

        private DisplayMode(int i) {
            this.value = i;
        }

        @Override
        public final int getNumber() {
            return this.value;
        }

        public static DisplayMode forNumber(int i) {
            switch (i) {
                case 0:
                    return UNKNOWN_MODE;
                case 1:
                    return EMBEDDED;
                case 2:
                    return FULLSCREEN_MONO;
                case 3:
                    return FULLSCREEN_VR;
                default:
                    return null;
            }
        }
    }

    private DisplayModeSettings() {
    }

    public static DisplayModeSettings getDefaultInstance() {
        return defaultInstance;
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
        Parser parser;
        switch (methodToInvoke.ordinal()) {
            case 3: // new instance
                return new DisplayModeSettings();
            case 4: // new builder
                return new DisplayModeSettingsBuilder((byte) 0);
            case 2: // message info
                return newMessageInfo(defaultInstance, "\u0001\u0004\u0000\u0001\u0001\u0004\u0004\u0000\u0000\u0000\u0001\f\u0000\u0002\t\u0001\u0003\t\u0002\u0004\b\u0003", new Object[]{"a", "b", DisplayMode.getVerifier(), "c", "d", "e"});
            case 5: // default instance
                return defaultInstance;
            case 6: // parser
                Parser parser2 = PARSER;
                if (parser2 != null) {
                    return parser2;
                }
                synchronized (DisplayModeSettings.class) {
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

    public static Parser<DisplayModeSettings> getParser() {
        return defaultInstance.getParserForType();
    }

    static {
        registerDefaultInstance(DisplayModeSettings.class, defaultInstance);
    }
}
