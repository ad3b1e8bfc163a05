/*
 * Fetches the lucky-draw list every time the view is created and pages it in a ViewPager. The data
 * array is turned into models by AllLDFragment.getLuckyDrawList, and EnchantedPagerAdapter shows
 * them. A non-200 reply shows its message in a snackbar instead.
 */
package com.lorvavel.luckydraw;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adapter.EnchantedPagerAdapter;
import com.lorvavel.connect.AllLDFragment;
import com.lorvavel.connect.R;
import com.utils.Constants;
import com.utils.NetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The open lucky draws, one page each, counting down from the server's current time.
 */
public class LuckyDraw extends Fragment {

    private Context mContext;
    private ViewPager vp_lucky_draw;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lucky_draw, container, false);
        mContext = getActivity();
        vp_lucky_draw = (ViewPager) view.findViewById(R.id.vp_lucky_draw);
        // Called from onCreateView, so the list is fetched again whenever the view is rebuilt, for
        // example when the fragment returns from the back stack.
        getLuckyDraws();
        return view;
    }

    private void getLuckyDraws() {
        new NetworkRequest(mContext, null, Constants.SERVER_HOST + Constants.LUCKY_DRAWS) {
            @Override
            public String resultObserver(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("statusCode").equals("200")) {
                        // A new adapter replaces the pager's contents with the fresh list.
                        vp_lucky_draw.setAdapter(new EnchantedPagerAdapter(mContext,
                                AllLDFragment.getLuckyDrawList(jsonObject.getJSONArray("data"))));
                    } else {
                        Snackbar.make(vp_lucky_draw, jsonObject.getString("message"), Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A failed call delivers an empty string, which throws here. The pager is then
                    // left without an adapter and no message is shown.
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }
}
