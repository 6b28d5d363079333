package com.google.vr.sdk.deps;

public final class ViewState extends ed<ViewState, ViewState.ViewStateBuilder> implements fp {
    public static final ViewState defaultInstance;
    public static volatile fw<ViewState> parser;
    // Resolved reflectively as "e" from the message info table.
    public String e = "";

    public static final class ViewStateBuilder extends a_2<ViewState, ViewStateBuilder> implements fp {
        public ViewStateBuilder() {
            super(ViewState.getDefaultInstance());
        }

        public ViewStateBuilder(byte unused) {
            this();
        }
    }

    public enum ViewMode implements ei {
        UNKNOWN_MODE(0),
        EMBEDDED(1),
        FULLSCREEN_MONO(2),
        FULLSCREEN_VR(3);
        
        public final int value;

        private ViewMode(int value) {
            this.value = value;
        }

        @Override
        public final int getNumber() {
            return this.value;
        }

        public static ViewMode forNumber(int value) {
            switch (value) {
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

        public static ek internalGetValueMap() {
            return ViewModeVerifier.instance;
        }
    }

    public ViewState() {
    }

    static {
        defaultInstance = new ViewState();
        ed.registerDefaultInstance(ViewState.class, defaultInstance);
    }

    public static ViewState getDefaultInstance() {
        return defaultInstance;
    }

    public static fw<ViewState> getParser() {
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
                Object[] objects = {"a", "b", ViewMode.internalGetValueMap(), "c", "d", "e"};
                return ed.newMessageInfo(defaultInstance,
                        "\u0001\u0004\0\u0001\u0001\u0004\u0004\0\0\0\u0001\f\0\u0002\t\u0001\u0003\t\u0002\u0004\b\u0003",
                        objects);
            }
            case 3:
                return new ViewState();
            case 4:
                return new ViewStateBuilder((byte) 0);
            case 5:
                return defaultInstance;
            case 6: {
                fw<ViewState> parser = ViewState.parser;
                if (parser == null) {
                    synchronized (ViewState.class) {
                        parser = ViewState.parser;
                        if (parser == null) {
                            parser = new da_2<>(defaultInstance);
                            ViewState.parser = parser;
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
