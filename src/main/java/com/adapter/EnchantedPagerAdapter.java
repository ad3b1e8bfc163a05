/*
 * Each page parses the draw's current date and end date in a fixed +05:30 zone. If the end is
 * later, it starts a one-second CountDownTimer that shows the remaining time and moves the model's
 * current date forward on every tick. Because getItemPosition makes every page rebuild on
 * notifyDataSetChanged, the timers map keeps one timer per draw, and a rebuilt page cancels the
 * earlier page's timer for the same draw. A per-page flag set by the timer decides which screen
 * the image tap opens, and removePosition deletes an entry and starts that rebuild.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.infobean.AllLdModel;
import com.lorvavel.connect.NavigationSlider;
import com.lorvavel.connect.R;
import com.lorvavel.connect.WinnerCDLuckyDraw;
import com.lorvavel.connect.WinnerInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Pager with one page per lucky draw, showing the reward image, the title and a countdown to the
 * draw's end date. Tapping the image opens a different screen depending on whether its countdown is
 * running.
 */
public class EnchantedPagerAdapter extends PagerAdapter {

    private ArrayList<AllLdModel> mLuckyDrawList;
    private Context mContext;
    private LayoutInflater inflater;
    private Date date1, date2;
    // The countdown running for each draw; a rebuilt page takes it over.
    private HashMap<AllLdModel, CountDownTimer> timers = new HashMap<>();
    long MAX_DURATION = TimeUnit.MILLISECONDS.convert(0, TimeUnit.SECONDS);

    public EnchantedPagerAdapter(Context mContext, ArrayList<AllLdModel> mlist) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        // Keeps the caller's list itself, so removePosition also removes from the caller's list,
        // and outside changes show after notifyDataSetChanged.
        mLuckyDrawList = mlist;
    }

    @Override
    public int getCount() {
        return mLuckyDrawList.size();
    }

    /**
     * POSITION_NONE tells the pager that no existing page keeps its place, so every page is
     * destroyed and rebuilt on each data change. This is why removePosition redraws correctly and
     * why timers are handed over by draw.
     */
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Builds the page and wires its countdown and taps. It adds the page to the container and
     * returns the view itself as the page key, which matches the identity test in
     * isViewFromObject.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_lucky_draw, container, false);
        final ImageView imageView = (ImageView) view.findViewById(R.id.iv_ld_image);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_sdd_title);
        final TextView tv_termsandc = (TextView) view.findViewById(R.id.tv_termsandc);
        final TextView tv_draw_closing_in = (TextView) view.findViewById(R.id.tv_draw_closing_in);
        final LinearLayout ly_timer = (LinearLayout) view.findViewById(R.id.ly_timer);
        final TextView tv_timer = (TextView) view.findViewById(R.id.tv_timer);

        final AllLdModel module = mLuckyDrawList.get(position);
        // Whether this page's countdown is running.
        final boolean[] isTimerRunning = {false};

        tv_title.setText(module.getTitle());

        Glide.with(mContext).load(module.getReward_image()).crossFade().thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);

        //timer
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30"));

        // Both dates are parsed and formatted in the same fixed zone as the calendar, so their
        // difference does not depend on the device's zone. A string that does not match yyyy-MM-dd
        // HH:mm:ss throws ParseException and skips the whole timer block.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));

        try {

            calendar.setTime(format.parse(module.getCurrent_date()));

            // Passes the calendar time through the same format again, so date1 is compared at
            // whole-second precision, like date2.
            date1 = format.parse(format.format(calendar.getTime()));
            date2 = format.parse(module.getEnd_date());

            // If the end date is equal to or before the current date, the page goes straight to
            // the closed state and no timer is made, so the flag stays false.
            if (date1.before(date2)) {

                // For a gap of 93,784,000 ms, the timer runs that long and ticks every second.
                long diff = Math.abs(date1.getTime() - date2.getTime());

                CountDownTimer countdownTimer = new CountDownTimer(diff, 1000) { // adjust the milli seconds here
                    @Override
                    public void onTick(long millliSec) {

                        // The timer callback writes this flag and the image tap reads it. An array
                        // is used because anonymous classes can only capture effectively final
                        // locals.
                        isTimerRunning[0] = true;

                        // Takes off whole units, largest first: 93,784,000 ms is 1 day, leaving
                        // 7,384,000; then 2 hours, leaving 184,000; then 3 minutes, leaving 4,000;
                        // then 4 seconds, shown as "1 : 2 : 3 : 4" with no zero-padding.
                        long days = TimeUnit.MILLISECONDS.toDays(millliSec);
                        millliSec -= TimeUnit.DAYS.toMillis(days);

                        long hours = TimeUnit.MILLISECONDS.toHours(millliSec);
                        millliSec -= TimeUnit.HOURS.toMillis(hours);

                        long minutes = TimeUnit.MILLISECONDS.toMinutes(millliSec);
                        millliSec -= TimeUnit.MINUTES.toMillis(minutes);

                        long seconds = TimeUnit.MILLISECONDS.toSeconds(millliSec);

                        tv_timer.setText(days + " : " + hours + " : " + minutes + " : " + seconds);

                        //current date
                        calendar.add(Calendar.SECOND, 1);
                        // The calendar is shared with the enclosing method and moves one second
                        // per tick. Writing it back to the model means a page rebuilt later counts
                        // down from the advanced time instead of the first value.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        format.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
                        String currentDate = format.format(calendar.getTime());
                        module.setCurrent_date(currentDate);
                    }

                    @Override
                    public void onFinish() {

                        // Clearing the flag makes later image taps open the winner screen instead
                        // of the countdown screen.
                        isTimerRunning[0] = false;

                        tv_draw_closing_in.setVisibility(View.GONE);
                        ly_timer.setVisibility(View.GONE);
                        tv_timer.setVisibility(View.VISIBLE);
                        tv_timer.setText("Draw Closed");
                    }
                };
                countdownTimer.start();
                // put returns any timer already stored for this draw from an earlier build of its
                // page. Cancelling that timer stops the old page updating, so one countdown runs
                // per draw. Lookup uses the model's equals and hashCode.
                CountDownTimer earlier = timers.put(module, countdownTimer);
                if (earlier != null) {
                    earlier.cancel();
                }

            } else {

                tv_draw_closing_in.setVisibility(View.GONE);
                ly_timer.setVisibility(View.GONE);
                tv_timer.setVisibility(View.VISIBLE);
                tv_timer.setText("Draw Closed");

            }

        } catch (ParseException e) {
            // If parsing fails, the timer views keep their layout state and the flag stays false.
            e.printStackTrace();
        }

        tv_termsandc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NavigationSlider.class);
                intent.putExtra("activity", "termscondition");
                intent.putExtra("title", module.getTitle());
                intent.putExtra("url", module.getTerms_and_conditions());
                mContext.startActivity(intent);
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While the countdown runs, the tap opens the countdown screen with the end date,
                // current date and UPC list. Otherwise, including when the dates could not be
                // parsed, it opens the winner screen with fromLuckyDraw set.
                if (isTimerRunning[0]) {
                    Intent intent = new Intent(mContext, WinnerCDLuckyDraw.class);
                    intent.putExtra("id", module.getWinner_data_id());
                    intent.putExtra("full_name", module.getFull_name());
                    intent.putExtra("title", module.getTitle());
                    intent.putExtra("image", module.getReward_image());
                    intent.putExtra("winner_upc_Code", module.getLucky_draw_winner_upc());
                    intent.putExtra("end_date", module.getEnd_date());
                    intent.putExtra("current_date", module.getCurrent_date());
                    intent.putExtra("upc_list", module.getUpclist());
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, WinnerInfo.class);
                    intent.putExtra("fromLuckyDraw", true);
                    intent.putExtra("id", module.getWinner_data_id());
                    intent.putExtra("full_name", module.getFull_name());
                    intent.putExtra("title", module.getTitle());
                    intent.putExtra("image", module.getReward_image());
                    intent.putExtra("winner_upc_Code", module.getLucky_draw_winner_upc());
                    mContext.startActivity(intent);
                }

            }
        });

        container.addView(view);

        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only removes the view. The draw's timer stays in timers until a rebuilt page replaces it
        // or it finishes.
        container.removeView((View) object);
    }

    /**
     * Removes the first entry equal to the one at that position, so a position out of range
     * throws. The notify then rebuilds every page through getItemPosition.
     */
    public void removePosition(int position) {
        mLuckyDrawList.remove(mLuckyDrawList.get(position));
        notifyDataSetChanged();
    }

}
