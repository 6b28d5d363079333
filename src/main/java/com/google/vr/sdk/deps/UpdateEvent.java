package com.google.vr.sdk.deps;

public final class UpdateEvent extends GeneratedMessageLite<UpdateEvent, UpdateEventBuilder> implements MessageLiteOrBuilder {
    private static volatile Parser<UpdateEvent> PARSER;
    private static final UpdateEvent defaultInstance = new UpdateEvent();
    private int a;
    private int b;

    public static final class UpdateEventBuilder extends Builder<UpdateEvent, UpdateEventBuilder> implements MessageLiteOrBuilder {
        private UpdateEventBuilder() {
            super(UpdateEvent.getDefaultInstance());
        }

        public UpdateEventBuilder(byte b) {
            this();
        }
    }

    public enum UpdateOutcome implements EnumLite {
        UPDATE_OUTCOME_UNKNOWN(0),
        UPDATE_OUTCOME_NO_UPDATE_AVAILABLE(1),
        UPDATE_OUTCOME_RETRIEVE_ERROR(2),
        UPDATE_OUTCOME_PUSH_ERROR(3),
        UPDATE_OUTCOME_PUSH_SUCCESS(4);
        
        private final int value;

        public static EnumVerifier getVerifier() {
            return UpdateOutcomeVerifier.INSTANCE;
        }

        private UpdateOutcome(int i) {
            this.value = i;
        }

        @Override
        public final int getNumber() {
            return this.value;
        }

        public static UpdateOutcome forNumber(int i) {
            switch (i) {
                case 0:
                    return UPDATE_OUTCOME_UNKNOWN;
                case 1:
                    return UPDATE_OUTCOME_NO_UPDATE_AVAILABLE;
                case 2:
                    return UPDATE_OUTCOME_RETRIEVE_ERROR;
                case 3:
                    return UPDATE_OUTCOME_PUSH_ERROR;
                case 4:
                    return UPDATE_OUTCOME_PUSH_SUCCESS;
                default:
                    return null;
            }
        }
    }

    private UpdateEvent() {
    }

    public static UpdateEvent getDefaultInstance() {
        return defaultInstance;
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
        Parser parser;
        switch (methodToInvoke.ordinal()) {
            case 3: // new instance
                return new UpdateEvent();
            case 4: // new builder
                return new UpdateEventBuilder((byte) 0);
            case 2: // message info
                return newMessageInfo(defaultInstance, "\u0001\u0001\u0000\u0001\u0001\u0001\u0001\u0000\u0000\u0000\u0001\f\u0000", new Object[]{"a", "b", UpdateOutcome.getVerifier()});
            case 5: // default instance
                return defaultInstance;
            case 6: // parser
                Parser parser2 = PARSER;
                if (parser2 != null) {
                    return parser2;
                }
                synchronized (UpdateEvent.class) {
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

    public static Parser<UpdateEvent> getParser() {
        return defaultInstance.getParserForType();
    }

    static {
        registerDefaultInstance(UpdateEvent.class, defaultInstance);
    }
}
