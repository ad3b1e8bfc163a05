/*
 * Shows a lucky draw countdown built only from the launching Intent's extras and reveals the
 * winner when it ends, with no network call. showUPCandTimer, run once from onCreate, reads the
 * title, image, upc_list and both time strings. It cycles the UPC list through the ticker every
 * 500 ms and counts down from current_date to end_date. When the countdown finishes, or end_date
 * is not after current_date, showWinnerInfo fills in the winner's name and UPC from the extras
 * after a one-second loader. The tap-here button then toggles the winner panel.
 */
package com.lorvavel.connect;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class WinnerCDLuckyDraw extends CommonActivity implements View.OnClickListener {

    private ImageView iv_ld_image;
    private TextView tv_sdd_title;
    private TextView tv_result_closing_in;
    private TextView tv_name;
    private TextView tv_upc;
    private LinearLayout ly_timer_view;
    private LinearLayout ly_ticker_view;
    private TickerView tv_UPC;
    private Handler handler;
    private CountDownTimer countDownTimer;
    int count = 0;
    private String drawId;
    /**
     * Replaced by the upc_list extra in showUPCandTimer; the ticker cycles through it.
     */
    private ArrayList<String> listUPC = new ArrayList<String>();
    private Context mContext;
    private TextView tv_timer;
    private Button bt_tap_here;
    private long counterdifference;
    private LinearLayout ly_winner_info;
    private String winner_full_name;
    private String winner_upc_code;
    private String winner_id;
    private String endDate;
    private String reward_image;
    private String activity;
    private String winner_name;
    private String winner_upc_Code;
    /**
     * Declared here but never set or read in this class.
     */
    private boolean isDrawClosed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.test);
        mContext = this;
        initUI();
        showUPCandTimer();
    }

    private void showUPCandTimer() {

        String id = getIntent().getStringExtra("id");
        // The winner's name and UPC are read now but shown only once the draw is closed, in
        // showWinnerInfo.
        winner_full_name = getIntent().getStringExtra("full_name");
        winner_upc_code = getIntent().getStringExtra("winner_upc_Code");
        String title = getIntent().getStringExtra("title");
        tv_sdd_title.setText(title);
        String image = getIntent().getStringExtra("image");

        listUPC = (ArrayList<String>) getIntent().getSerializableExtra("upc_list");

        String current_date = getIntent().getStringExtra("current_date");

        String end_date = getIntent().getStringExtra("end_date");

        // An empty upc_list starts no ticker, which avoids a division by zero in the modulo below.
        if(listUPC.size() > 0){
            handler = new Handler();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Rescheduling first keeps the ticker going every 500 ms until onDestroy
                    // clears it; with 4 UPCs a full cycle takes 2 s.
                    handler.postDelayed(this, 500);
                    String number = listUPC.get(count % listUPC.size());

                    tv_UPC.setText(number);

                    count++;
                }
            });
        }

        if (end_date != null && !TextUtils.isEmpty(end_date) && !TextUtils.isEmpty(current_date)) {
            Date date1 = null;
            Date date2 = null;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
            try {
                date1 = sdf.parse(current_date);
                date2 = sdf.parse(end_date);

                // The countdown is measured from the caller-supplied current_date, not the device
                // clock. Without a current_date, or when parsing fails, no timer starts.
                if (date1.before(date2)) {
                    long difference = Math.abs(date1.getTime() - date2.getTime());

                    countDownTimer = new CountDownTimer(difference, 1000) {

                        public void onTick(long millisUntilFinished) {
                            long days = TimeUnit.MILLISECONDS.toDays(millisUntilFinished);
                            millisUntilFinished -= TimeUnit.DAYS.toMillis(days);
                            //Hours
                            long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                            millisUntilFinished -= TimeUnit.HOURS.toMillis(hours);
                            //Minutes
                            long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                            millisUntilFinished -= TimeUnit.MINUTES.toMillis(minutes);
                            //Seconds
                            long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                            tv_timer.setText(days + " " + ":" + " " + hours + " " + ":" + " " + minutes + " " + ":" + " " + seconds);

                            // The ticker shows only in the last ten minutes: 9 min 59 s left shows
                            // it, while 1 h 0 min left hides it.
                            if(days == 0 && hours == 0 && minutes < 10){
                                tv_UPC.setVisibility(View.VISIBLE);
                            }else{
                                tv_UPC.setVisibility(View.GONE);
                            }
                        }

                        // Unlike the landing screen there is no refetch here; the winner details
                        // come from the extras already read.
                        public void onFinish() {
                            ly_ticker_view.setVisibility(View.GONE);
                            ly_timer_view.setVisibility(View.GONE);
                            tv_timer.setVisibility(View.VISIBLE);
                            tv_timer.setText("Draw Closed");

                            // Also reached from the else branch below when the draw has already
                            // ended, so the winner shows either way.
                            showWinnerInfo();
                        }
                    }.start();
                } else {
                    ly_ticker_view.setVisibility(View.GONE);
                    ly_timer_view.setVisibility(View.GONE);
                    tv_timer.setVisibility(View.VISIBLE);
                    tv_timer.setText("Draw Closed");

                    showWinnerInfo();
                }
            } catch (ParseException e) {
                e.printStackTrace();

            }

        }


        // The image loads after the timer setup, whether or not the times parsed.
        Glide.with(mContext).load(image).crossFade().thumbnail(0.5f).
                diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_ld_image);
    }

    /**
     * The loader is only shown and stopped while the activity is not finishing.
     */
    public void showWinnerInfo() {
        if (!isFinishing()) {
            showLoader(mContext);
        }
        // A local Handler, separate from the ticker's handler field, delays the reveal by 1000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                // Swaps the timer for the result heading and the tap-here button, and fills the
                // panel that the button toggles.
                tv_result_closing_in.setText("Results are Live Now");
                tv_timer.setVisibility(View.GONE);
                bt_tap_here.setVisibility(View.VISIBLE);
                tv_name.setText(winner_full_name);
                tv_upc.setText(winner_upc_code);
                if (!isFinishing()) {
                    stopLoader();
                }

            }
        }, 1000);

    }


    private void initUI() {

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_upc = (TextView) findViewById(R.id.tv_upc);

        tv_UPC = (TickerView) findViewById(R.id.tv_UPC);
        tv_timer = (TextView) findViewById(R.id.tv_timer);
        tv_sdd_title = (TextView) findViewById(R.id.tv_sdd_title);
        iv_ld_image = (ImageView) findViewById(R.id.iv_ld_image);
        ly_timer_view = (LinearLayout) findViewById(R.id.ly_timer_view);
        ly_ticker_view = (LinearLayout) findViewById(R.id.ly_ticker_view);
        tv_result_closing_in = (TextView) findViewById(R.id.tv_result_closing_in);
        bt_tap_here = (Button) findViewById(R.id.bt_tap_here);
        ly_winner_info = (LinearLayout) findViewById(R.id.ly_winner_info);
        tv_UPC.setAnimationDuration(1500L);
        tv_UPC.setCharacterList(TickerUtils.getDefaultNumberList());
        tv_UPC.setAnimationInterpolator(new OvershootInterpolator());
        tv_UPC.setGravity(Gravity.START);

        bt_tap_here.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticker runnable and cancels the countdown when the screen is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_tap_here) {
            getWinnerView();
        }
    }

    private void getWinnerView() {
        // Toggles the winner panel; GONE or INVISIBLE both become VISIBLE.
        if (ly_winner_info.getVisibility() == View.VISIBLE)
            ly_winner_info.setVisibility(View.GONE);
        else
            ly_winner_info.setVisibility(View.VISIBLE);
    }


}
