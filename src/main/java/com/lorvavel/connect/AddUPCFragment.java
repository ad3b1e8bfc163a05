/*
 * Lets a signed-in user submit product UPC codes, see the codes already added, and jump to other
 * NavigationSlider screens. The user id stored in SharedPrefs under "UserId" drives both requests.
 * getALLupcs fetches the saved codes into upcAddedByUserList and rebinds the ListView, while
 * addUPCcode posts one code and then shows a success or failure dialog. Closing the success dialog
 * calls getALLupcs again, so the list refreshes after each accepted code, and the outcome of the
 * last add is recorded through setUserAddedUPCStatus.
 */
package com.lorvavel.connect;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.UPCSwipeAdapter;
import com.daimajia.swipe.util.Attributes;
import com.infobean.UPCAddedByUserModel;
import com.utils.Constants;
import com.utils.NetworkRequest;
import com.utils.SharedPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddUPCFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private SharedPrefs mSharedPrefs;
    private EditText et_upc_code;
    private ListView lv_added_upc;
    private TextView tv_skip,tv_product_verify,tv_lucky_draw;
    /**
     * Read again from SharedPrefs before each list reload; an empty value means no reload is
     * requested.
     */
    private String UserId;

    private UPCSwipeAdapter upcSwipeAdapter;

    /**
     * Backing data for the adapter; each successful fetch clears and refills this same list
     * instead of replacing it.
     */
    private ArrayList<UPCAddedByUserModel> upcAddedByUserList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_upc_fragment, container, false);

        // ADJUST_PAN keeps the layout size and shifts the window so the focused code field stays
        // visible above the keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mContext = getActivity();

        mSharedPrefs = new SharedPrefs(mContext);

        initUI(view);

        // No fetch is made when the stored id is empty, so in that case the list stays empty.
        UserId = mSharedPrefs.getUserId("UserId");
        if (!UserId.equalsIgnoreCase("")) {
            getALLupcs(UserId);
        }

        return view;
    }

    private void initUI(View view) {
        tv_skip = (TextView) view.findViewById(R.id.tv_skip);
        tv_product_verify = (TextView) view.findViewById(R.id.tv_product_verify);
        tv_lucky_draw = (TextView) view.findViewById(R.id.tv_lucky_draw);
        et_upc_code = (EditText) view.findViewById(R.id.et_upc_code);
        lv_added_upc = (ListView) view.findViewById(R.id.lv_added_upc);

        Button bt_submit_upc = (Button) view.findViewById(R.id.bt_submit_upc);
        // AllCaps turns typed letters into capitals, so codes are sent in upper case; setFilters
        // replaces any filters already set on the field.
        InputFilter filter = new InputFilter.AllCaps();
        et_upc_code.setFilters(new InputFilter[]{filter});

        bt_submit_upc.setOnClickListener(this);
        tv_product_verify.setOnClickListener(this);
        tv_lucky_draw.setOnClickListener(this);
        tv_skip.setOnClickListener(this);
    }

    public void showSnackbar(String msg) {
        Snackbar.make(tv_skip, msg, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService
                (Context.INPUT_METHOD_SERVICE);

        // getView() is not null here because onActivityCreated runs after onCreateView has
        // returned the inflated view.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    private void getALLupcs(String UserId) {

        // The id goes in the auth_id query parameter, and the request has no body.
        String url = Constants.SERVER_HOST + Constants.FETCH_ALL_UPC + "?auth_id="+UserId;

        new NetworkRequest(mContext,null,url) {

            @Override
            public String resultObserver(String s) {

                try {
                    JSONObject jsonObject = new JSONObject(s);

                    if(jsonObject.has("statusCode")){

                        String statusCode = jsonObject.getString("statusCode");

                        if(statusCode.equalsIgnoreCase("200")){

                            // The list is emptied on every "200" reply, even one without "data",
                            // but the adapter is rebuilt only when "data" is present.
                            upcAddedByUserList.clear();

                            if(jsonObject.has("data")){

                                JSONArray jsonArray = jsonObject.getJSONArray("data");

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    UPCAddedByUserModel upcAddedByUserModel = new UPCAddedByUserModel();

                                    JSONObject innerObject = jsonArray.getJSONObject(i);

                                    // Every field is optional, and a missing key leaves that model
                                    // field unset.
                                    if(innerObject.has("id")){
                                        upcAddedByUserModel.setId(innerObject.getString("id"));
                                    }

                                    if(innerObject.has("user_id")){
                                        upcAddedByUserModel.setUser_id(innerObject.getString("user_id"));
                                    }

                                    if(innerObject.has("upc_code")){
                                        upcAddedByUserModel.setUpc_code(innerObject.getString("upc_code"));
                                    }

                                    if(innerObject.has("status")){
                                        upcAddedByUserModel.setStatus(innerObject.getString("status"));
                                    }

                                    if(innerObject.has("created_at")){
                                        upcAddedByUserModel.setCreated_at(innerObject.getString("created_at"));
                                    }

                                    upcAddedByUserList.add(upcAddedByUserModel);
                                }

                                // A new adapter is made on each load; the swipe library's Single
                                // mode keeps only one row swiped open at a time.
                                upcSwipeAdapter = new UPCSwipeAdapter(getActivity(),upcAddedByUserList);
                                upcSwipeAdapter.setMode(Attributes.Mode.Single);
                                lv_added_upc.setAdapter(upcSwipeAdapter);
                                upcSwipeAdapter.notifyDataSetChanged();

                            }

                        }
                        else {
                            // A reply whose code is not "200" must carry "message"; otherwise
                            // getString throws and the error goes only to the stack trace.
                            String message = jsonObject.getString("message");
                            showSnackbar(message);
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_submit_upc:
                String upc_number = et_upc_code.getText().toString();
                // The user id is read from SharedPrefs on each click instead of from the UserId
                // field.
                String getUserId = mSharedPrefs.getUserId("UserId");
                if(!TextUtils.isEmpty(upc_number)){
                    addUPCcode(getUserId,upc_number);
                }
                else{
                    showSnackbar(getString(R.string.enter_upc_code));
                }
                break;

            case R.id.tv_product_verify:

                // Each link opens NavigationSlider with an "activity" extra that names the screen
                // to show, and Skip sends the same "LuckyDraw" value as the lucky draw link. None
                // of the links finishes the hosting activity.
                Intent inte = new Intent(mContext,NavigationSlider.class);
                inte.putExtra("activity","ProductVerify");
                startActivity(inte);

                break;

            case R.id.tv_lucky_draw:

                Intent in = new Intent(mContext,NavigationSlider.class);
                in.putExtra("activity","LuckyDraw");
                startActivity(in);

                break;

            case R.id.tv_skip:

                Intent intent = new Intent(mContext,NavigationSlider.class);
                intent.putExtra("activity","LuckyDraw");
                startActivity(intent);

                break;

        }
    }

    public void toastMsg(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    private void addUPCcode(final String getUserId, String upcNumber) {

        JSONObject postData = new JSONObject();
        try {
            postData.put("auth_id", getUserId);
            postData.put("upc_code", upcNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = Constants.SERVER_HOST + Constants.ADD_UPC;

        new NetworkRequest(mContext,postData,url) {

            @Override
            public String resultObserver(String s) {

                // The field is cleared as soon as a reply arrives, before parsing, so a failed add
                // also empties it.
                et_upc_code.getText().clear();

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Defaults to an empty string, so a dialog shows no text when the reply has no
                    // "message".
                    String msg = "";
                    if(jsonObject.has("message")){
                        msg = jsonObject.getString("message");
                    }

                    if(jsonObject.has("statusCode")){
                        String statusCode = jsonObject.getString("statusCode");

                        // Only "200" and "404" are handled; any other code shows nothing and
                        // leaves the stored add status unchanged.
                        if(statusCode.equals("200")){

                            mSharedPrefs.setUserAddedUPCStatus(true);

                            getUPCAlertSuccess(msg);
                        }
                        else if(statusCode.equals("404")){

                            mSharedPrefs.setUserAddedUPCStatus(false);

                            getUPCAlertFail(msg);
                        }

                    }

                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }
        }.execute();
    }

    /*
  Success
  */
    public void getUPCAlertSuccess(String msg) {

        final Dialog dialog = new Dialog(mContext);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.upc_success);
        // The dialog is not cancelable, so back or an outside tap does not close it; only the two
        // views below can.
        dialog.setCancelable(false);

        ImageView iv_cross = (ImageView) dialog.findViewById(R.id.iv_success_upc);
        TextView tv_message = (TextView) dialog.findViewById(R.id.tv_message);
        Button bt_add_upc = (Button) dialog.findViewById(R.id.bt_add_more_upc);

        tv_message.setText(msg);

        // The add-more button and the close icon both dismiss the dialog and reload the list, so
        // the new code appears either way.
        bt_add_upc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

                UserId = mSharedPrefs.getUserId("UserId");
                if (!UserId.equalsIgnoreCase("")) {
                    getALLupcs(UserId);
                }
            }
        });

        iv_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

                UserId = mSharedPrefs.getUserId("UserId");
                if (!UserId.equalsIgnoreCase("")) {
                    getALLupcs(UserId);
                }
            }
        });

        dialog.show();
    }

    /*
    Fail
     */
    public void getUPCAlertFail(String msg) {

        final Dialog dialog = new Dialog(mContext);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.upc_failure);
        // Not cancelable, so the close icon is the only way out, and unlike the success dialog it
        // does not reload the list.
        dialog.setCancelable(false);

        ImageView iv_cross = (ImageView) dialog.findViewById(R.id.iv_failure_upc);
        TextView tv_message = (TextView) dialog.findViewById(R.id.tv_invalid_upc);

        tv_message.setText(msg);

        iv_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }
}
