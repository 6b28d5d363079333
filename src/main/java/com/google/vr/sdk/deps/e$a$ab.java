package com.google.vr.sdk.deps;

public final class e$a$ab extends ed<e$a$ab, e$a$ab.a_2> implements fp {
    private static final e$a$ab d = new e$a$ab();
    private static volatile fw<e$a$ab> e_4;

    private e$a$ab() {
    }

    public static fw<e$a$ab> a() {
        return d.getParserForType();
    }

    public static e$a$ab b() {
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
                return newMessageInfo(d, "\u0001\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0000\u0000\u0001\t\u0000\u0002\t\u0001", new Object[]{"a",
                        "b", "c"});
            case 3:
                return new e$a$ab();
            case 4:
                return new e$a$ab.a_2((byte) 0);
            case 5:
                return d;
            case 6:
                fw<e$a$ab> parser = e_4;
                if (parser == null) {
                    synchronized (e$a$ab.class) {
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
        ed.registerDefaultInstance(e$a$ab.class, d);
    }

    public static final class a_2 extends ed.a_2<e$a$ab, e$a$ab.a_2> implements fp {
        public a_2(byte b) {
            this();
        }

        private a_2() {
            super(e$a$ab.b());
        }
    }
}
