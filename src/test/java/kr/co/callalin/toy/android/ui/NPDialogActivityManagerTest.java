/*
 * Checks how NPDialogActivityManager hosts a dialog fragment in its own NPDialogActivity.
 * showDialog starts that activity from the game, and show builds the started intent into a real
 * activity so its fragments can be inspected. The manager tracks shown dialogs by tag. closeDialog
 * finishes the newest dialog with a matching tag, or the newest of all for null, and returns false
 * when nothing matches. The tests cover restarting the host, forwarding activity results, the
 * order in which dialogs close, and closing a dialog before its host exists.
 */
package kr.co.callalin.toy.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.callalin.bnb2.ToyMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.android.sns.nxcom.ui.NPNXComLoginDialog;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;

@RunWith(RobolectricTestRunner.class)
public class NPDialogActivityManagerTest {

    private ToyMainActivity game;
    /**
     * One instance shared by the whole process, so its entries outlive a single test unless
     * startGame drains them.
     */
    private final NPDialogActivityManager manager = NPDialogActivityManager.getInstance();

    @Before
    public void startGame() {
        // The manager is a process-wide singleton: drop what earlier tests left.
        while (manager.closeDialog(null)) {
        }
        game = Robolectric.buildActivity(ToyMainActivity.class).setup().get();
    }

    private ActivityController<NPDialogActivity> show(NPDialogBase dialog, String tag) {
        manager.showDialog(game, dialog, tag);
        Intent started = shadowOf(game).getNextStartedActivity();
        // The started intent must name NPDialogActivity. Building it through Robolectric plays the
        // system's part in launching that activity.
        assertEquals(NPDialogActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(NPDialogActivity.class, started).setup();
    }

    @Test
    public void dialogShowsOnceInItsActivityAndDismissFinishesIt() {
        NPNXComLoginDialog dialog = NPNXComLoginDialog.newInstance(game, "", "");
        ActivityController<NPDialogActivity> controller = show(dialog, "login");
        NPDialogActivity host = controller.get();
        assertSame(dialog, host.getFragmentManager().findFragmentByTag("login"));
        assertTrue(dialog.getDialog().isShowing());

        // Started again (back from another activity): the same dialog, not a second one.
        controller.pause().stop().restart().start().resume();
        assertSame(dialog, host.getFragmentManager().findFragmentByTag("login"));
        // A single fragment after the restart shows that the host does not add the dialog again
        // when it starts.
        assertEquals(1, host.getFragmentManager().getFragments().size());

        // Results reaching the host go to NPAccount, which routes them by request code.
        List<Intent> heard = new ArrayList<>();
        // 7301 only has to match the request code passed to startActivityForResult below.
        NPActivityResultManager.getInstance().registerActivityResultCallback(7301, (requestCode, resultCode, data) -> heard.add(data));
        Intent request = new Intent("sign.in");
        host.startActivityForResult(request, 7301);
        Intent data = new Intent();
        // receiveResult delivers the result to the host's onActivityResult. The callback receives
        // the very same Intent instance.
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, data);
        assertEquals(1, heard.size());
        assertSame(data, heard.get(0));

        dialog.dismiss();
        // Dismissing the dialog finishes its host. After destroy, the manager no longer holds the
        // tag.
        assertTrue(host.isFinishing());
        controller.destroy();
        assertFalse(manager.closeDialog("login"));
    }

    @Test
    public void closeDialogClosesTheNewestWithTheTagOrTheNewest() {
        // Four hosts are shown with tags a, b, a, c in that order. Trace: the first
        // closeDialog("a") takes the newer a (second), the next takes first, and a third finds
        // none. The two calls after that each close the newest host left, c and then b, and a
        // final null finds nothing.
        NPDialogActivity first = show(NPNXComLoginDialog.newInstance(game, "", ""), "a").get();
        NPDialogActivity other = show(NPNXComLoginDialog.newInstance(game, "", ""), "b").get();
        NPDialogActivity second = show(NPNXComLoginDialog.newInstance(game, "", ""), "a").get();
        NPDialogActivity newest = show(NPNXComLoginDialog.newInstance(game, "", ""), "c").get();

        assertTrue(manager.closeDialog("a"));
        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());

        assertTrue(manager.closeDialog("a"));
        assertTrue(first.isFinishing());
        assertFalse(manager.closeDialog("a"));

        assertTrue(manager.closeDialog(null));
        assertTrue(newest.isFinishing());
        assertFalse(other.isFinishing());
        assertTrue(manager.closeDialog(""));
        assertTrue(other.isFinishing());
        assertFalse(manager.closeDialog(null));
    }

    @Test
    public void closeDialogBeforeItsActivityIsCreatedFinishesTheActivity() {
        // Here closeDialog runs right after showDialog, before the started intent becomes an
        // activity. The call still returns true, and the host, once created, finishes at once
        // without adding the fragment.
        manager.showDialog(game, NPNXComLoginDialog.newInstance(game, "", ""), "early");
        assertTrue(manager.closeDialog("early"));
        Intent started = shadowOf(game).getNextStartedActivity();
        NPDialogActivity host = Robolectric.buildActivity(NPDialogActivity.class, started).setup().get();
        assertTrue(host.isFinishing());
        assertEquals(0, host.getFragmentManager().getFragments().size());
    }
}
