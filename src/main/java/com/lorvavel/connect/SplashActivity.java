/*
 * Chooses the first real screen. With a network, it first fetches the settings list and stores
 * each entry's url under its title, then moves on; without one it moves on straight away. openNext
 * treats a non-empty stored user id as signed in.
 */
package com.lorvavel.connect;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.utils.Constants;
import com.utils.NetworkRequest;
import com.utils.SharedPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: stores the app's settings (the share, YS, terms and policy URLs) under their
 * titles, then opens the home of a signed-in user or the sign-in screen.
 */
public class SplashActivity extends CommonActivity {

    private SharedPrefs mSharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPrefs = new SharedPrefs(this);

        // Offline launches skip the fetch, so they keep the URLs stored by an earlier launch.
        if (!isNetworkAvailable()) {
            openNext();
            return;
        }
        new NetworkRequest(this, null, Constants.SERVER_HOST + Constants.GET_SETTINGS) {
            @Override
            public String resultObserver(String result) {
                try {
                    // A failed call delivers an empty string, which throws here. The loop then
                    // stores nothing, and earlier values stay.
                    JSONArray settings = new JSONObject(result).getJSONArray("data");
                    for (int i = 0; i < settings.length(); i++) {
                        JSONObject setting = settings.getJSONObject(i);
                        mSharedPrefs.setAppUrl(setting.getString("title"), setting.getString("url"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Called outside the try, so the app moves on even when the reply could not be
                // parsed.
                openNext();
                return null;
            }
        }.execute();
    }

    private void openNext() {
        boolean signedIn = !TextUtils.isEmpty(mSharedPrefs.getUserId("UserId"));
        startActivity(new Intent(this, signedIn ? NavigationSlider.class : AddNumber.class));
        // Finishing removes the splash from the back stack, so Back from the next screen leaves
        // the app instead of returning here.
        finish();
    }
}
