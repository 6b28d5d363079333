package com.google.vr.sdk.deps;

public final class e$a$ai extends ed<e$a$ai, e$a$ai.a_2> implements fp {
    private static final e$a$ai d = new e$a$ai();
    private static volatile fw<e$a$ai> e_4;
    private ep<e$a$ai.b_2> c = emptyProtobufList();

    public static final class b_2 extends ed<e$a$ai.b_2, e$a$ai.b_2.a_2> implements fp {
        private static final e$a$ai.b_2 g = new e$a$ai.b_2();
        private static volatile fw<e$a$ai.b_2> h;

        private b_2() {
        }

        public static e$a$ai.b_2 a() {
            return g;
        }

        @Override
        public final Object dynamicMethod(ed.d method, Object arg1, Object arg2) {
            switch (method.ordinal()) {
                case 0:
                    return Byte.valueOf((byte) 1);
                case 1:
                    return null;
                case 2:
                    return newMessageInfo(g, "\u0001\u0005\u0000\u0001\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0004\u0000\u0002\u0003\u0001\u0003\u0003\u0002\u0004\u0003\u0003\u0005\u0003\u0004", new Object[]{"a",
                            "b", "c", "d", "e", "f"});
                case 3:
                    return new e$a$ai.b_2();
                case 4:
                    return new e$a$ai.b_2.a_2((byte) 0);
                case 5:
                    return g;
                case 6:
                    fw<e$a$ai.b_2> parser = h;
                    if (parser == null) {
                        synchronized (e$a$ai.b_2.class) {
                            parser = h;
                            if (parser == null) {
                                parser = new da_2<>(g);
                                h = parser;
                            }
                        }
                    }
                    return parser;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            ed.registerDefaultInstance(e$a$ai.b_2.class, g);
        }

        public static final class a_2 extends ed.a_2<e$a$ai.b_2, e$a$ai.b_2.a_2> implements fp {
            public a_2(byte b) {
                this();
            }

            private a_2() {
                super(e$a$ai.b_2.a());
            }
        }
    }

    private e$a$ai() {
    }

    public static fw<e$a$ai> a() {
        return d.getParserForType();
    }

    public static e$a$ai b() {
        return d;
    }

    @Override
    public final Object dynamicMethod(ed.d method, Object arg1, Object arg2) {
        switch (method.ordinal()) {
            case 0:
                return Byte.valueOf((byte) 1);
            case 1:
                return null;
            case 2:
                return newMessageInfo(d, "\u0001\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0001\u0000\u0001\t\u0000\u0002\u001b", new Object[]{"a",
                        "b", "c", e$a$ai.b_2.class});
            case 3:
                return new e$a$ai();
            case 4:
                return new e$a$ai.a_2((byte) 0);
            case 5:
                return d;
            case 6:
                fw<e$a$ai> parser = e_4;
                if (parser == null) {
                    synchronized (e$a$ai.class) {
                        parser = e_4;
                        if (parser == null) {
                            parser = new da_2<>(d);
                            e_4 = parser;
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        ed.registerDefaultInstance(e$a$ai.class, d);
    }

    public static final class a_2 extends ed.a_2<e$a$ai, e$a$ai.a_2> implements fp {
        public a_2(byte b) {
            this();
        }

        private a_2() {
            super(e$a$ai.b());
        }
    }
}
