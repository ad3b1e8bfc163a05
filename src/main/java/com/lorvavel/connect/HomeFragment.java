/*
 * Home screen fragment that, on each resume, either warns that there is no connection or asks the
 * server whether a lucky draw is pending. If the reply carries a draw id, it opens
 * WinnerCDLandingPage with that id. Four tappable views send the user elsewhere: the lucky-draw
 * button picks the LuckyDraw or AddUPCFragment screen of NavigationSlider from two stored UPC
 * values, the verify button opens ProductVerify there, and two layouts open WebViewActivity on
 * stored URLs with the token appended. mContext and mSharedPrefs are set in onCreateView, and the
 * later methods rely on them.
 */
package com.lorvavel.connect;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.utils.Constants;
import com.utils.NetworkRequest;
import com.utils.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener {
    private BottomNavigationView btmNavView;
    /**
     * Bound in initUI; showSnackbar anchors its snackbar on bt_verify_product, so the view must be
     * bound before any snackbar is shown.
     */
    private Button bt_verify_product, bt_lucky_draw;
    /**
     * Host activity captured in onCreateView; used as the Context for prefs, toasts, intents and
     * the connectivity service.
     */
    private Context mContext;
    private SharedPrefs mSharedPrefs;
    private LinearLayout earnBtn, ysBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.activity_home, container, false);
        mContext = getActivity();
        mSharedPrefs = new SharedPrefs(mContext);
        initUI(rootView);
        return rootView;
    }

    /**
     * Binds the four clickable views from the inflated layout and sends all their clicks to
     * onClick, which tells them apart by view id.
     */
    private void initUI(View view) {
        bt_verify_product = (Button) view.findViewById(R.id.bt_verify_product);
        bt_lucky_draw = (Button) view.findViewById(R.id.bt_lucky_draw);
        earnBtn = (LinearLayout) view.findViewById(R.id.earnBtn);
        ysBtn = (LinearLayout) view.findViewById(R.id.ysBtn);
        bt_lucky_draw.setOnClickListener(this);
        bt_verify_product.setOnClickListener(this);
        earnBtn.setOnClickListener(this);
        ysBtn.setOnClickListener(this);
    }

    /**
     * Needs mContext, so it is only usable after onCreateView has run.
     */
    public void toastMsg(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from another screen repeats the check; when offline
        // only the snackbar is shown and no request is made.
        if (!isNetworkAvailable()) {
            showSnackbar(getString(R.string.internet_alert));
        } else {
            getLuckyDrawsCheck();
        }
    }

    /**
     * Check Lucky draws
     */
    private void getLuckyDrawsCheck() {
        // The request passes null as its second argument and targets SERVER_HOST plus the
        // LUCKY_DRAW_CHECK path; the anonymous subclass's resultObserver interprets the reply
        // text.
        NetworkRequest networkRequest = new NetworkRequest(mContext, null, Constants.SERVER_HOST + Constants.LUCKY_DRAW_CHECK) {

            @Override
            public String resultObserver(String result) {
                try {
                    // A reply that is not valid JSON throws JSONException, which is caught below,
                    // so nothing opens.
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("statusCode")) {
                        String statusCode = jsonObject.getString("statusCode");
                        // getString throws if message is absent, so a reply with statusCode but no
                        // message ends in the catch and opens nothing.
                        String message = jsonObject.getString("message");
                        // The status is compared as text, so a numeric 200 and the string "200"
                        // both match, because getString converts numbers to strings.
                        if (statusCode.equalsIgnoreCase("200")) {
                            // Only an object-valued data field counts; an array, a string or a
                            // null data value is ignored without error.
                            if (jsonObject.has("data") && jsonObject.get("data") instanceof org.json.JSONObject) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                if (jsonObject1.has("id")) {
                                    // Example:
                                    // {"statusCode":"200","message":"ok","data":{"id":"17"}} opens
                                    // WinnerCDLandingPage with drawId "17" and activity
                                    // "LandingScreen".
                                    String drawId = jsonObject1.getString("id");
                                    Intent lucky = new Intent(mContext, WinnerCDLandingPage.class);
                                    lucky.putExtra("activity", "LandingScreen");
                                    lucky.putExtra("drawId", drawId);
                                    mContext.startActivity(lucky);
                                }
                            }
                        } else if (statusCode.equalsIgnoreCase("404")) {
                            // A 404 only prints the message to standard output; any other status
                            // code is ignored.
                            System.out.println("result is:" + message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The return value is always null; the reply is used only through the side effects
                // above.
                return null;

            }

        };
        networkRequest.execute();
    }

    @Override
    public void onClick(View v) {
        // All four views registered in initUI share this handler.
        switch (v.getId()) {
            case R.id.bt_lucky_draw:
                String userUpcFlag = mSharedPrefs.getUpcFlag("upcFlag");
                boolean userAddUPCStatus = mSharedPrefs.getUserAddedUPCStatus();
                // Only a stored flag of "0" together with no UPC added yet leads to
                // AddUPCFragment; every other case, including an empty flag, opens LuckyDraw.
                // Example: flag "0" with status false gives AddUPCFragment, and flag "1" gives
                // LuckyDraw whatever the status is.
                if (!TextUtils.isEmpty(userUpcFlag)) {
                    if (userUpcFlag.equalsIgnoreCase("0")) {
                        if (userAddUPCStatus) {
                            Intent luckyDraw = new Intent(mContext, NavigationSlider.class);
                            luckyDraw.putExtra("activity", "LuckyDraw");
                            startActivity(luckyDraw);
                        } else {
                            Intent addUPCFrag = new Intent(mContext, NavigationSlider.class);
                            addUPCFrag.putExtra("activity", "AddUPCFragment");
                            startActivity(addUPCFrag);
                        }
                    } else {
                        Intent luckyDraw = new Intent(mContext, NavigationSlider.class);
                        luckyDraw.putExtra("activity", "LuckyDraw");
                        startActivity(luckyDraw);
                    }
                } else {
                    Intent luckyDraw = new Intent(mContext, NavigationSlider.class);
                    luckyDraw.putExtra("activity", "LuckyDraw");
                    startActivity(luckyDraw);
                }
                break;
            case R.id.bt_verify_product:
                // NavigationSlider reads the activity extra in onCreate to pick its first
                // fragment.
                Intent intentPVB = new Intent(mContext, NavigationSlider.class);
                intentPVB.putExtra("activity", "ProductVerify");
                startActivity(intentPVB);
                break;
            case R.id.earnBtn:
                Intent intentEarn = new Intent(getActivity(), WebViewActivity.class);
                // The page URL is the stored share address followed by "?token=" and the stored
                // token.
                intentEarn.putExtra("url", mSharedPrefs.getShareAppUrl() + "?token=" + mSharedPrefs.getToken("token"));
                startActivity(intentEarn);
                break;
            case R.id.ysBtn:
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // Same construction as the earn button, using the stored YS address instead.
                intent.putExtra("url", mSharedPrefs.getYSAppUrl() + "?token=" + mSharedPrefs.getToken("token"));
                startActivity(intent);
                break;
        }
    }

    /**
     * Snackbar.
     */
    public void showSnackbar(String msg) {
        // onResume may call this because onCreateView, and with it initUI, has already run by
        // then.
        Snackbar.make(bt_verify_product, msg, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Internet available or not
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; a null NetworkInfo
        // means there is no network.
        return networkInfo != null && networkInfo.isConnected();
    }

}
