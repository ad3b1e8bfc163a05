/*
 * Checks where SplashActivity sends new, signed-in and offline users, and how later screens use
 * the settings it stores. The splash tests read only the Intent SplashActivity starts. The URLs
 * asserted after a splash run are expected from the backend's settings, and the landing test
 * writes its own values into prefs instead.
 */
package com.lorvavel.connect;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void newUserReachesAddNumberWithTheSettingsStored() throws Exception {
        Intent next = next(open(SplashActivity.class));

        assertEquals(AddNumber.class.getName(), next.getComponent().getClassName());
        assertEquals("https://www.app-backend.example/share-and-earn", prefs().getShareAppUrl());
        assertEquals("https://www.app-backend.example/policy", prefs().getAppUrl("SB_POLICY"));
    }

    @Test
    public void signedInUserReachesHome() throws Exception {
        signIn("9000000001", "Asha");

        Intent next = next(open(SplashActivity.class));

        assertEquals(NavigationSlider.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void startRoutesWhenTheServerDoesNotAnswer() throws Exception {
        // With the server gone, the splash must still move on, here to AddNumber since no one is
        // signed in.
        backend.stop();

        Intent next = next(open(SplashActivity.class));

        assertEquals(AddNumber.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void landingGreetsAndOpensTheSharePagesWithTheToken() throws Exception {
        prefs().setfname("Asha");
        // Landing must append the stored token as a token query parameter to both share URLs, e.g.
        // earn becomes earn?token=tok1.
        prefs().setToken("tok1");
        prefs().setShareAppUrl("https://share.example/earn");
        prefs().setYSAppUrl("https://share.example/ys");
        LandingActivity landing = open(LandingActivity.class);

        waitForText(landing, "Hi, Asha");
        click(landing, R.id.btnLty2);
        Intent earn = next(landing);
        click(landing, R.id.btnLty3);

        assertEquals("https://share.example/earn?token=tok1", earn.getStringExtra("url"));
        assertEquals("https://share.example/ys?token=tok1", next(landing).getStringExtra("url"));
        // WebViewActivity built from that Intent must load the 'url' extra unchanged.
        WebViewActivity page = org.robolectric.Robolectric.buildActivity(WebViewActivity.class, earn).setup().get();
        assertEquals("https://share.example/earn?token=tok1",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void registerShowsTheStoredTermsAndPolicyLinks() throws Exception {
        // The splash run stores the settings that RegisterActivity puts into its terms text.
        next(open(SplashActivity.class));

        RegisterActivity register = open(RegisterActivity.class);
        // The terms arrive as HTML data, not a URL, so the links are looked for inside that text.
        String terms = shadowOf((WebView) register.findViewById(R.id.tcWebview)).getLastLoadDataWithBaseURL().data;

        assertTrue(terms.contains("href='https://www.app-backend.example/terms'"));
        assertTrue(terms.contains("href='https://www.app-backend.example/policy'"));
    }
}
