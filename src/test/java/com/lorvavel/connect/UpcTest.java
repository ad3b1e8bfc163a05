/*
 * Exercises the add-UPC screen inside NavigationSlider: adding codes, the refusal dialogs,
 * swipe-to-delete rows and the links out. Setup codes go to the server directly with add, while
 * the cases under test go through the screen. Reopening the screen shows what the server kept.
 * Checks poll with waitFor because the list and the dialogs change only once server replies
 * arrive. The prefs flag getUserAddedUPCStatus is checked after adds and deletes, as it must
 * follow whether any code is left.
 */
package com.lorvavel.connect;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.utils.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UpcTest extends AppTestBase {

    private NavigationSlider openAddUpc() throws Exception {
        // The 'activity' extra picks the fragment NavigationSlider shows; the wait holds until its
        // list view exists.
        NavigationSlider slider = open(NavigationSlider.class, "activity", "AddUPCFragment");
        waitFor(() -> slider.findViewById(R.id.lv_added_upc) != null);
        return slider;
    }

    private static ListView list(NavigationSlider slider) {
        return (ListView) slider.findViewById(R.id.lv_added_upc);
    }

    /**
     * Adds a code as this user without the screen. user is the JSON signIn returns, and its id is
     * the auth_id the backend matches codes to.
     */
    private static void add(JSONObject user, String upc) throws Exception {
        post(Constants.ADD_UPC, new JSONObject().put("auth_id", user.getString("id")).put("upc_code", upc).toString());
    }

    /**
     * Down at x=250, a move to 150 and up at 50: a 200-pixel drag to the left, well past the touch
     * slop, so the row's swipe layout opens on release.
     */
    private static void swipeLeft(View row) {
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 10, 0));
    }

    @Test
    public void addedUpcsAreListed() throws Exception {
        signIn("9300000001", "Upcuser");
        NavigationSlider slider = openAddUpc();

        type(slider, R.id.et_upc_code, "upc1001");
        // The field upper-cases what is typed, so the code stored is UPC1001.
        assertEquals("UPC1001", ((TextView) slider.findViewById(R.id.et_upc_code)).getText().toString());
        click(slider, R.id.bt_submit_upc);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals("UPC added successfully", ((TextView) success.findViewById(R.id.tv_message)).getText().toString());
        success.findViewById(R.id.bt_add_more_upc).performClick();

        waitFor(() -> list(slider).getCount() == 1);
        assertTrue(prefs().getUserAddedUPCStatus());
        assertTrue(shows(list(slider), "UPC1001"));
    }

    @Test
    public void unknownDuplicateAndEmptyUpcsAreRefused() throws Exception {
        // UPC1002 is already on the server, so typing it gives the duplicate message; NOPE matches
        // no product UPC and gives the invalid one.
        add(signIn("9300000002", "Upcuser2"), "UPC1002");
        NavigationSlider slider = openAddUpc();

        click(slider, R.id.bt_submit_upc);
        waitForText(slider, slider.getString(R.string.enter_upc_code));
        String[] codes = {"NOPE", "UPC1002"};
        String[] messages = {"Invalid UPC code", "This UPC has already been added"};
        for (int i = 0; i < codes.length; i++) {
            type(slider, R.id.et_upc_code, codes[i]);
            click(slider, R.id.bt_submit_upc);
            // A copy of i, as the lambda may only capture effectively final locals.
            int expected = i;
            // Waits for a failure dialog with this round's message, since the last round's dialog
            // can still be the latest one.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_invalid_upc) != null
                    && messages[expected].equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_invalid_upc)).getText().toString()));
            // Closes the failure dialog before the next code is tried.
            ShadowDialog.getLatestDialog().findViewById(R.id.iv_failure_upc).performClick();
        }
        // No code was accepted, so the flag stays false.
        assertFalse(prefs().getUserAddedUPCStatus());
    }

    @Test
    public void swipeShowsDeleteAndOnlyYesDeletes() throws Exception {
        JSONObject user = signIn("9300000003", "Upcuser3");
        add(user, "UPC1001");
        add(user, "UPC1002");
        // add bypasses the screen, so the flag the screen would have set is set here.
        prefs().setUserAddedUPCStatus(true);
        NavigationSlider slider = openAddUpc();
        waitFor(() -> list(slider).getChildCount() == 2);

        View row = list(slider).getChildAt(0);
        View delete = row.findViewById(R.id.bt_delete);
        // The delete button lies in the hidden bottom view until the row is swiped.
        assertFalse(delete.isShown());
        swipeLeft(row);
        assertTrue(delete.isShown());
        delete.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to delete the UPC?", ((TextView) ask.findViewById(R.id.message_tv)).getText().toString());
        // Answering No must shut the row again and keep the code.
        ask.findViewById(R.id.home_no_BT).performClick();
        assertFalse(delete.isShown());

        swipeLeft(row);
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.home_yes_BT).performClick();
        waitFor(() -> list(slider).getCount() == 1);
        // One code is left, so the flag stays true; deleting the last one below turns it false.
        assertTrue(prefs().getUserAddedUPCStatus());

        // Reopening reloads from the server, which proves the delete reached it and removed
        // UPC1001, the first row.
        NavigationSlider reloaded = openAddUpc();
        waitFor(() -> list(reloaded).getChildCount() == 1);
        assertTrue(shows(list(reloaded), "UPC1002"));
        View last = list(reloaded).getChildAt(0);
        swipeLeft(last);
        last.findViewById(R.id.bt_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.home_yes_BT).performClick();
        waitFor(() -> list(reloaded).getCount() == 0);
        assertFalse(prefs().getUserAddedUPCStatus());
    }

    @Test
    public void aRowReusedByScrollingDeletesItsOwnUpc() throws Exception {
        JSONObject user = signIn("9300000004", "Upcuser4");
        add(user, "UPC1001");
        add(user, "UPC1002");
        add(user, "UPC1003");
        NavigationSlider slider = openAddUpc();
        // A 10-pixel-high list shows one row at a time, so scrolling has to reuse that one row
        // view for later positions.
        list(slider).getLayoutParams().height = 10;
        list(slider).requestLayout();
        waitFor(() -> list(slider).getChildCount() == 1);
        // Scrolls until position 2 (UPC1003) is first visible; the row then on screen was built
        // for an earlier position.
        while (list(slider).getFirstVisiblePosition() < 2) {
            list(slider).scrollListBy(5);
        }
        waitFor(() -> shows(list(slider), "UPC1003"));

        View row = list(slider).getChildAt(0);
        swipeLeft(row);
        row.findViewById(R.id.bt_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.home_yes_BT).performClick();
        // Two codes must remain. The reload below proves UPC1003 went, not the code this row view
        // first showed.
        waitFor(() -> list(slider).getCount() == 2);

        NavigationSlider reloaded = openAddUpc();
        waitFor(() -> list(reloaded).getChildCount() == 2);
        assertTrue(shows(list(reloaded), "UPC1001"));
        assertFalse(shows(list(reloaded), "UPC1003"));
    }

    @Test
    public void linksOpenTheLuckyDrawAndTheProductCheck() throws Exception {
        NavigationSlider slider = openAddUpc();
        // tv_skip and tv_lucky_draw both lead to LuckyDraw; the 'activity' extra names the
        // fragment, as openAddUpc uses it.
        int[] links = {R.id.tv_skip, R.id.tv_lucky_draw, R.id.tv_product_verify};
        String[] screens = {"LuckyDraw", "LuckyDraw", "ProductVerify"};
        for (int i = 0; i < links.length; i++) {
            click(slider, links[i]);
            assertEquals(screens[i], next(slider).getStringExtra("activity"));
        }
    }
}
