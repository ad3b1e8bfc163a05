/*
 * Lists the UPC codes a user has added as swipeable rows, each of which reveals a delete button.
 * generateView inflates a row and hooks up its delete button once, while fillValues binds the code
 * text and stores the row position in the button's tag on every bind. A delete goes from the
 * button through a confirmation dialog to a server request shown under a blocking loader. On a 200
 * status the entry is removed from the shared list, the list is redrawn, and the saved has-UPCs
 * flag is cleared once none remain.
 */
package com.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.infobean.UPCAddedByUserModel;
import com.lorvavel.connect.R;
import com.utils.Constants;
import com.utils.NetworkRequest;
import com.utils.SharedPrefs;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UPCSwipeAdapter extends BaseSwipeAdapter {

    private Context mContext;
    private String userId;
    private Dialog dialog = null;
    private SharedPrefs mSharedPrefs;

    private UPCViewHolder upcViewHolder;
    private ArrayList<UPCAddedByUserModel> listUPC;

    public UPCSwipeAdapter(Activity context, ArrayList<UPCAddedByUserModel> list) {

        mContext = context;

        mSharedPrefs = new SharedPrefs(mContext);

        // The caller's list is held as is, so removals made here also appear in the caller's list.
        listUPC = list;

    }

    @Override
    public int getCount() {
        return listUPC.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Tells the swipe library which child of the row layout is the swipe layout it opens and
     * closes.
     */
    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup viewGroup) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_swipeable_upc, viewGroup, false);
        v.findViewById(R.id.bt_delete).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The user id is read when the button is clicked. If it is empty, no confirmation
                // dialog is shown. The row's position is the one fillValues last bound to it.
                userId = mSharedPrefs.getUserId("UserId");

                if (!userId.equalsIgnoreCase("")) {
                    try {
                        // The cast needs the Integer tag set by fillValues. Any failure here is
                        // caught and only logged.
                        showDeleteUPCAlert(userId, (Integer) view.getTag());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return v;
    }

    private void showDeleteUPCAlert(final String userId, final int position) {

        // This local dialog is the confirmation and hides the dialog field, which holds the
        // loader.
        final Dialog dialog = new Dialog(mContext);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_delete_upc);

        TextView text = (TextView) dialog.findViewById(R.id.message_tv);
        text.setText("Do you want to delete the UPC?");

        final Button yes = (Button) dialog.findViewById(R.id.home_yes_BT);
        final Button no = (Button) dialog.findViewById(R.id.home_no_BT);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All swiped rows are closed before the request is sent, so no row is left open
                // while the list may change under it.
                mItemManger.closeAllItems();
                getDeleteUPC(userId, position);
                dialog.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mItemManger.closeAllItems();
            }
        });

        dialog.show();

    }

    private void getDeleteUPC(String userId, final int position) {

        showLoader(mContext);

        // The entry is looked up by the position the row was last bound to.
        final UPCAddedByUserModel model = listUPC.get(position);

        final JSONObject jsonObject = new JSONObject();

        // A JSON error here is only logged, so the request is still sent with whatever keys were
        // added.
        try {
            jsonObject.put("auth_id", userId);
            jsonObject.put("upc_code_id", model.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkRequest request = new NetworkRequest(mContext, jsonObject, Constants.SERVER_HOST + Constants.DELETE_UPC) {
            @Override
            public String resultObserver(String result) {

                // The qualified reference reaches the loader field rather than the confirmation
                // dialog. It is dismissed first, so the loader closes whatever the response holds.
                UPCSwipeAdapter.this.dialog.dismiss();

                String type = "";
                JSONObject json;
                try {

                    json = new JSONObject(result);

                    // A response with no statusCode does nothing beyond closing the loader. The
                    // status is compared as text, so a numeric 200 read through getString still
                    // matches.
                    if (json.has("statusCode")) {
                        type = json.getString("statusCode");

                        if (type.equalsIgnoreCase("200")) {

                            // Removing by the captured object rather than by position deletes the
                            // right entry even if the list shifted after the tap.
                            listUPC.remove(model);
                            notifyDataSetChanged();
                            // Clears the saved flag once the last UPC is gone.
                            if (listUPC.size() <= 0) {
                                mSharedPrefs.setUserAddedUPCStatus(false);
                            }

                        } else {
                            type = json.getString("message");
                            Toast.makeText(mContext, type, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                    Toast.makeText(mContext, "Api Error", Toast.LENGTH_SHORT).show();
                }
                return null;
            }
        };
        request.execute();
    }

    @Override
    public void fillValues(int position, View convertView) {

        // A new holder is created on every bind; the UPC text and the delete button's position
        // are set.
        upcViewHolder = new UPCViewHolder();

        upcViewHolder.ly_main_notification = (LinearLayout) convertView.findViewById(R.id.ly_main_notification);
        upcViewHolder.tv_upc_code = (TextView) convertView.findViewById(R.id.tv_upc_code);
        upcViewHolder.bt_delete = (Button) convertView.findViewById(R.id.bt_delete);
        // The delete click reads this tag. It is reset on each bind because rows are reused for
        // other positions.
        upcViewHolder.bt_delete.setTag(position);

        final UPCAddedByUserModel model = listUPC.get(position);

        upcViewHolder.tv_upc_code.setText(model.getUpc_code());

    }

    /**
     * Dismisses any earlier loader so only one is tracked. From KitKat on it uses the translucent
     * full-screen theme, and before that a plain dialog. It cannot be cancelled, so the user waits
     * for the response.
     */
    private void showLoader(Context mContext) {

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            dialog = new Dialog(mContext);
        } else {
            dialog = new Dialog(mContext, android.R.style.Theme_DeviceDefault_Light_NoActionBar_TranslucentDecor);
        }

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.setContentView(R.layout.dialog_loader);
        dialog.setCancelable(false);
        dialog.show();
    }

    private class UPCViewHolder {
        private LinearLayout ly_main_notification;
        private SwipeLayout swipe;
        private Button bt_delete;
        private TextView tv_upc_code;
    }

}
