package com.raldevia.pavika.fragment.channel;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.adapter.channel.ChannelAdapter;
import com.raldevia.pavika.adapter.channel.ChannelFollowAdapter;
import com.raldevia.pavika.adapter.channel.ChannelRandomAdapter;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.model.ChannelModel;
import com.raldevia.pavika.services.AppRequestQueue;
import com.raldevia.pavika.services.PrefManager;
import com.raldevia.pavika.services.UrlEndPoints;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Channel tab: the channels the user follows with their last message, other channels to
 * discover, and a search by name whose results carry the Follow/Unfollow button.
 */
public class ChannelFragment extends Fragment {

    RecyclerView myChannelRecycler, randomChannelRecycler, searchChannelRecycler;
    EditText searchET;
    PrefManager prefManager;
    DialogLoading dialogLoading;
    // Requests still running; the loading dialog closes when the last one answers.
    int pendingRequests = 0;

    interface OnChannels {
        void show(List<ChannelModel> channels);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel, container, false);

        prefManager = new PrefManager(requireContext());
        dialogLoading = new DialogLoading(requireContext());
        searchET = view.findViewById(R.id.searchET);
        myChannelRecycler = view.findViewById(R.id.myChannelRecycler);
        randomChannelRecycler = view.findViewById(R.id.randomChannelRecycler);
        searchChannelRecycler = view.findViewById(R.id.searchChannelRecycler);
        myChannelRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        randomChannelRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        searchChannelRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        view.findViewById(R.id.searchBtn).setOnClickListener(v -> searchChannels());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every return to the tab, so a follow or a message sent elsewhere shows here.
        loadChannels();
    }

    /**
     * Fetches the followed and the other channels again, and the search results when there is a
     * search. A follow or unfollow in the results calls this, so every list shows the change.
     */
    private void loadChannels() {
        if (getView() == null) return;
        fetchChannels(UrlEndPoints.CHANNEL_URL, new HashMap<>(),
                channels -> myChannelRecycler.setAdapter(new ChannelAdapter(getContext(), channels)));
        fetchChannels(UrlEndPoints.CHANNEL_RANDOM_URL, new HashMap<>(),
                channels -> randomChannelRecycler.setAdapter(new ChannelRandomAdapter(getContext(), channels)));
        searchChannels();
    }

    /**
     * An empty search hides the results; any other text is looked up by name.
     */
    private void searchChannels() {
        String search = searchET.getText().toString().trim();
        View searchTitle = requireView().findViewById(R.id.searchTitleTV);
        if (search.isEmpty()) {
            searchTitle.setVisibility(View.GONE);
            searchChannelRecycler.setVisibility(View.GONE);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("search", search);
        fetchChannels(UrlEndPoints.CHANNEL_SEARCH_URL, params, channels -> {
            searchChannelRecycler.setAdapter(new ChannelFollowAdapter(getContext(), channels, this::loadChannels));
            searchTitle.setVisibility(View.VISIBLE);
            searchChannelRecycler.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Posts the params to one of the channel list endpoints and hands the parsed data.channels to
     * onChannels. Answers that arrive after the tab is gone are dropped.
     */
    private void fetchChannels(String url, Map<String, String> params, OnChannels onChannels) {
        pendingRequests++;
        dialogLoading.show();
        dialogLoading.setDialogCancelable(true);

        RequestQueue requestQueue = AppRequestQueue.get(requireContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    Log.d("CHANNEL_RESPONSE", response);
                    requestDone();
                    if (!isAdded()) return;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getBoolean("success")) {
                            JSONArray channelArray = jsonObject.getJSONObject("data").getJSONArray("channels");
                            List<ChannelModel> channels = new ArrayList<>();
                            for (int i = 0; i < channelArray.length(); i++) {
                                JSONObject channelObj = channelArray.getJSONObject(i);
                                // last_message and last_message_date are null for a channel with
                                // no messages; getString turns them into the text "null".
                                channels.add(new ChannelModel(
                                        channelObj.getInt("id"),
                                        channelObj.getString("name"),
                                        channelObj.getInt("organization_id"),
                                        channelObj.getString("last_message"),
                                        channelObj.getString("last_message_date"),
                                        channelObj.getString("message_count"),
                                        channelObj.getString("image"),
                                        channelObj.getString("is_follow"),
                                        channelObj.getString("follower_count")));
                            }
                            onChannels.show(channels);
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
                    requestDone();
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
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void requestDone() {
        pendingRequests--;
        if (pendingRequests == 0 && dialogLoading.isShowing()) dialogLoading.dismiss();
    }
}
