/*
 * Robolectric tests of the navigation drawer screen and its home buttons, run against the backend
 * and preferences reached through AppTestBase. Each test opens NavigationSlider and uses shown to
 * wait for the fragment placed in the frame container. It then drives the screen by menu
 * selections, clicks, back presses or launch extras, and checks the fragment class, the action-bar
 * title or the next started intent. Opened without moving the clock, the home screen starts a draw
 * countdown by itself. The button test therefore advances the backend clock ten minutes first and
 * expects nothing started.
 */
package com.lorvavel.connect;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.lorvavel.luckydraw.LuckyDraw;
import com.lorvavel.luckydraw.TermsConditions;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    /**
     * Ten minutes in milliseconds: 10 × 60 × 1000 = 600000.
     */
    private static final long TEN_MINUTES = 10 * 60 * 1000;

    /**
     * Waits until the frame container holds any fragment and returns it; a caller that needs a
     * particular class wraps this in its own waitFor.
     */
    private static Fragment shown(NavigationSlider slider) throws Exception {
        waitFor(() -> slider.getSupportFragmentManager().findFragmentById(R.id.frame) != null);
        return slider.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    @Test
    public void drawerShowsTheUserAndLoadsEachMenuFragmentWithItsTitle() throws Exception {
        signIn("9200000001", "Asha");
        NavigationSlider slider = open(NavigationSlider.class);
        assertEquals("Asha", drawerName(slider));
        assertTrue(shown(slider) instanceof HomeFragment);

        // The three arrays are parallel: selecting items[i] must place fragments[i] in the frame
        // and set titles[i] on the action bar, and the last entry returns to Home.
        int[] items = {R.id.nav_add_upc, R.id.nav_monthly_lucky_draw, R.id.nav_lucky_draw_list, R.id.home};
        Class<?>[] fragments = {AddUPCFragment.class, ThisMonthLDFragment.class, AllLDFragment.class, HomeFragment.class};
        String[] titles = {"Add UPC", "This Month's Lucky Draws", "All Lucky Draws", "Home"};
        for (int i = 0; i < items.length; i++) {
            select(slider, items[i]);
            assertEquals(fragments[i], shown(slider).getClass());
            assertEquals(titles[i], slider.getSupportActionBar().getTitle());
        }

        // The profile image in the drawer opens the settings fragment, titled User Profile, inside
        // the same activity.
        click(slider, R.id.img_profile);
        waitFor(() -> shown(slider) instanceof SettingsFragment);
        assertEquals("User Profile", slider.getSupportActionBar().getTitle());
    }

    @Test
    public void backReturnsHomeThenAsksBeforeLeaving() throws Exception {
        // Only a user id is stored, no name, so the drawer header falls back to its default text.
        prefs().setUserId("1");
        NavigationSlider slider = open(NavigationSlider.class);
        assertEquals("no name", drawerName(slider));
        select(slider, R.id.nav_lucky_draw_list);

        // The first back press from a menu fragment returns to Home; the second, made on Home,
        // shows a leave dialog instead of finishing, and answering no keeps the activity.
        slider.onBackPressed();
        waitFor(() -> shown(slider) instanceof HomeFragment);
        slider.onBackPressed();
        Dialog leave = ShadowDialog.getLatestDialog();
        leave.findViewById(R.id.home_no_BT).performClick();

        assertFalse(leave.isShowing());
        assertFalse(slider.isFinishing());
    }

    @Test
    public void extrasOpenTheirFragments() throws Exception {
        // Each row is a flat run of extra key-value pairs handed to open, and row i must open
        // fragments[i].
        String[][] extras = {{"activity", "AddUPCFragment"}, {"activity", "HomeFragment"}, {"activity", "LuckyDraw"},
                {"activity", "ProductVerify", "productCode", "PRD-R1-0001"},
                {"activity", "termscondition", "title", "Terms", "url", "https://terms.example/"}};
        Class<?>[] fragments = {AddUPCFragment.class, HomeFragment.class, LuckyDraw.class,
                ProductVerifyFragment.class, TermsConditions.class};
        for (int i = 0; i < extras.length; i++) {
            Fragment fragment = shown(open(NavigationSlider.class, extras[i]));
            assertEquals(fragments[i], fragment.getClass());
        }
    }

    @Test
    public void homeOpensTheCountdownOfADrawClosingSoon() throws Exception {
        // With the clock not advanced, draw 1 is close to its end, and opening the drawer alone
        // starts its landing countdown.
        Intent countdown = next(open(NavigationSlider.class));

        assertEquals(WinnerCDLandingPage.class.getName(), countdown.getComponent().getClassName());
        assertEquals("1", countdown.getStringExtra("drawId"));
    }

    @Test
    public void homeButtonsFollowTheUpcFlagAndOpenTheirScreens() throws Exception {
        backend.advanceClock(TEN_MINUTES);
        prefs().setupcFlag("0");
        prefs().setShareAppUrl("https://share.example/earn");
        prefs().setToken("tok");
        NavigationSlider slider = open(NavigationSlider.class);
        shown(slider);
        // Runs the main looper a hundred times with 10 ms sleeps, about one second in all, so
        // replies can arrive and any automatic launch would already have happened before the null
        // check.
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(shadowOf(slider).getNextStartedActivity());

        // With the UPC flag "0", the lucky-draw button depends on whether the user has added a
        // UPC: not yet leads to AddUPCFragment, added leads to LuckyDraw.
        click(slider, R.id.bt_lucky_draw);
        assertEquals("AddUPCFragment", next(slider).getStringExtra("activity"));
        prefs().setUserAddedUPCStatus(true);
        click(slider, R.id.bt_lucky_draw);
        assertEquals("LuckyDraw", next(slider).getStringExtra("activity"));
        // With the flag "1", the button opens LuckyDraw even though the user has no UPC.
        prefs().setupcFlag("1");
        prefs().setUserAddedUPCStatus(false);
        click(slider, R.id.bt_lucky_draw);
        assertEquals("LuckyDraw", next(slider).getStringExtra("activity"));
        click(slider, R.id.bt_verify_product);
        assertEquals("ProductVerify", next(slider).getStringExtra("activity"));
        click(slider, R.id.earnBtn);
        // The earn button appends the stored token as a token query parameter to the stored share
        // URL.
        assertEquals("https://share.example/earn?token=tok", next(slider).getStringExtra("url"));
    }
}
