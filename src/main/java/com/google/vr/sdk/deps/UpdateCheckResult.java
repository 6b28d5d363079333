package com.google.vr.sdk.deps;

public final class UpdateCheckResult extends ed<UpdateCheckResult, UpdateCheckResult.UpdateCheckResultBuilder> implements fp {
    public static final UpdateCheckResult defaultInstance;
    public static volatile fw<UpdateCheckResult> parser;
    private int a;
    private int b;

    public static final class UpdateCheckResultBuilder extends a_2<UpdateCheckResult, UpdateCheckResultBuilder> implements fp {
        public UpdateCheckResultBuilder() {
            super(UpdateCheckResult.getDefaultInstance());
        }

        public UpdateCheckResultBuilder(byte unused) {
            this();
        }
    }

    public enum UpdateOutcome implements ei {
        UPDATE_OUTCOME_UNKNOWN(0),
        UPDATE_OUTCOME_NO_UPDATE_AVAILABLE(1),
        UPDATE_OUTCOME_RETRIEVE_ERROR(2),
        UPDATE_OUTCOME_PUSH_ERROR(3),
        UPDATE_OUTCOME_PUSH_SUCCESS(4);
        
        public final int value;

        private UpdateOutcome(int value) {
            this.value = value;
        }

        @Override
        public final int getNumber() {
            return this.value;
        }

        public static UpdateOutcome forNumber(int value) {
            switch (value) {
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

        public static ek internalGetValueMap() {
            return UpdateOutcomeVerifier.instance;
        }
    }

    public UpdateCheckResult() {
    }

    static {
        defaultInstance = new UpdateCheckResult();
        ed.registerDefaultInstance(UpdateCheckResult.class, defaultInstance);
    }

    public static UpdateCheckResult getDefaultInstance() {
        return defaultInstance;
    }

    public static fw<UpdateCheckResult> getParser() {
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
                Object[] objects = {"a", "b", UpdateOutcome.internalGetValueMap()};
                return ed.newMessageInfo(defaultInstance, "\u0001\u0001\0\u0001\u0001\u0001\u0001\0\0\0\u0001\f\0", objects);
            }
            case 3:
                return new UpdateCheckResult();
            case 4:
                return new UpdateCheckResultBuilder((byte) 0);
            case 5:
                return defaultInstance;
            case 6: {
                fw<UpdateCheckResult> parser = UpdateCheckResult.parser;
                if (parser == null) {
                    synchronized (UpdateCheckResult.class) {
                        parser = UpdateCheckResult.parser;
                        if (parser == null) {
                            parser = new da_2<>(defaultInstance);
                            UpdateCheckResult.parser = parser;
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
