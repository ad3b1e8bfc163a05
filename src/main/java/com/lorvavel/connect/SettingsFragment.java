/*
 * Fills the profile form from SharedPrefs each time the view is created, and sends changes through
 * two posts. Save checks that both fields are filled and that the email matches the pattern, then
 * posts auth_id, full_name and email. Tapping the image opens a content picker; onActivityResult
 * reads the chosen file, Base64-encodes it and posts it with auth_id. Both posts go through
 * postProfile. On a 200 reply it writes the returned name, email and image back to SharedPrefs and
 * redraws the image, so the stored and shown values follow the server rather than what was typed.
 */
package com.lorvavel.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.utils.Constants;
import com.utils.NetworkRequest;
import com.utils.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The user's profile: name, email, mobile and image, as stored; saving sends the name and email,
 * and tapping the image picks a new one and sends it.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult and checked again in onActivityResult, so
     * results for other requests are ignored.
     */
    private static final int PICK_IMAGE_REQUEST = 1;

    private Context mContext;
    private SharedPrefs mSharedPrefs;
    private EditText et_full_name, et_email;
    private ImageView iv_profile_image;
    private Button bt_save;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        mContext = getActivity();
        // The keys passed to the getters below ("fname", "email", "mobile", "image", "UserId") are
        // the ones read throughout this screen.
        mSharedPrefs = new SharedPrefs(mContext);

        et_full_name = (EditText) view.findViewById(R.id.et_full_name);
        et_email = (EditText) view.findViewById(R.id.et_email);
        iv_profile_image = (ImageView) view.findViewById(R.id.iv_profile_image);
        bt_save = (Button) view.findViewById(R.id.bt_save);

        et_full_name.setText(mSharedPrefs.getfname("fname"));
        et_email.setText(mSharedPrefs.getemail("email"));
        ((TextView) view.findViewById(R.id.tv_mobile)).setText(mSharedPrefs.getMobile("mobile"));
        showImage(mSharedPrefs.getProfileImage("image"));

        bt_save.setOnClickListener(this);
        iv_profile_image.setOnClickListener(this);
        return view;
    }

    /**
     * An empty or null URL skips Glide, and the layout's own image stays in place.
     */
    private void showImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            Glide.with(this).load(url).crossFade().into(iv_profile_image);
        }
    }

    public void showSnackbar(String msg) {
        Snackbar.make(bt_save, msg, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        // Only the image view and the save button have this fragment as their listener, so any
        // other id is the save button.
        if (v.getId() == R.id.iv_profile_image) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE_REQUEST);
            return;
        }
        String fullName = et_full_name.getText().toString();
        String email = et_email.getText().toString();
        if (TextUtils.isEmpty(fullName) || TextUtils.isEmpty(email)) {
            showSnackbar(getString(R.string.all_fields_required));
        } else if (!((CommonActivity) getActivity()).validateEmail(email)) {
            showSnackbar(getString(R.string.email_not_valid));
        } else {
            JSONObject j = new JSONObject();
            // If a put fails, the request is still sent with whatever fields were put before the
            // failure.
            try {
                j.put("auth_id", mSharedPrefs.getUserId("UserId"));
                j.put("full_name", fullName);
                j.put("email", email);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postProfile(Constants.UPDATE_PROFILE, j);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns without doing anything when the user backs out of the picker (not RESULT_OK) or
        // no content URI came back.
        if (requestCode != PICK_IMAGE_REQUEST || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // try-with-resources closes the picked stream even when reading or the JSON step throws.
        try (InputStream in = mContext.getContentResolver().openInputStream(data.getData())) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the file in 8192-byte chunks until read returns -1. For example, a 20000-byte
            // image takes three reads: 8192, 8192 and 3616.
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            JSONObject j = new JSONObject();
            j.put("auth_id", mSharedPrefs.getUserId("UserId"));
            // NO_WRAP keeps the Base64 text on one line. Its length is four characters for every
            // three bytes, rounded up, so 3000 bytes become 4000 characters.
            j.put("image", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
            postProfile(Constants.UPDATE_PROFILE_IMAGE, j);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both calls answer with the user: its name, email and image are stored and shown.
     */
    private void postProfile(String endpoint, JSONObject body) {
        // Runs off the main thread; resultObserver is then called on the main thread, where
        // touching views and prefs is allowed.
        new NetworkRequest(mContext, body, Constants.SERVER_HOST + endpoint) {
            @Override
            public String resultObserver(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The status code is compared as a string, so it must arrive exactly as "200".
                    if (jsonObject.getString("statusCode").equals("200")) {
                        JSONObject user = jsonObject.getJSONObject("data");
                        // If any of full_name, email or image is missing, getString throws. The
                        // remaining writes and the snackbar are then skipped, while earlier writes
                        // stay stored.
                        mSharedPrefs.setfname(user.getString("full_name"));
                        mSharedPrefs.setemail(user.getString("email"));
                        mSharedPrefs.setProfileImage(user.getString("image"));
                        showImage(user.getString("image"));
                    }
                    // The server's message is shown for both success and error replies.
                    showSnackbar(jsonObject.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // NetworkRequest's onPostExecute ignores the returned value.
                return null;
            }
        }.execute();
    }
}
