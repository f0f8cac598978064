/*
 * Feeds synthetic events to two widgets: SmallTouchView must call its small-click listener for a
 * short touch but not for a longer move, and PreImeKeyListeningEditText must hand keys to its
 * pre-IME listener.
 */
package com.naver.plug.cafe.ui.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; metaState 0 means no modifier keys are held.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void smallTouchViewReportsATapButNotADrag() {
        Context context = RuntimeEnvironment.getApplication();
        // An anonymous subclass with an empty body; it adds nothing to SmallTouchView's behavior.
        SmallTouchView view = new SmallTouchView(context) {
        };
        // A one-element array lets the lambda change the count while the variable itself stays
        // effectively final.
        int[] clicks = {0};
        view.setSmallClickListener(() -> clicks[0]++);

        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        // A move of 25 along x and 10 along y between down and up still counts as a tap.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 125, 110));
        assertEquals(1, clicks[0]);

        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        // A move of 30 along x does not count: the click count stays at 1.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 130, 100));
        assertEquals(1, clicks[0]);
    }

    @Test
    public void preImeListenerHearsTheKeyFirst() {
        PreImeKeyListeningEditText editText = new PreImeKeyListeningEditText(RuntimeEnvironment.getApplication());
        List<Integer> keys = new ArrayList<>();
        editText.setOnKeyPreImeListener((v, keyCode, event) -> keys.add(keyCode));
        // Called directly, so the listener is reached without a focused window or an input method.
        editText.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of(KeyEvent.KEYCODE_BACK), keys);
    }
}
