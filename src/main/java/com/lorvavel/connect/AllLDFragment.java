/*
 * Shows lucky draws fetched from the server and splits each draw's rewards into separate rows.
 * onCreateView finds the ListView and starts getAllLuckyDraws, which builds its URL from getFilter
 * so a subclass can change the query. On a "200" reply that has "data", the static
 * getLuckyDrawList turns the array into AllLdModel entries. Those entries replace the contents of
 * allDataArrayList and are bound through a new AllLDAdapter.
 */
package com.lorvavel.connect;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.adapter.AllLDAdapter;
import com.infobean.AllLdModel;
import com.utils.Constants;
import com.utils.NetworkRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllLDFragment extends Fragment{

    private Context mContext;
    private ListView lv_all_lucky_draws;

    private ArrayList<AllLdModel> allDataArrayList = new ArrayList<AllLdModel>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.all_ld_fragment, container, false);

        mContext = getActivity();

        lv_all_lucky_draws = (ListView) view.findViewById(R.id.lv_all_lucky_draws);

        getAllLuckyDraws();

        return view;
    }

    public void showSnackbar(String msg) {
        Snackbar.make(lv_all_lucky_draws, msg, Snackbar.LENGTH_LONG).show();
    }

    private void getAllLuckyDraws() {

        // getFilter supplies the path that follows SERVER_HOST; here it returns FILTER_ALL, and an
        // override changes only this part of the URL.
        String getUrl = Constants.SERVER_HOST + getFilter();

        new NetworkRequest(mContext,null,getUrl) {

            @Override
            public String resultObserver(String s) {

                try {
                    JSONObject jsonObject = new JSONObject(s);

                    if(jsonObject.has("statusCode")){

                        String statusCode = jsonObject.getString("statusCode");

                        if(statusCode.equals("200")){

                            if(jsonObject.has("data")){

                                // clear runs before getLuckyDrawList parses, so if parsing throws,
                                // the list stays empty and no new adapter is set.
                                allDataArrayList.clear();
                                allDataArrayList.addAll(getLuckyDrawList(jsonObject.getJSONArray("data")));

                                // A fresh adapter is set on each load instead of notifying an
                                // existing one.
                                AllLDAdapter adapter = new AllLDAdapter(mContext, allDataArrayList);
                                lv_all_lucky_draws.setAdapter(adapter);
                            }

                        }
                        else {
                            String message = jsonObject.getString("message");
                            showSnackbar(message);
                        }
                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                }

                return null;
            }
        }.execute();
    }


    public void toastMsg(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The draws to query; ThisMonthLDFragment asks for this month's.
     */
    protected String getFilter() {
        return Constants.FILTER_ALL;
    }

    /**
     * Reads the draws of a reply's "data" array; LuckyDraw's pager shows the same models.
     */
    public static ArrayList<AllLdModel> getLuckyDrawList(JSONArray dataArray) throws JSONException {

        // Entries are collected draw by draw in input order. A draw adds one entry per reward, or
        // a single entry when "rewards" is absent, is not an array, or is empty.
        ArrayList<AllLdModel> list = new ArrayList<AllLdModel>();

        for (int i = 0; i < dataArray.length(); i++) {

            JSONObject dataObject = dataArray.getJSONObject(i);

            AllLdModel allLdModel = new AllLdModel();

            if(dataObject.has("id")){
                allLdModel.setId(dataObject.getString("id"));
            }

            if(dataObject.has("title")){
                allLdModel.setTitle(dataObject.getString("title"));
            }

            if(dataObject.has("terms_and_conditions")){
                allLdModel.setTerms_and_conditions(dataObject.getString("terms_and_conditions"));
            }

            if(dataObject.has("start_date")){
                allLdModel.setStart_date(dataObject.getString("start_date"));
            }

            if(dataObject.has("end_date")){
                allLdModel.setEnd_date(dataObject.getString("end_date"));
            }

            // The server's "current_time" value is stored through setCurrent_date.
            if(dataObject.has("current_time")){
                allLdModel.setCurrent_date(dataObject.getString("current_time"));
            }

            if(dataObject.has("status")){
                allLdModel.setStatus(dataObject.getString("status"));
            }

            if(dataObject.has("rewards")){

                // A "rewards" value that is not a JSON array is skipped, and the draw is then
                // added once with only its own fields.
                boolean isJsonArray = (dataObject.get("rewards") instanceof JSONArray);
                if(isJsonArray){

                    JSONArray rewardsArray = dataObject.getJSONArray("rewards");
                    // Each reward after the first gets an entry of its own, with the draw's fields.
                    AllLdModel drawModel = allLdModel.copy();

                    // The snapshot above is taken before any reward field is set. On the second
                    // pass and later, the previous filled entry is added first and a new one
                    // starts from a copy of the snapshot. The last entry is added after the loop,
                    // so rewards [A, B] give two entries: the draw with A, then the draw with B.
                    for (int j = 0; j < rewardsArray.length(); j++) {

                        if (j > 0) {
                            list.add(allLdModel);
                            allLdModel = drawModel.copy();
                        }

                        JSONObject rewardObject = rewardsArray.getJSONObject(j);

                        if(rewardObject.has("id")){
                            allLdModel.setId_rewards(rewardObject.getString("id"));
                        }

                        if(rewardObject.has("lucky_draw_id")){
                            allLdModel.setLucky_draw_id(rewardObject.getString("lucky_draw_id"));
                        }

                        if(rewardObject.has("lucky_draw_winner_id")){
                            allLdModel.setLucky_draw_winner_id(rewardObject.getString("lucky_draw_winner_id"));
                        }

                        if(rewardObject.has("lucky_draw_winner_upc")){
                            allLdModel.setLucky_draw_winner_upc(rewardObject.getString("lucky_draw_winner_upc"));
                        }

                        if(rewardObject.has("reward_title")){
                            allLdModel.setReward_title(rewardObject.getString("reward_title"));
                        }

                        if(rewardObject.has("reward_image")){
                            allLdModel.setReward_image(rewardObject.getString("reward_image"));
                        }

                        if(rewardObject.has("random_upcs")){

                            // getJSONArray throws if "random_upcs" is present but is not an array,
                            // and that exception ends the whole parse for every draw.
                            JSONArray innerjsonArray = rewardObject.getJSONArray("random_upcs");

                            ArrayList<String> arrayList = new ArrayList<String>();
                            for (int k = 0; k < innerjsonArray.length(); k++) {
                                arrayList.add(innerjsonArray.getString(k));
                            }

                            allLdModel.setUpclist(arrayList);

                        }

                        if(rewardObject.has("winnerdata")){

                            // winnerdata is read only when it is a JSON object, so a null or any
                            // other value leaves the winner fields unset.
                            boolean isInnerJsonObject = (rewardObject.get("winnerdata") instanceof JSONObject);
                            if(isInnerJsonObject){

                                JSONObject winnerDataObject = rewardObject.getJSONObject("winnerdata");

                                if(winnerDataObject.has("id")){
                                    allLdModel.setWinner_data_id(winnerDataObject.getString("id"));
                                }

                                if(winnerDataObject.has("full_name")){
                                    allLdModel.setFull_name(winnerDataObject.getString("full_name"));
                                }
                            }

                        }
                    }
                }

            }

            // Adds the single entry of a draw without a rewards array, or the entry that holds the
            // draw's last reward.
            list.add(allLdModel);

        }

        return list;
    }

}
