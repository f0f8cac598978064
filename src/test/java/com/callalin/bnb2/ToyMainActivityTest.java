/*
 * Checks ToyMainActivity under Robolectric. Activity results must reach NPActivityResultManager's
 * callback for the matching request code and no other. A back press must not finish the activity.
 */
package com.callalin.bnb2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;

@RunWith(RobolectricTestRunner.class)
public class ToyMainActivityTest {

    @Test
    public void activityResultReachesTheCallbackForItsRequestCode() {
        ToyMainActivity activity = Robolectric.buildActivity(ToyMainActivity.class).setup().get();
        List<Intent> heard = new ArrayList<>();
        List<Integer> other = new ArrayList<>();
        // Two codes are registered, so the test also proves that 9013's callback stays silent when
        // 9011's result comes in.
        NPActivityResultManager.getInstance().registerActivityResultCallback(9011, (requestCode, resultCode, data) -> heard.add(data));
        NPActivityResultManager.getInstance().registerActivityResultCallback(9013, (requestCode, resultCode, data) -> other.add(requestCode));

        Intent request = new Intent("sign.in");
        activity.startActivityForResult(request, 9011);
        Intent data = new Intent().putExtra("id", "player");
        // The shadow delivers the result for the request started above, the way Android calls
        // onActivityResult.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);

        assertEquals(1, heard.size());
        // assertSame: the callback gets the very Intent that was delivered, not a copy.
        assertSame(data, heard.get(0));
        assertEquals(0, other.size());
    }

    @Test
    public void backPressLeavesTheGameRunning() {
        ToyMainActivity activity = Robolectric.buildActivity(ToyMainActivity.class).setup().get();
        activity.onBackPressed();
        // isFinishing() stays false only if the back press did not call finish().
        assertFalse(activity.isFinishing());
    }
}
