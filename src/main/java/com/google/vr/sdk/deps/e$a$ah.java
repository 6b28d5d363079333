package com.google.vr.sdk.deps;

public final class e$a$ah extends ed<e$a$ah, e$a$ah.a_2> implements fp {
    private static final e$a$ah f = new e$a$ah();
    private static volatile fw<e$a$ah> g;

    private e$a$ah() {
    }

    public static fw<e$a$ah> a() {
        return f.getParserForType();
    }

    public static e$a$ah b() {
        return f;
    }

    @Override
    public final Object dynamicMethod(ed.d method, Object arg1, Object arg2) {
        switch (method.ordinal()) {
            case 0:
                return Byte.valueOf((byte) 1);
            case 1:
                return null;
            case 2:
                return newMessageInfo(f, "\u0001\u0004\u0000\u0001\u0001\u0004\u0004\u0000\u0000\u0000\u0001\t\u0000\u0002\t\u0001\u0003\t\u0002\u0004\t\u0003", new Object[]{"a",
                        "b", "c", "d", "e"});
            case 3:
                return new e$a$ah();
            case 4:
                return new e$a$ah.a_2((byte) 0);
            case 5:
                return f;
            case 6:
                fw<e$a$ah> parser = g;
                if (parser == null) {
                    synchronized (e$a$ah.class) {
                        parser = g;
                        if (parser == null) {
                            parser = new da_2<>(f);
                            g = parser;
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        ed.registerDefaultInstance(e$a$ah.class, f);
    }

    public static final class a_2 extends ed.a_2<e$a$ah, e$a$ah.a_2> implements fp {
        public a_2(byte b) {
            this();
        }

        private a_2() {
            super(e$a$ah.b());
        }
    }
}
