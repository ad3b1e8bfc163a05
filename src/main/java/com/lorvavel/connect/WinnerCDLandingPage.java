/*
 * Shows a lucky draw's countdown for a draw id passed in the launching Intent, then opens
 * WinnerInfo once the draw has closed. onCreate fetches the draw only for an "activity" extra of
 * LandingScreen with a non-empty drawId. getLuckyDrawById parses the response into fields and then
 * either calls showUPCandTimer or, when isDrawClosed is set, opens WinnerInfo. showUPCandTimer
 * cycles the collected UPC strings through the ticker and runs a CountDownTimer from the server's
 * current_time to end_date. When that countdown ends, or the end has already passed, it sets
 * isDrawClosed and fetches the same draw again, so the second response takes the WinnerInfo
 * branch.
 */
package com.lorvavel.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;
import com.utils.Constants;
import com.utils.NetworkRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WinnerCDLandingPage extends CommonActivity {

    private ImageView iv_ld_image;
    private TextView tv_sdd_title;
    private TextView tv_result_closing_in;
    private LinearLayout ly_timer_view;
    private LinearLayout ly_ticker_view;
    private TickerView tv_UPC;
    private Handler handler;
    private CountDownTimer countDownTimer;
    /**
     * Grows by one per ticker step; the runnable takes it modulo the list size to pick the UPC to
     * show.
     */
    int count = 0;
    /**
     * Collects the random_upcs of every reward in the response, in order, for the ticker to cycle
     * through.
     */
    private ArrayList<String> listUPC = new ArrayList<String>();
    private Context mContext;
    private TextView tv_timer;
    /**
     * Total minutes left, set on each countdown tick and read by onBackPressed; it stays 0 until
     * the first tick.
     */
    private long pendingMinutes;
    private Date date1;
    private Date date2;
    private String currentDate;
    private String endDate;
    private String drawId;
    private String winner_upc_Code;
    private String reward_image;
    private String winner_name;
    private String winner_id;
    /**
     * Picks the branch the next fetch response takes: false shows the countdown, true opens
     * WinnerInfo. It is set true just before the refetch when the draw has ended, and reset to
     * false on each tick.
     */
    private boolean isDrawClosed = false;
    private String activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.winnercountdown);
        mContext = this;
        initUI();
        // Any other launch, or a null or empty drawId, fetches nothing and leaves the layout's
        // default views.
        activity = getIntent().getStringExtra("activity");
        if (activity != null && activity.equalsIgnoreCase("LandingScreen")) {
            drawId = getIntent().getStringExtra("drawId");
            if (drawId != null && !drawId.equalsIgnoreCase("")) {
                getLuckyDrawById(drawId);
            }
        }
    }

    private void getLuckyDrawById(String id) {
        // The draw id is appended as the last path segment, e.g. an id of 42 ends the URL with
        // "/42".
        String endPoint = Constants.SERVER_HOST + Constants.LUCKY_DRAWS + "/" + id;
        showLoader(mContext);
        new NetworkRequest(mContext, null, endPoint) {
            public String resultObserver(String result) {
                // The loader stops before parsing, so it clears on success, on a non-200 status
                // and on a JSON error alike.
                stopLoader();
                try {
                    JSONObject jObj = new JSONObject(result);
                    // A response without statusCode does nothing. The code is compared as the
                    // string "200"; any other value toasts the server's message field.
                    if (jObj.has("statusCode")) {
                        String statusCode = jObj.getString("statusCode");
                        if (statusCode.equals("200")) {
                            if (jObj.has("data")) {
                                JSONObject data = jObj.getJSONObject("data");

                                if (data.has("id")) {
                                    winner_id = data.getString("id");
                                }

                                if (data.has("title")) {
                                    tv_sdd_title.setText(data.getString("title"));
                                }

                                if (data.has("terms_and_conditions")) {
                                    String terms_and_conditions = data.getString("terms_and_conditions");
                                }

                                if (data.has("start_date")) {
                                    String start_date = data.getString("start_date");
                                }

                                if (data.has("end_date")) {
                                    // end_date and current_time are kept as raw strings;
                                    // showUPCandTimer parses both.
                                    endDate = data.getString("end_date");

                                }

                                if (data.has("current_time")) {
                                     currentDate = data.getString("current_time");

                                }

                                if (data.has("status")) {
                                    String status = data.getString("status");
                                }

                                // With several rewards, each later reward overwrites
                                // winner_upc_Code, reward_image and winner_name, so the last one
                                // present wins, while the random_upcs of every reward are
                                // appended.
                                if (data.has("rewards")) {
                                    JSONArray rewards = data.getJSONArray("rewards");
                                    for (int k = 0; k < rewards.length(); k++) {
                                        JSONObject reward = rewards.getJSONObject(k);

                                        if (reward.has("id")) {
                                            String id = reward.getString("id");
                                        }

                                        if (reward.has("lucky_draw_id")) {
                                            String lucky_draw_id = reward.getString("lucky_draw_id");
                                        }

                                        if (reward.has("lucky_draw_winner_id")) {
                                            String lucky_draw_winner_id = reward.getString("lucky_draw_winner_id");
                                        }

                                        if (reward.has("lucky_draw_winner_upc")) {
                                            winner_upc_Code = reward.getString("lucky_draw_winner_upc");

                                        }

                                        if (reward.has("reward_title")) {
                                            String reward_title = reward.getString("reward_title");
                                        }

                                        if (reward.has("reward_image")) {
                                            reward_image = reward.getString("reward_image");
                                            // Each reward's image loads into the same view, so the
                                            // last one loaded is shown; a half-size thumbnail
                                            // appears first and all cache variants are kept on
                                            // disk.
                                            Glide.with(mContext).load(reward_image).crossFade().thumbnail(
                                                    0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_ld_image);
                                        }

                                        if (reward.has("random_upcs")) {
                                            // Only an array value is read, so a non-array value
                                            // such as JSON null adds nothing to listUPC.
                                            if (reward.get("random_upcs") instanceof JSONArray) {
                                                JSONArray random_upcs = reward.getJSONArray("random_upcs");
                                                for (int i = 0; i < random_upcs.length(); i++) {
                                                    String upcs = random_upcs.getString(i);

                                                    listUPC.add(upcs);

                                                }
                                            }
                                        }

                                        if (reward.has("winnerdata")) {
                                            // As above, only an object value is read for the
                                            // winner's name.
                                            if (reward.get("winnerdata") instanceof JSONObject) {
                                                JSONObject winnerdata = reward.getJSONObject("winnerdata");

                                                if (winnerdata.has("id")) {
                                                    String id = winnerdata.getString("id");
                                                }

                                                if (winnerdata.has("full_name")) {
                                                    winner_name = winnerdata.getString("full_name");
                                                }


                                            }
                                        }

                                    }
                                }
                            }
                            // This is checked even when the response had no data, so a closed-draw
                            // refetch passes whatever winner fields earlier responses left set.
                            if(isDrawClosed){
                                // The closed draw's entries stop rolling.
                                if (handler != null) {
                                    handler.removeCallbacksAndMessages(null);
                                }
                                Intent winInfo = new Intent(mContext, WinnerInfo.class);
                                // false makes back on WinnerInfo open NavigationSlider instead of
                                // returning to this screen.
                                winInfo.putExtra("fromLuckyDraw", false);
                                winInfo.putExtra("id", winner_id);
                                winInfo.putExtra("full_name", winner_name);
                                winInfo.putExtra("title", tv_sdd_title.getText().toString());
                                winInfo.putExtra("image", reward_image);
                                winInfo.putExtra("winner_upc_Code", winner_upc_Code);
                                mContext.startActivity(winInfo);
                            }else {
                                showUPCandTimer(currentDate,endDate,listUPC);
                            }

                        } else {
                            String message = jObj.getString("message");
                            toastMsg(message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    private void showUPCandTimer(String currentDate,String endDate,ArrayList<String> listUPC) {

        // With no UPCs no Handler is created, so handler stays null and the null checks in the
        // closed branch and onDestroy skip it.
        if(listUPC.size() > 0){
            handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The runnable reschedules itself first, so it keeps running every second
                    // until the handler is cleared, when the draw closes or the screen goes. For
                    // example, with 3 UPCs the ticker shows index 0,1,2,0,1… as count grows.
                    handler.postDelayed(this, 1000);
                    String number = listUPC.get(count % listUPC.size());
                    tv_UPC.setText(number);
                    count++;
                }
            });
        }

        // Without an end_date neither the countdown nor the closed-draw refetch happens.
        if (endDate != null && !TextUtils.isEmpty(endDate)) {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Both strings are parsed in the same fixed +05:30 zone, so their difference does not
            // depend on the device's zone.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
            try {
                date1 = sdf.parse(currentDate);
                date2 = sdf.parse(endDate);

                // Equal times count as closed, since before() is then false.
                if (date1.before(date2)) {
                    // For example, a current_time of 10:00:00 and an end_date of 10:10:00 on the
                    // same day give 600000 ms to count down.
                    long difference = Math.abs(date1.getTime() - date2.getTime());
                    countDownTimer = new CountDownTimer(difference, 1000) {

                        public void onTick(long millisUntilFinished) {

                            isDrawClosed = false;
                            // Each unit is peeled off in turn: 90061000 ms gives 1 day, then 1
                            // hour, 1 minute and 1 second, and pendingMinutes becomes 1440 + 60 +
                            // 1 = 1501.
                            long days = TimeUnit.MILLISECONDS.toDays(millisUntilFinished);
                            millisUntilFinished -= TimeUnit.DAYS.toMillis(days);
                            //Hours
                            long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                            millisUntilFinished -= TimeUnit.HOURS.toMillis(hours);
                            //Minutes
                            long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                            // The whole time left in minutes, days and hours included. Back
                            // handling below reads this value.
                            pendingMinutes = TimeUnit.DAYS.toMinutes(days) + TimeUnit.HOURS.toMinutes(hours) + minutes;
                            millisUntilFinished -= TimeUnit.MINUTES.toMillis(minutes);
                            //Seconds
                            long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                            // No zero padding, so 2 hours, 5 minutes and 9 seconds show as "0 : 2
                            // : 5 : 9".
                            tv_timer.setText(days + " " + ":" + " " + hours + " " + ":" + " " + minutes + " " + ":" + " " + seconds);
                        }

                        public void onFinish() {
                            // Clearing the timer lets onBackPressed go back again once the
                            // countdown is over.
                            countDownTimer = null;
                            ly_ticker_view.setVisibility(View.INVISIBLE);
                            tv_result_closing_in.setVisibility(View.INVISIBLE);
                            ly_timer_view.setVisibility(View.INVISIBLE);
                            tv_timer.setVisibility(View.VISIBLE);
                            tv_timer.setText("Draw Closed");
                            if (drawId != null && !drawId.equalsIgnoreCase("")) {
                                isDrawClosed = true;
                                // The refetch arrives with isDrawClosed true, so the response
                                // opens WinnerInfo instead of restarting the countdown.
                                getLuckyDrawById(drawId);
                            }

                        }
                    }.start();
                } else {
                    // Already ended: shows the same closed state as onFinish at once and refetches
                    // for the winner details.
                    ly_ticker_view.setVisibility(View.INVISIBLE);
                    tv_result_closing_in.setVisibility(View.INVISIBLE);
                    ly_timer_view.setVisibility(View.INVISIBLE);
                    tv_timer.setVisibility(View.VISIBLE);
                    tv_timer.setText("Draw Closed");
                    if (drawId != null && !drawId.equalsIgnoreCase("")) {
                        isDrawClosed = true;
                        getLuckyDrawById(drawId);
                    }

                }

            } catch (ParseException e) {
                e.printStackTrace();

            }

        }
    }

    private void initUI() {
        tv_UPC = (TickerView) findViewById(R.id.tv_UPC);
        tv_timer = (TextView) findViewById(R.id.tv_timer);
        tv_sdd_title = (TextView) findViewById(R.id.tv_sdd_title);
        iv_ld_image = (ImageView) findViewById(R.id.iv_ld_image);
        ly_timer_view = (LinearLayout) findViewById(R.id.ly_timer_view);
        ly_ticker_view = (LinearLayout) findViewById(R.id.ly_ticker_view);
        tv_result_closing_in = (TextView) findViewById(R.id.tv_result_closing_in);

        // Each UPC change animates for 1.5 s over the digit character list with an overshoot,
        // left-aligned.
        tv_UPC.setAnimationDuration(1500L);
        tv_UPC.setCharacterList(TickerUtils.getDefaultNumberList());
        tv_UPC.setAnimationInterpolator(new OvershootInterpolator());
        tv_UPC.setGravity(Gravity.START);
    }

    @Override
    public void onBackPressed() {
        // While the countdown runs with under 10 minutes left, back is ignored. With no countdown
        // running, or 10 minutes or more left, it goes back normally.
        if (countDownTimer != null && pendingMinutes < 10) {

        } else if (pendingMinutes == 0) {
            super.onBackPressed();
        } else {

            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Stops the self-rescheduling ticker and the countdown so neither keeps updating this
            // screen's views after it is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
