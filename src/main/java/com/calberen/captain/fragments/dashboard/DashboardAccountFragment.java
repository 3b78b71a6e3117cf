/*
 * Shows the signed-in user's profile, read from the shared AppGlobalConstant.CURRENT_USER, and
 * routes profile changes. onCreateView binds the views and click handlers and fills them through
 * loadAccountDetail, which onResume calls again. Tapping the camera icon opens the image picker.
 * Its result reaches onActivityResult, which turns the picked image into a file path and uploads
 * it with callImageUpdaeApi. A successful upload, like a successful callEditProfileApi post,
 * writes the new values into CURRENT_USER, saves them through AppSharedPreferences and refreshes
 * the views. Each network call shows its own ProgressDialog until one of its listeners runs.
 */
package com.calberen.captain.fragments.dashboard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.android.volley.request.StringRequest;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.calberen.captain.R;
import com.calberen.captain.activities.auth.profile.EmailUpdateActivity;
import com.calberen.captain.activities.auth.profile.NameUpdateActivity;
import com.calberen.captain.activities.auth.profile.PasswordUpdateActivity;
import com.calberen.captain.activities.auth.profile.PhoneUpdateActivity;
import com.calberen.captain.activities.util.SinglePhotoPreviewActivity;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.AppSharedPreferences;
import com.calberen.captain.app.MyApplication;
import com.calberen.captain.utils.Helper;
import com.calberen.captain.utils.PathUtil;
import com.calberen.captain.utils.Tools;
import com.squareup.picasso.Picasso;

import java.net.URISyntaxException;
import java.util.HashMap;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardAccountFragment extends Fragment implements View.OnClickListener {

    /**
     * The views are bound in onCreateView, so they are null before it runs. loadAccountDetail
     * depends on them being bound.
     */
    ImageView profileImageView,uploadImageView;
    TextView fullNameTextView, emailTextView, phoneTextView, editFullNameTextView,
            editEmailTextView, editPhoneTextView, changePassword, signout;
    View phoneUnderLine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_account_dashboard, container, false);

        Tools.setViewPagerDirection(view);

        changePassword = view.findViewById(R.id.change_password_account);
        signout = view.findViewById(R.id.sign_out_account);
        profileImageView = view.findViewById(R.id.profile_pic_account);
        uploadImageView = view.findViewById(R.id.camera_icon_account);
        fullNameTextView = view.findViewById(R.id.ful_name_account);
        emailTextView = view.findViewById(R.id.email_account);
        phoneTextView = view.findViewById(R.id.phone_account);
        editFullNameTextView = view.findViewById(R.id.edit_ful_name_account);
        editEmailTextView = view.findViewById(R.id.edit_email_account);
        editPhoneTextView = view.findViewById(R.id.edit_phone_account);

        changePassword.setOnClickListener(this);
        signout.setOnClickListener(this);
        editPhoneTextView.setOnClickListener(this);
        editFullNameTextView.setOnClickListener(this);
        editEmailTextView.setOnClickListener(this);

        // Fills the views once before the fragment is shown. onResume fills them again whenever
        // the fragment returns to the front.
        loadAccountDetail();

        uploadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Single selection in folder mode, with the camera offered. The picker is started
                // from the hosting activity, and onActivityResult here only acts on results that
                // ImagePicker.shouldHandle accepts.
                ImagePicker.create(getActivity())
                        .folderMode(true)
                        .single()
                        .toolbarFolderTitle(getResources().getString(R.string.title_folder))
                        .toolbarImageTitle(getResources().getString(R.string.title_select_image))
                        .toolbarArrowColor(getResources().getColor(R.color.colorPrimary))
                        .showCamera(true)
                        .enableLog(false)
                        .start();

            }
        });

        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview opens only for a usable URL: not null, not the literal text "null"
                // in any case, and not empty. The null test must come first, or equalsIgnoreCase
                // would throw.
                if (AppGlobalConstant.CURRENT_USER.getImage()  != null && !AppGlobalConstant.CURRENT_USER.getImage().equalsIgnoreCase("null") && !TextUtils.isEmpty(AppGlobalConstant.CURRENT_USER.getImage()) ) {
                    String url = AppGlobalConstant.CURRENT_USER.getImage();
                    Intent intent = new Intent(getActivity(), SinglePhotoPreviewActivity.class);
                    // The preview activity receives the image URL under the extra key "url".
                    intent.putExtra("url", url);
                    startActivity(intent);
                }

            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onClick(View view) {

        Intent intent = null;
        // One listener serves all five views and dispatches on the view id. Each edit runs in its
        // own activity, and onResume reloads the views when the user comes back here.
        switch (view.getId()) {
            case R.id.change_password_account:
                intent = new Intent(getActivity(), PasswordUpdateActivity.class);
                startActivity(intent);
                break;
            case R.id.edit_ful_name_account:
                intent = new Intent(getActivity(), NameUpdateActivity.class);
                startActivity(intent);
                break;
            case R.id.edit_email_account:
                intent = new Intent(getActivity(), EmailUpdateActivity.class);
                startActivity(intent);
                break;
            case R.id.edit_phone_account:
                intent = new Intent(getActivity(), PhoneUpdateActivity.class);
                startActivity(intent);
                break;
            case R.id.sign_out_account:
                // Sign-out is left entirely to Helper.logout, which is given the hosting activity.
                Helper.logout(getActivity());
                break;
        }

    }

    /**
     * A field is written only when its value is present, not empty and not the text "null".
     * Otherwise the view keeps its previous text, except the name, which starts from empty.
     */
    public void loadAccountDetail() {

        // With no current user, nothing is written and the views keep their layout defaults.
        if (AppGlobalConstant.CURRENT_USER != null) {
            if (AppGlobalConstant.CURRENT_USER.getFirst_name() != null && !AppGlobalConstant.CURRENT_USER.getFirst_name().equalsIgnoreCase("null") && !TextUtils.isEmpty(AppGlobalConstant.CURRENT_USER.getFirst_name()) ) {
                fullNameTextView.setText(AppGlobalConstant.CURRENT_USER.getFirst_name());
            } else {
                fullNameTextView.setText("");
            }
            if (AppGlobalConstant.CURRENT_USER.getLast_name() != null && !AppGlobalConstant.CURRENT_USER.getLast_name().equalsIgnoreCase("null") && !TextUtils.isEmpty(AppGlobalConstant.CURRENT_USER.getLast_name()) ) {
                // The last name is appended after a space to the text already in the view. For
                // example, first "A" and last "B" give "A B". The first-name line sets or clears
                // the view first, so repeated calls do not stack names.
                fullNameTextView.setText((fullNameTextView.getText().toString() + " " + AppGlobalConstant.CURRENT_USER.getLast_name()).trim());
            }
            if (AppGlobalConstant.CURRENT_USER.getEmail() != null && !AppGlobalConstant.CURRENT_USER.getEmail().equalsIgnoreCase("null") && !TextUtils.isEmpty(AppGlobalConstant.CURRENT_USER.getEmail())  ) {
                emailTextView.setText(AppGlobalConstant.CURRENT_USER.getEmail());
            }
            if (AppGlobalConstant.CURRENT_USER.getPhone() != null && !AppGlobalConstant.CURRENT_USER.getPhone().equalsIgnoreCase("null") &&  !TextUtils.isEmpty(AppGlobalConstant.CURRENT_USER.getPhone())   ) {
                phoneTextView.setText(AppGlobalConstant.CURRENT_USER.getPhone());
            }
            // Picasso loads the image asynchronously, shows the placeholder while loading and
            // crops the result to a circle. With no usable URL, the view keeps whatever image it
            // already had.
            if (AppGlobalConstant.CURRENT_USER.getImage() != null && !AppGlobalConstant.CURRENT_USER.getImage().equalsIgnoreCase("null") && !TextUtils.isEmpty(AppGlobalConstant.CURRENT_USER.getImage()) ) {
                String img_url = AppGlobalConstant.CURRENT_USER.getImage();

                Picasso.get().load(img_url)
                        .transform(new CropCircleTransformation())
                        .placeholder(R.drawable.profileimage)
                        .into(profileImageView);
            }
        }

    }

    /**
     * Sends the edited name, email and phone as a form POST, but only when
     * Helper.isNetworkAvailable allows it. The server must confirm with a non-empty data.message.
     * Only then are CURRENT_USER, the stored preferences and the views updated, using the same
     * values that were sent.
     */
    private void callEditProfileApi(final Context context, String phone, final String first_name, final String last_name, final String email, final String rider_id) {
        if (Helper.isNetworkAvailable(context, true)) {

            // Each call creates its own dialog, which both listeners capture. That lets them hide
            // the right dialog even if two requests overlap.
            final ProgressDialog m_ProgressDialog = new ProgressDialog(context, R.style.progress_bar_style);
            m_ProgressDialog.setCancelable(false);

            m_ProgressDialog.show();

            String url = AppGlobalConstant.EDIT_PROFILE_API_URL;

            StringRequest myReq = new StringRequest(Request.Method.POST,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(final String response){
                            // data stays null when the body is not JSON or has no "data" object.
                            // In that case nothing is updated, but the dialog is still hidden
                            // below.
                            JSONObject data = null;
                            try {
                                JSONObject obj = new JSONObject(response);
                                data = obj.getJSONObject("data");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if(data != null) {
                                try {
                                    // getString throws when "message" is missing. The catch below
                                    // then skips the update, so a missing message counts as
                                    // failure, the same as an empty one.
                                    String message = data.getString("message");

                                    if ( message.length() > 0) {

                                        AppGlobalConstant.CURRENT_USER.setFirst_name(first_name);
                                        AppGlobalConstant.CURRENT_USER.setLast_name(last_name);
                                        AppGlobalConstant.CURRENT_USER.setEmail(email);
                                        AppGlobalConstant.CURRENT_USER.setPhone(phone);

                                        // Saved right after the in-memory update, so the stored
                                        // copy and CURRENT_USER hold the same values.
                                        AppSharedPreferences.getInstance(context).storeUserDetails(AppGlobalConstant.CURRENT_USER);


                                        loadAccountDetail();

                                        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                                        // Restyles the default toast view, which this code expects
                                        // to be a ViewGroup whose first child is the message
                                        // TextView.
                                        ViewGroup group = (ViewGroup) toast.getView();
                                        Drawable drawable = context.getResources().getDrawable(R.drawable.toast_bg);
                                        group.setBackground(drawable);
                                        // setPadding takes pixels, while setTextSize below takes
                                        // scaled pixels. So 16 here and 16 there are different
                                        // units.
                                        group.setPadding(16, 8, 16, 8);
                                        TextView textView = (TextView) group.getChildAt(0);
                                        textView.setTextSize(16);
                                        textView.setGravity(Gravity.CENTER);
                                        textView.setCompoundDrawablePadding(9);
                                        // Puts the verified icon to the left of the text, with 9
                                        // pixels between them.
                                        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_verified, 0, 0, 0);
                                        toast.show();


                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Reached on every success path, including failed parsing and an empty
                            // message.
                            m_ProgressDialog.hide();
                        }

                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error){

                            // Errors are read as {"error":[{"message":...}]}, and each message
                            // gets its own short toast. With no response body, as on a timeout or
                            // lost connection, only the dialog is hidden.
                            NetworkResponse networkResponse = error.networkResponse;
                            if (networkResponse != null && networkResponse.data != null) {
                                String jsonError = new String(networkResponse.data);
                                try {

                                    JSONObject errorObject = new JSONObject(jsonError);
                                    JSONArray errorArray = errorObject.getJSONArray("error");

                                    for (int i = 0; i < errorArray.length(); i++) {
                                        JSONObject errorItem = errorArray.optJSONObject(i);

                                        String message = errorItem.optString("message");

                                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            m_ProgressDialog.hide();
                        }
                    }) {

                @Override
                protected HashMap<String, String> getParams() {
                    // Volley sends these pairs as the form body of the POST. city_id and
                    // country_code are read from the globals at the moment the body is built, not
                    // when the method was called.
                    HashMap<String, String> MyData = new HashMap<String, String>();
                    MyData.put("phone", phone);
                    MyData.put("first_name", first_name);
                    MyData.put("last_name", last_name);
                    MyData.put("email", email);
                    MyData.put("rider_id", rider_id);
                    MyData.put("language_id", Helper.getLanguageId());
                    MyData.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
                    MyData.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));
                    return MyData;
                }
            };

            // Keeps Volley from storing the response, so each request goes to the server.
            myReq.setShouldCache(false);

            MyApplication.getInstance(context).getRequestQueue().add(myReq);
        }
    }

    /**
     * Uploads the file at imagePath as a multipart POST, together with the rider and locale
     * fields. No network check is made here, unlike callEditProfileApi.
     */
    private void callImageUpdaeApi(final Activity context, String imagePath, String rider_id)
    {
        final ProgressDialog m_ProgressDialog = new ProgressDialog(context, R.style.progress_bar_style);
        m_ProgressDialog.setCancelable(false);

        m_ProgressDialog.show();
        SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST, AppGlobalConstant.UPLOAD_PROFILE_IMAGE_API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Image Response", response);
                        JSONObject data = null;
                        try {
                            data = new JSONObject(response).getJSONObject("data");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(data != null) {
                            String message = data.optString("message");

                            // optString returns an empty string for a missing key. In that case
                            // the user is not changed and the message is not shown, though the
                            // dialog is still hidden.
                            String image = data.optString("image");
                            if ( image.length() > 0) {

                                AppGlobalConstant.CURRENT_USER.setImage(image);

                                AppSharedPreferences.getInstance(context).storeUserDetails(AppGlobalConstant.CURRENT_USER);
                                // Reloads the views, so Picasso fetches the new image URL into the
                                // profile picture.
                                loadAccountDetail();

                                Helper.successMessageDisplay(context, message);

                            }
                        }

                        m_ProgressDialog.hide();

                    } // Listener

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    // The error body is handled as in callEditProfileApi, but each message goes to
                    // Helper.errorMessageDisplay instead of a toast.
                    String jsonError = new String(networkResponse.data);
                    try {

                        JSONObject errorObject = new JSONObject(jsonError);
                        JSONArray errorArray = errorObject.getJSONArray("error");

                        for (int i = 0; i < errorArray.length(); i++) {
                            JSONObject errorItem = errorArray.optJSONObject(i);

                            String message = errorItem.optString("message");

                            Helper.errorMessageDisplay(context, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                m_ProgressDialog.hide();
            }
        }
        );

        //adding an image to request
        smr.addFile("image", imagePath);
        // Sends the same rider, language, city and country fields as the profile edit, as
        // multipart string parts.
        smr.addStringParam("rider_id", rider_id);
        smr.addStringParam("language_id", Helper.getLanguageId());
        smr.addStringParam("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
        smr.addStringParam("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));

        smr.setFixedStreamingMode(true);
        MyApplication.getInstance(context).getRequestQueue().add(smr);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads CURRENT_USER, so any change made to it while another screen was in front
        // appears here.
        loadAccountDetail();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With single() selection, the first image is the only one picked.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            // Get the first picked image
            Image image = ImagePicker.getFirstImageOrNull(data);

            String link = "file://" + image.getPath();
            Uri uri = Uri.parse(link);

            String path = null;
            try {
                path = PathUtil.getPath(getActivity(), uri);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            // The upload runs only when PathUtil returned a path. A URISyntaxException also leaves
            // path null, and that case is only logged.
            if(path != null) {
                callImageUpdaeApi(getActivity(), path, String.valueOf(AppGlobalConstant.CURRENT_USER.getId()));
            } else {
                Log.d("image", "null");
            }
        }

        // Runs for every result, whether or not the picker handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }


}
