/*
 * Holds shared o_2 instances built through u7.a_2.a from Callables; a comes from a k_2 and b from
 * an r7.d_2, while the r7.a_2 and r7.e_2 results are not kept. Each Callable returns a field of
 * its own holder class, which Java initializes, creating that instance, on the first call().
 */
package v7;

import e7.o_2;

import java.util.concurrent.Callable;

import r7.k_2;
import r7.l_2;

public final class a_2 {
	public static final o_2 a = u7.a_2.a(new h_2());

	public static final o_2 b;

	static {
		u7.a_2.a(new b_2());
		b = u7.a_2.a(new c_2());
		l_2 first = l_2.a;
		l_2 second = l_2.a;
		u7.a_2.a(new f_2());
	}

	public static final class h_2 implements Callable {
		@Override
		public Object call() {
			return g_2.a;
		}
	}

	public static final class g_2 {
		public static final o_2 a = new k_2();
	}

	public static final class f_2 implements Callable {
		@Override
		public Object call() {
			return e_2.a;
		}
	}

	public static final class e_2 {
		public static final o_2 a = new r7.e_2();
	}

	public static final class c_2 implements Callable {
		@Override
		public Object call() {
			return d_2.a;
		}
	}

	public static final class d_2 {
		public static final o_2 a = new r7.d_2();
	}

	public static final class b_2 implements Callable {
		@Override
		public Object call() {
			return a_3.a;
		}
	}

	public static final class a_3 {
		public static final o_2 a = new r7.a_2();
	}
}
