/*
 * Robolectric tests of the lucky-draw screens: the all and this-month lists, the draw pager with
 * its countdown, the two countdown screens that end on a winner, and the winner screen. Most tests
 * first enter a signed-in user into the draws with one UPC and then open a screen. They move time
 * by advancing both the backend clock and the main looper, so the server's draw state and the
 * screens' timers change together. Timer text is matched by pattern because the moment it is read
 * varies. Several tests build an activity from the intent another screen started, which checks the
 * extras handed between them.
 */
package com.lorvavel.connect;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.EnchantedPagerAdapter;
import com.infobean.AllLdModel;
import com.robinhood.ticker.TickerView;
import com.utils.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LuckyDrawTest extends AppTestBase {

    /**
     * One minute in milliseconds, 60000.
     */
    private static final long MINUTE = 60 * 1000;

    /**
     * Formats an instant in the form the countdown screens take in their current_date and end_date
     * extras, fixed to GMT+05:30 whatever the JVM zone; at(0), for example, gives 1970-01-01
     * 05:30:00.
     */
    private static String at(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
        return format.format(new Date(millis));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Signs a user in and posts one UPC under that user's id, so UPC1001 later shows up in
     * upc_list and as the winner's code.
     */
    private void enterDraws() throws Exception {
        JSONObject user = signIn("9400000001", "Winner Wu");
        post(Constants.ADD_UPC, new JSONObject().put("auth_id", user.getString("id")).put("upc_code", "UPC1001").toString());
    }

    /** The first page of the lucky-draw pager once its countdown ticks, with no screen opened yet. */
    private static View pagerPage(NavigationSlider slider) throws Exception {
        // The pager gets its pages only after the draw list arrives, so this waits for at least
        // one child.
        waitFor(() -> slider.findViewById(R.id.vp_lucky_draw) != null
                && ((ViewPager) slider.findViewById(R.id.vp_lucky_draw)).getChildCount() > 0);
        // One second of looper time lets the countdown tick; activities started meanwhile are then
        // drained, so the caller's next sees only what its own clicks start.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        while (shadowOf(slider).getNextStartedActivity() != null) {
            shadowOf(getMainLooper()).idle();
        }
        return ((ViewPager) slider.findViewById(R.id.vp_lucky_draw)).getChildAt(0);
    }

    @Test
    public void allAndThisMonthsDrawsAreListedWithTheirWinners() throws Exception {
        enterDraws();
        // Ten minutes on, the draw that was closing is over, so the list shows it as Closed with
        // its winner, beside the still open yearly draw.
        backend.advanceClock(10 * MINUTE);

        NavigationSlider all = open(NavigationSlider.class);
        select(all, R.id.nav_lucky_draw_list);
        waitFor(() -> all.findViewById(R.id.lv_all_lucky_draws) != null);
        ListView allList = (ListView) all.findViewById(R.id.lv_all_lucky_draws);
        // Waits for rendered rows and for the adapter's full count of three before searching the
        // text.
        waitFor(() -> allList.getChildCount() >= 2 && allList.getAdapter().getCount() == 3);
        for (String shown : new String[]{"Weekend Helmet Draw", "Winner Wu", "Closed", "Road Helmet R1", "Yearly Grand Draw", "Open"}) {
            assertTrue(shown, shows(allList, shown));
        }
        Fragment listed = all.getSupportFragmentManager().findFragmentById(R.id.frame);
        // Detaching and reattaching the fragment rebuilds its view; the list must come back with a
        // count of three.
        all.getSupportFragmentManager().beginTransaction().detach(listed).commitNow();
        all.getSupportFragmentManager().beginTransaction().attach(listed).commitNow();
        waitFor(() -> ((ListView) all.findViewById(R.id.lv_all_lucky_draws)).getAdapter() != null);
        assertEquals(3, ((ListView) all.findViewById(R.id.lv_all_lucky_draws)).getAdapter().getCount());

        NavigationSlider month = open(NavigationSlider.class);
        select(month, R.id.nav_monthly_lucky_draw);
        waitFor(() -> month.findViewById(R.id.lv_all_lucky_draws) != null);
        ListView monthList = (ListView) month.findViewById(R.id.lv_all_lucky_draws);
        waitFor(() -> monthList.getChildCount() > 0);
        // The this-month list holds the weekend draw but not the yearly one.
        assertTrue(shows(monthList, "Weekend Helmet Draw"));
        assertFalse(shows(monthList, "Yearly Grand Draw"));
    }

    @Test
    public void pagerCountsDownARunningDrawAndOpensItsCountdownAndTerms() throws Exception {
        enterDraws();
        NavigationSlider slider = open(NavigationSlider.class, "activity", "LuckyDraw");
        View page = pagerPage(slider);

        // The first two fields must be zero and the third 4 or 5, since how much of the countdown
        // has passed when the text is read varies.
        assertTrue(((TextView) page.findViewById(R.id.tv_timer)).getText().toString().matches("0 : 0 : [45] : \\d+"));
        page.findViewById(R.id.iv_ld_image).performClick();
        Intent countdown = next(slider);
        assertEquals(WinnerCDLuckyDraw.class.getName(), countdown.getComponent().getClassName());
        // The countdown screen gets the user's codes as a serializable list under upc_list.
        assertEquals(Arrays.asList("UPC1001"), countdown.getSerializableExtra("upc_list"));

        page.findViewById(R.id.tv_termsandc).performClick();
        Intent terms = next(slider);
        // The terms tap starts NavigationSlider again; building it from that intent checks that
        // its extras load the draw's terms URL into the web view.
        NavigationSlider termsScreen = Robolectric.buildActivity(NavigationSlider.class, terms).setup().get();
        waitFor(() -> termsScreen.findViewById(R.id.wv_terms) != null);
        assertEquals("https://www.app-backend.example/draws/weekend-terms",
                shadowOf((WebView) termsScreen.findViewById(R.id.wv_terms)).getLastLoadedUrl());
    }

    @Test
    public void aClosedDrawPageOpensItsWinnerBesideARunningOneAndARebuiltPageTakesOverItsCountdown() throws Exception {
        // After ten minutes, page 0 of the reply is a closed draw and page 1 a running one, giving
        // one page of each kind.
        backend.advanceClock(10 * MINUTE);
        // Reads the whole filter-all reply; the \A delimiter makes the Scanner return the entire
        // stream as one token.
        JSONObject reply = new JSONObject(new java.util.Scanner(new java.net.URL(Constants.SERVER_HOST + Constants.FILTER_ALL)
                .openStream()).useDelimiter("\\A").next());
        ArrayList<AllLdModel> draws = AllLDFragment.getLuckyDrawList(reply.getJSONArray("data"));
        // A plain activity hosts the adapter and a FrameLayout serves as its container, so pages
        // are instantiated one by one without a ViewPager.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EnchantedPagerAdapter adapter = new EnchantedPagerAdapter(host, draws);
        FrameLayout pager = new FrameLayout(host);

        View page = (View) adapter.instantiateItem(pager, 0);
        TextView running = (TextView) ((View) adapter.instantiateItem(pager, 1)).findViewById(R.id.tv_timer);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.findViewById(R.id.iv_ld_image).performClick();

        // A closed page shows Draw Closed, hides its timer row and opens WinnerInfo when tapped.
        assertEquals("Draw Closed", ((TextView) page.findViewById(R.id.tv_timer)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.ly_timer).getVisibility());
        assertEquals(WinnerInfo.class.getName(), next(host).getComponent().getClassName());

        String shown = running.getText().toString();
        // Instantiating page 1 again builds a new page. Two seconds later the old page's timer
        // text must be unchanged, so only the rebuilt page is still counted down.
        adapter.instantiateItem(pager, 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(shown, running.getText().toString());
    }

    @Test
    public void eachRewardOfADrawIsAnEntryOfItsOwn() throws Exception {
        // One draw with two rewards: the first has a winner object, the second an empty string in
        // its place.
        ArrayList<AllLdModel> draws = AllLDFragment.getLuckyDrawList(new org.json.JSONArray("[{\"title\": \"Twin Draw\", \"rewards\": ["
                + "{\"reward_title\": \"Helmet\", \"winnerdata\": {\"full_name\": \"Asha\"}}, {\"reward_title\": \"Bike\", \"winnerdata\": \"\"}]}]"));

        // Each reward becomes an entry of its own carrying the draw's title; the reward with the
        // empty winner gets a null name.
        assertEquals(2, draws.size());
        assertEquals("Twin Draw", draws.get(1).getTitle());
        assertEquals("Helmet", draws.get(0).getReward_title());
        assertEquals("Asha", draws.get(0).getFull_name());
        assertEquals("Bike", draws.get(1).getReward_title());
        assertEquals(null, draws.get(1).getFull_name());
    }

    @Test
    public void landingCountdownEndsInTheWinnerThatTheServerPicked() throws Exception {
        enterDraws();
        WinnerCDLandingPage landing = open(WinnerCDLandingPage.class, "activity", "LandingScreen", "drawId", "1");
        // The title arriving shows that the screen has applied the reply for draw 1.
        waitFor(() -> text(landing, R.id.tv_sdd_title).equals("Weekend Helmet Draw"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("UPC1001", ((TickerView) landing.findViewById(R.id.tv_UPC)).getText());
        assertTrue(text(landing, R.id.tv_timer).matches("0 : 0 : [45] : \\d+"));

        // Both clocks move six minutes, past the draw's end. The landing timer then runs out and
        // starts WinnerInfo with the name and code the server picked.
        backend.advanceClock(6 * MINUTE);
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(6));
        Intent winner = next(landing);

        assertEquals(WinnerInfo.class.getName(), winner.getComponent().getClassName());
        assertEquals("Winner Wu", winner.getStringExtra("full_name"));
        assertEquals("UPC1001", winner.getStringExtra("winner_upc_Code"));
    }

    @Test
    public void pagerCountdownEndsInTheWinnerThatTheServerPicked() throws Exception {
        enterDraws();
        NavigationSlider slider = open(NavigationSlider.class, "activity", "LuckyDraw");
        pagerPage(slider).findViewById(R.id.iv_ld_image).performClick();
        // Built from the intent the pager's tap started, so the screen sees exactly the extras the
        // pager passed.
        WinnerCDLuckyDraw draw = Robolectric.buildActivity(WinnerCDLuckyDraw.class, next(slider)).setup().get();
        assertEquals("Weekend Helmet Draw", text(draw, R.id.tv_sdd_title));

        // Six minutes of looper time alone take this countdown past its end; the backend clock is
        // not moved.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertEquals("Results are Live Now", text(draw, R.id.tv_result_closing_in));
        // The tap-here button toggles the winner panel: the first tap shows it with the name and
        // code, the second hides it.
        click(draw, R.id.bt_tap_here);
        assertTrue(draw.findViewById(R.id.ly_winner_info).isShown());
        assertEquals("Winner Wu", text(draw, R.id.tv_name));
        assertEquals("UPC1001", text(draw, R.id.tv_upc));
        click(draw, R.id.bt_tap_here);
        assertFalse(draw.findViewById(R.id.ly_winner_info).isShown());
    }

    @Test
    public void luckyDrawCountdownRunsWithoutEntriesAndStartsNoneWithoutACurrentDate() {
        // These dates come from the real clock, with the end three seconds after the current date,
        // so the five seconds of looper time below pass the end.
        long now = System.currentTimeMillis();
        Intent countdown = new Intent(RuntimeEnvironment.getApplication(), WinnerCDLuckyDraw.class)
                .putExtra("title", "Weekend Helmet Draw").putExtra("current_date", at(now)).putExtra("end_date", at(now + 3000))
                .putExtra("upc_list", new ArrayList<String>());
        // The upc_list is empty, and the countdown must still reach its result text.
        WinnerCDLuckyDraw draw = Robolectric.buildActivity(WinnerCDLuckyDraw.class, countdown).setup().get();

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals("Results are Live Now", text(draw, R.id.tv_result_closing_in));
        // The same intent without current_date gets no result text after the same wait.
        countdown.removeExtra("current_date");
        WinnerCDLuckyDraw undated = Robolectric.buildActivity(WinnerCDLuckyDraw.class, countdown).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse("Results are Live Now".equals(text(undated, R.id.tv_result_closing_in)));
    }

    @Test
    public void leftCountdownScreensStopRollingCountingAndOpeningTheWinner() throws Exception {
        enterDraws();
        long now = System.currentTimeMillis();
        // Two countdown screens run side by side: the lucky-draw one from dates three seconds
        // apart and the landing one from draw 1.
        ActivityController<WinnerCDLuckyDraw> draw = Robolectric.buildActivity(WinnerCDLuckyDraw.class,
                new Intent(RuntimeEnvironment.getApplication(), WinnerCDLuckyDraw.class).putExtra("current_date", at(now))
                        .putExtra("end_date", at(now + 3000)).putExtra("upc_list", new ArrayList<>(Arrays.asList("UPC1001")))).setup();
        ActivityController<WinnerCDLandingPage> landing = Robolectric.buildActivity(WinnerCDLandingPage.class,
                new Intent(RuntimeEnvironment.getApplication(), WinnerCDLandingPage.class).putExtra("activity", "LandingScreen").putExtra("drawId", "1")).setup();
        waitFor(() -> text(landing.get(), R.id.tv_sdd_title).equals("Weekend Helmet Draw"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Both screens are destroyed before their count fields are read. After six minutes on both
        // clocks, neither count may change, the landing timer must not show Draw Closed and no
        // activity may start.
        draw.pause().stop().destroy();
        landing.pause().stop().destroy();
        int rolled = draw.get().count;
        int landingRolled = landing.get().count;
        backend.advanceClock(6 * MINUTE);
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(6));

        assertEquals(rolled, draw.get().count);
        assertEquals(landingRolled, landing.get().count);
        assertFalse("Draw Closed".equals(text(landing.get(), R.id.tv_timer)));
        assertEquals(null, shadowOf(landing.get()).getNextStartedActivity());
    }

    @Test
    public void backLeavesTheLandingCountdownOnlyOutsideItsLastTenMinutes() throws Exception {
        enterDraws();
        // Draw 1 is inside its closing window, as the timer pattern shows, so back does not finish
        // the screen.
        WinnerCDLandingPage closing = open(WinnerCDLandingPage.class, "activity", "LandingScreen", "drawId", "1");
        waitFor(() -> text(closing, R.id.tv_timer).matches("0 : 0 : [45] : \\d+"));
        closing.onBackPressed();
        assertFalse(closing.isFinishing());

        // Draw 3 is already closed; next takes the activity the screen starts on opening, and back
        // then finishes it.
        WinnerCDLandingPage closed = open(WinnerCDLandingPage.class, "activity", "LandingScreen", "drawId", "3");
        next(closed);
        closed.onBackPressed();
        assertTrue(closed.isFinishing());

        // After 55 more minutes, draw 2's timer reads 399 and 23 in its first two fields, far from
        // closing, so back finishes the screen.
        backend.advanceClock(55 * MINUTE);
        WinnerCDLandingPage yearly = open(WinnerCDLandingPage.class, "activity", "LandingScreen", "drawId", "2");
        waitFor(() -> text(yearly, R.id.tv_timer).matches("399 : 23 : [0-9] : \\d+"));
        yearly.onBackPressed();
        assertTrue(yearly.isFinishing());
    }

    @Test
    public void winnerInfoShowsTheWinnerAndGoesHomeUnlessOpenedFromThePager() throws Exception {
        // The winner screen takes the title, name and code as extras; the name and code appear
        // after the tap-here button is pressed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WinnerInfo.class)
                .putExtra("title", "Launch Draw").putExtra("full_name", "Asha").putExtra("winner_upc_Code", "UPC1003");
        WinnerInfo info = Robolectric.buildActivity(WinnerInfo.class, intent).setup().get();
        assertEquals("Launch Draw", text(info, R.id.tv_sdd_title));
        click(info, R.id.bt_tap_here);
        assertEquals("Asha", text(info, R.id.tv_name));
        assertEquals("UPC1003", text(info, R.id.tv_upc));
        assertTrue(info.findViewById(R.id.ly_winner_info).isShown());

        // Without fromLuckyDraw, back starts NavigationSlider. The putExtra below changes this
        // same intent, so the second screen gets fromLuckyDraw as well and starts nothing on back.
        info.onBackPressed();
        assertEquals(NavigationSlider.class.getName(), next(info).getComponent().getClassName());
        WinnerInfo fromPager = Robolectric.buildActivity(WinnerInfo.class, intent.putExtra("fromLuckyDraw", true)).setup().get();
        fromPager.onBackPressed();
        assertEquals(null, shadowOf(fromPager).getNextStartedActivity());
    }
}
