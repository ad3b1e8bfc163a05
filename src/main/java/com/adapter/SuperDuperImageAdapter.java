/*
 * Pager adapter that shows one stretched image per URL string, loaded with Glide and faded in when
 * each page is created. It keeps the caller's list, so the page count follows that list.
 */
package com.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorvavel.connect.R;

import java.util.ArrayList;

public class SuperDuperImageAdapter extends PagerAdapter {

    Context context;
    ArrayList<String> dealImages;
    Animation animFadein;

    public SuperDuperImageAdapter(Context context, ArrayList<String> dealImages) {
        this.context = context;
        this.dealImages = dealImages;
    }

    @Override
    public int getCount() {
        return dealImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(View view, int position) {

        ImageView imageView = new ImageView(context);
        // A null URL still adds an empty ImageView, so the page count matches the list.
        if (dealImages.get(position) != null) {
            String url = dealImages.get(position);
            animFadein = AnimationUtils.loadAnimation(context, R.anim.fadein);
            Glide.with(context).load(url).into(imageView);
            // FIT_XY stretches the image to the page bounds and does not keep its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.startAnimation(animFadein);
        }
        ((ViewPager) view).addView(imageView);

        // The image view is both the page and its key, which matches isViewFromObject.
        return imageView;
    }

    @Override
    public void destroyItem(View view, int position, Object object) {
        ((ViewPager) view).removeView((View) object);
    }
}
