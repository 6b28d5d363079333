/*
 * Gesture detector wrapper: touch events given to a(...) reach a detector built over the listener
 * i, and i forwards each recognised gesture to g only when b(...) returns true for that gesture's
 * id.
 */
package v6;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class m_2 extends v6.b_2<m_2.b_2> {
	/**
	 * Ids used are scroll 0, single tap up 5, long press 6, fling 7, show press 8, down 9, double
	 * tap 10, double tap event 11 and single tap confirmed 12; a blocked gesture returns false and
	 * g is not called.
	 */
	public final b_2 i = new b_2() {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return b(10)
			       && g.onDoubleTap(e);
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return b(11)
			       && g.onDoubleTapEvent(e);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return b(9)
			       && g.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return b(7)
			       && g.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (b(6)) {
				g.onLongPress(e);
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return b(0)
			       && g.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public void onShowPress(MotionEvent e) {
			if (b(8)) {
				g.onShowPress(e);
			}
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return b(12)
			       && g.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return b(5)
			       && g.onSingleTapUp(e);
		}
	};

	public final j0.e_2 h;

	public m_2(Context context, a_2 config) {
		super(context, config);
		// i is a field initializer, so it is already set when the constructor body passes it here.
		h = new j0.e_2(context, i);
	}

	@Override
	public boolean a(MotionEvent event) {
		return ((j0.e_2.b_2) h.a).a.onTouchEvent(event);
	}

	public interface b_2 extends GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {}
}
