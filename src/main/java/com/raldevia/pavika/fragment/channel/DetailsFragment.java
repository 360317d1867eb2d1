/*
 * Shows one channel's details, fetched each time the view is created. onCreateView inflates the
 * layout, binds the six views into fields, then calls fetchChannelDetails, which posts the static
 * channelId with the stored user token and fills those fields from the response's data object. The
 * loading dialog is closed on both success and error, and the views and toasts are only touched
 * while the fragment is still added.
 */
package com.raldevia.pavika.fragment.channel;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.raldevia.pavika.R;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.services.AppRequestQueue;
import com.raldevia.pavika.services.PrefManager;
import com.raldevia.pavika.services.UrlEndPoints;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One channel's details: image, name, organization, followers, message count and description.
 */
public class DetailsFragment extends Fragment {

    /**
     * Set by MessageActivity when its toolbar opens this screen.
     */
    public static String channelId;

    ImageView channelImage;
    TextView channelNameTV, organizationTV, followersTV, messageCountTV, descriptionTV;
    PrefManager prefManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_details, container, false);

        // Back closes the whole host activity, not just this fragment.
        view.findViewById(R.id.backBtn).setOnClickListener(v -> requireActivity().finish());

        prefManager = new PrefManager(requireContext());
        channelImage = view.findViewById(R.id.channelImage);
        channelNameTV = view.findViewById(R.id.channelNameTV);
        organizationTV = view.findViewById(R.id.organizationTV);
        followersTV = view.findViewById(R.id.followersTV);
        messageCountTV = view.findViewById(R.id.messageCountTV);
        descriptionTV = view.findViewById(R.id.descriptionTV);
        // Runs on every onCreateView, so recreating the view sends the request again.
        fetchChannelDetails();

        return view;
    }

    private void fetchChannelDetails() {
        DialogLoading dialogLoading = new DialogLoading(requireContext());
        dialogLoading.show();
        // Being cancelable lets the user close the dialog while the request keeps running; the
        // handlers then skip dismiss because isShowing is false.
        dialogLoading.setDialogCancelable(true);

        RequestQueue requestQueue = AppRequestQueue.get(requireContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlEndPoints.CHANNEL_DETAILS_URL,
                response -> {
                    Log.d("CHANNEL_DETAILS_RESPONSE", response);
                    // The dialog is closed before the detach check so it goes away even when the
                    // fragment has since left its activity.
                    if (dialogLoading.isShowing()) dialogLoading.dismiss();
                    // A detached fragment has no context for toasts or Glide, so everything after
                    // this is skipped.
                    if (!isAdded()) return;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing "success" key throws JSONException, which ends in the
                        // parse-error toast.
                        if (jsonObject.getBoolean("success")) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            channelNameTV.setText(dataObj.getString("name"));
                            // organization_name and description may be absent and then show as
                            // empty text; name, the two counts and image are required, and a
                            // missing one throws after the fields above it are already set.
                            organizationTV.setText(dataObj.optString("organization_name", ""));
                            // The count is read as a string, so a value of 12 shows as "12
                            // followers".
                            followersTV.setText(dataObj.getString("follower_count") + " followers");
                            messageCountTV.setText(dataObj.getString("message_count") + " messages");
                            descriptionTV.setText(dataObj.optString("description", ""));
                            // Glide is tied to this fragment's lifecycle, so the load stops if the
                            // fragment is destroyed.
                            Glide.with(this).load(dataObj.getString("image")).into(channelImage);
                        } else {
                            Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Log.d("PARSE_ERROR", e.toString());
                        Toast.makeText(getContext(), "Parsing error!", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    Log.e("ERROR_RESPONSE", error.toString());
                    if (dialogLoading.isShowing()) dialogLoading.dismiss();
                    if (isAdded()) Toast.makeText(getContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // channelId is read when Volley builds the body, not when the request is queued,
                // so the caller must set it first; String.valueOf turns a null into the text
                // "null".
                params.put("channel_id", String.valueOf(channelId));
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
}
