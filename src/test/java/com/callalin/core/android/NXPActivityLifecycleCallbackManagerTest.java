/*
 * Checks the singleton lifecycle callback manager with the game activity. Listeners hear
 * onActivityPaused in the order they were added. One that removes itself inside its own callback
 * neither stops the others nor hears later pauses.
 */
package com.callalin.core.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.callalin.bnb2.ToyMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NXPActivityLifecycleCallbackManagerTest {

    @Test
    public void listenersHearTheGameActivityEvenWhenOneRemovesItself() {
        ActivityController<ToyMainActivity> controller = Robolectric.buildActivity(ToyMainActivity.class).setup();
        List<String> heard = new ArrayList<>();
        NXPActivityLifecycleCallbackManager manager = NXPActivityLifecycleCallbackManager.getInstance();
        NXPActivityLifecycleCallbackAdapter once = new NXPActivityLifecycleCallbackAdapter() {
            @Override
            public void onActivityPaused(Activity activity) {
                heard.add("once");
                // Removed while the manager is dispatching this very pause; "always" must still
                // hear it.
                manager.removeActivityLifecycleCallbacks(this);
            }
        };
        NXPActivityLifecycleCallbackAdapter always = new NXPActivityLifecycleCallbackAdapter() {
            @Override
            public void onActivityPaused(Activity activity) {
                heard.add("always");
            }
        };
        manager.addActivityLifecycleCallbacks(once);
        manager.addActivityLifecycleCallbacks(always);
        try {
            // Trace: the first pause adds "once" then "always"; resume is not overridden; the
            // second pause adds only "always".
            controller.pause().resume().pause();
        } finally {
            // The manager is a singleton, so "always" is removed even on failure to keep it out of
            // later tests; "once" removed itself.
            manager.removeActivityLifecycleCallbacks(always);
        }
        assertEquals(List.of("once", "always", "always"), heard);
    }
}
