package com.google.vr.sdk.deps;

public final class e$a$af extends ed<e$a$af, e$a$af.a_2> implements fp {
    private static final e$a$af h = new e$a$af();
    private static volatile fw<e$a$af> i;

    private e$a$af() {
    }

    public static fw<e$a$af> a() {
        return h.getParserForType();
    }

    public static e$a$af b() {
        return h;
    }

    @Override
    public final Object dynamicMethod(ed.d method, Object arg1, Object arg2) {
        switch (method.ordinal()) {
            case 0:
                return Byte.valueOf((byte) 1);
            case 1:
                return null;
            case 2:
                return newMessageInfo(h, "\u0001\u0006\u0000\u0001\u0001\u0006\u0006\u0000\u0000\u0000\u0001\t\u0000\u0002\t\u0001\u0003\t\u0002\u0004\t\u0003\u0005\t\u0004\u0006\t\u0005", new Object[]{"a",
                        "b", "c", "d", "e", "f", "g"});
            case 3:
                return new e$a$af();
            case 4:
                return new e$a$af.a_2((byte) 0);
            case 5:
                return h;
            case 6:
                fw<e$a$af> parser = i;
                if (parser == null) {
                    synchronized (e$a$af.class) {
                        parser = i;
                        if (parser == null) {
                            parser = new da_2<>(h);
                            i = parser;
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        ed.registerDefaultInstance(e$a$af.class, h);
    }

    public static final class a_2 extends ed.a_2<e$a$af, e$a$af.a_2> implements fp {
        public a_2(byte b) {
            this();
        }

        private a_2() {
            super(e$a$af.b());
        }
    }
}
