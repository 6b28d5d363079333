package com.google.vr.sdk.deps;

public final class e$a$b extends ed<e$a$b, e$a$b.a_2> implements fp {
    private static final e$a$b i = new e$a$b();
    private static volatile fw<e$a$b> j;
    private ep<e$a$n> h = emptyProtobufList();
    private ep<e$a$n> g = emptyProtobufList();
    private ep<e$a$n> f = emptyProtobufList();
    private ep<e$a$n> e = emptyProtobufList();

    private e$a$b() {
    }

    public static fw<e$a$b> a() {
        return i.getParserForType();
    }

    public static e$a$b b() {
        return i;
    }

    @Override
    public final Object dynamicMethod(ed.d method, Object arg1, Object arg2) {
        switch (method.ordinal()) {
            case 0:
                return Byte.valueOf((byte) 1);
            case 1:
                return null;
            case 2:
                return newMessageInfo(i, "\u0001\u0007\u0000\u0001\u0001\u0007\u0007\u0000\u0004\u0000\u0001\f\u0000\u0002\u0004\u0001\u0003\u0004\u0002\u0004\u001b\u0005\u001b\u0006\u001b\u0007\u001b", new Object[]{"a",
                        "b", e$a$b.b_2.a(), "c",
                        "d", "e", e$a$n.class, "f", e$a$n.class,
                        "g", e$a$n.class, "h", e$a$n.class});
            case 3:
                return new e$a$b();
            case 4:
                return new e$a$b.a_2((byte) 0);
            case 5:
                return i;
            case 6:
                fw<e$a$b> parser = j;
                if (parser == null) {
                    synchronized (e$a$b.class) {
                        parser = j;
                        if (parser == null) {
                            parser = new da_2<>(i);
                            j = parser;
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        ed.registerDefaultInstance(e$a$b.class, i);
    }

    public static final class a_2 extends ed.a_2<e$a$b, e$a$b.a_2> implements fp {
        public a_2(byte b) {
            this();
        }

        private a_2() {
            super(e$a$b.b());
        }
    }

    public enum b_2 implements ei {
        UNKNOWN(0),
        STEREO_PANNING(1),
        BINAURAL_LOW_QUALITY(2),
        BINAURAL_HIGH_QUALITY(3);
        
        private final int e;

        b_2(int value) {
            this.e = value;
        }

        @Override
        public final int getNumber() {
            return this.e;
        }

        public static e$a$b.b_2 a(int value) {
            switch (value) {
                case 0:
                    return UNKNOWN;
                case 1:
                    return STEREO_PANNING;
                case 2:
                    return BINAURAL_LOW_QUALITY;
                case 3:
                    return BINAURAL_HIGH_QUALITY;
                default:
                    return null;
            }
        }

        public static ek a() {
            return f_2.a_5;
        }
    }
}
