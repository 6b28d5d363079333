/*
 * Scale gesture detector with two modes: an ordinary pinch measured from the pointers' spread, and
 * a double-tap-and-drag mode entered when the inner listener sees the second tap's ACTION_DOWN,
 * which sets v and stores that point in w. c() turns each event into a span y and a factor E
 * against the previous span B, then reports to g.
 */
package v6;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.HashSet;
import java.util.Set;

public class n_2 extends i_2<n_2.b_2> {
	public static final Set<Integer> F = new HashSet<>();

	static {
		F.add(1);
		F.add(15);
	}

	public float x, C, D;
	public float y;
	public float B;
	public float E;
	public float z;
	public float A;

	public PointF w;
	public final j0.e_2 u;
	public boolean v;

	public n_2(Context context, a_2 config) {
		super(context, config);
		GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
					v = true;
					w = new PointF(e.getX(), e.getY());
				}
				return true;
			}
		};
		u = new j0.e_2(context, gestureListener);
	}

	@Override
	public boolean a(MotionEvent event) {
		final int action = event.getActionMasked();

		if (v && (action == MotionEvent.ACTION_POINTER_DOWN
		          || action == MotionEvent.ACTION_CANCEL
		          || (!p && action == MotionEvent.ACTION_UP))) {
			if (p) {
				if (p) q = true;
			} else v = false;
		}
		boolean value = super.a(event);
		// The non-short-circuit | makes both super.a and the double-tap detector see every event.
		return value | ((j0.e_2.b_2) u.a).a.onTouchEvent(event);
	}

	@Override
	public boolean c() {
		if (p && v && d() > 1) {
			j();
			return false;
		}

		// The pivot is w in drag mode, else m; spans sum each pointer's absolute distance from it,
		// doubled, and drag mode keeps only the vertical part instead of the hypotenuse.
		PointF pivot = v ? w : m;

		z = 0;
		A = 0;
		for (int i=0; i < d(); i++) {
			z += Math.abs(d.getX(i) - pivot.x);
			A += Math.abs(d.getY(i) - pivot.y);
		}

		// multiplying by 2
		z *= 2;
		A *= 2;

		if (v) y = A;
		else y = (float) Math.hypot(z, A);

		if (x == 0) x = y;

		C = Math.abs(x - y);

		// Example: B 100 and y 120 with the pointer below the pivot gives scaleUp and E = 1 + 0.1
		// = 1.1; a pinch from B 200 to y 240 gives E 1.2.
		if (v) {
			boolean scaleUp = (d.getY() < pivot.y && y < B)
			                  || (d.getY() > pivot.y && y > B);
			float scale = Math.abs(1 - (y / B)) * 0.5f;
			E = B <= 0?
					1 : (scaleUp) ? (1 + scale) : (1 - scale);
		}
		else E = B > 0 ?
				y / B : 1;

		boolean handled = false;
		if (p && y > 0)
			handled = g.b(this);
		else if (b(v ? 15 : 1)) {
			// C is the span change since x was first recorded; g.a runs only once C reaches D.
			if (C >= D) {
				handled = g.a(this);
				if (handled) i();
			}
		}

		// remember the span for the next event
		B = y;
		return handled;
	}

	@Override
	public int e() {
		return (p && !v) ?
				2 : 1;
	}

	@Override
	public boolean f() {
		return super.f() || (!v && d() < 2);
	}

	@Override
	public void h() {
		x = 0;
		C = 0;
		y = 0;
		B = 0;
		E = 1;
	}

	@Override
	public void j() {
		super.j();
		g.c(this, s, t);
		v = false;
	}

	@Override
	public Set<Integer> k() {
		return F;
	}

	public interface b_2 {
		boolean b(n_2 detector);

		boolean a(n_2 detector);

		void c(n_2 detector, float focusX, float focusY);
	}
}
