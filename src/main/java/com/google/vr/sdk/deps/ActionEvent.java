package com.google.vr.sdk.deps;

public final class ActionEvent extends GeneratedMessageLite<ActionEvent, ActionEventBuilder> implements MessageLiteOrBuilder {
    private static volatile Parser<ActionEvent> PARSER;
    private static final ActionEvent defaultInstance = new ActionEvent();

    public static final class ActionEventBuilder extends Builder<ActionEvent, ActionEventBuilder> implements MessageLiteOrBuilder {
        private ActionEventBuilder() {
            super(ActionEvent.getDefaultInstance());
        }

        public ActionEventBuilder(byte b) {
            this();
        }
    }

    public enum ActionEntryPoint implements EnumLite {
        ACTION_ENTRY_POINT_UNKNOWN(0),
        ACTION_ENTRY_POINT_SELECT(1),
        ACTION_ENTRY_POINT_SELECT_ALL(2),
        ACTION_ENTRY_POINT_SELECT_NEW(3),
        ACTION_ENTRY_POINT_SELECT_TRANSFERRED(4);
        
        private final int value;

        public static EnumVerifier getVerifier() {
            return ActionEntryPointVerifier.INSTANCE;
        }

        private ActionEntryPoint(int i) {
            this.value = i;
        }

        @Override
        public final int getNumber() {
            return this.value;
        }

        public static ActionEntryPoint forNumber(int i) {
            switch (i) {
                case 0:
                    return ACTION_ENTRY_POINT_UNKNOWN;
                case 1:
                    return ACTION_ENTRY_POINT_SELECT;
                case 2:
                    return ACTION_ENTRY_POINT_SELECT_ALL;
                case 3:
                    return ACTION_ENTRY_POINT_SELECT_NEW;
                case 4:
                    return ACTION_ENTRY_POINT_SELECT_TRANSFERRED;
                default:
                    return null;
            }
        }
    }

    public enum ActionOutcome implements EnumLite {
        ACTION_OUTCOME_UNKNOWN(0),
        ACTION_OUTCOME_DELETE(1),
        ACTION_OUTCOME_DOWNLOAD(2),
        ACTION_OUTCOME_BACKUP(3),
        ACTION_OUTCOME_CANCEL(4);
        
        private final int value;

        public static EnumVerifier getVerifier() {
            return ActionOutcomeVerifier.INSTANCE;
        }

        private ActionOutcome(int i) {
            this.value = i;
        }

        @Override
        public final int getNumber() {
            return this.value;
        }

        public static ActionOutcome forNumber(int i) {
            switch (i) {
                case 0:
                    return ACTION_OUTCOME_UNKNOWN;
                case 1:
                    return ACTION_OUTCOME_DELETE;
                case 2:
                    return ACTION_OUTCOME_DOWNLOAD;
                case 3:
                    return ACTION_OUTCOME_BACKUP;
                case 4:
                    return ACTION_OUTCOME_CANCEL;
                default:
                    return null;
            }
        }
    }

    private ActionEvent() {
    }

    public static ActionEvent getDefaultInstance() {
        return defaultInstance;
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
        Parser parser;
        switch (methodToInvoke.ordinal()) {
            case 3: // new instance
                return new ActionEvent();
            case 4: // new builder
                return new ActionEventBuilder((byte) 0);
            case 2: // message info
                return newMessageInfo(defaultInstance, "\u0001\u0003\u0000\u0001\u0001\u0003\u0003\u0000\u0000\u0000\u0001\f\u0000\u0002\f\u0001\u0003\u0002\u0002", new Object[]{"a", "b", ActionOutcome.getVerifier(), "c", ActionEntryPoint.getVerifier(), "d"});
            case 5: // default instance
                return defaultInstance;
            case 6: // parser
                Parser parser2 = PARSER;
                if (parser2 != null) {
                    return parser2;
                }
                synchronized (ActionEvent.class) {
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

    public static Parser<ActionEvent> getParser() {
        return defaultInstance.getParserForType();
    }

    static {
        registerDefaultInstance(ActionEvent.class, defaultInstance);
    }
}
