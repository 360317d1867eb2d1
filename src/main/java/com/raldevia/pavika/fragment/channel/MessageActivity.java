/*
 * Shows one channel's messages and lets a teacher from the channel's organization post text and an
 * image to it. onCreate reads the channel details from the intent, decides whether the compose bar
 * shows, fetches page 1, and sets up a scroll listener that asks for the next page when the user
 * nears the top. fetchMessagesList and that listener share currentPage, isLoading and isLastPage.
 * messageList backs the adapter: index 0 sits at the bottom of the reversed layout, where sent
 * messages go, and each older page is appended at the end, which shows at the top. The image
 * button goes through the permission check to the gallery picker, and the chosen Uri waits in
 * selectedImageUri until sendMessage posts it.
 */
package com.raldevia.pavika.fragment.channel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.FragmentsActivity;
import com.raldevia.pavika.adapter.FragmentsAdapter;
import com.raldevia.pavika.adapter.channel.MessageAdapter;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.model.MessageModel;
import com.raldevia.pavika.services.AppRequestQueue;
import com.raldevia.pavika.services.PrefManager;
import com.raldevia.pavika.services.UrlEndPoints;
import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects CHANNEL_ID and CHANNEL_ORGANIZATION_ID as int extras, and CHANNEL_NAME,
 * CHANNEL_FOLLOWERS and CHANNEL_IMAGE as string extras.
 */
public class MessageActivity extends AppCompatActivity {

    /**
     * How close, in items, the topmost visible row may get to the last loaded message before the
     * next page is requested; with 20 loaded, reaching index 17 triggers it.
     */
    private static final int VISIBLE_THRESHOLD_FOR_OLDER_LOAD = 3;
    private static final String READ_MEDIA_IMAGES_PERMISSION = Manifest.permission.READ_MEDIA_IMAGES;
    private static final String READ_EXTERNAL_STORAGE_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;

    int channelOrganizationId;
    /**
     * isLoading keeps one fetch in flight at a time; isLastPage, once true, stops the scroll
     * listener from asking for more pages for the rest of this screen's life.
     */
    private boolean isLoading = false, isLastPage = false;
    /**
     * 1-based page number last requested. The scroll listener raises it before each older-page
     * fetch and nothing lowers it, so a failed page is not asked for again.
     */
    private int currentPage = 1;
    /**
     * Sent as the limit parameter; whether more pages exist is still decided by the server's
     * total_page.
     */
    private final int PAGE_SIZE = 10;
    private RecyclerView messageRecycler;
    private EditText messageET;
    private ImageView selectedImageView;
    private DialogLoading dialogLoading;
    private ActivityResultLauncher<Intent> imagePickerLauncher;
    private ActivityResultLauncher<String[]> requestPermissionLauncher;
    /**
     * Image for the next message; null means text only. It stays set until a send succeeds.
     */
    private Uri selectedImageUri = null;
    private ImageView channelImage;
    private TextView channelNameTV, followersTV;
    private String channelId;
    private PrefManager prefManager;
    private MessageAdapter adapter;
    /**
     * Backing list shared with the adapter; the reversed layout draws index 0 at the bottom, so
     * older pages are appended at the end.
     */
    private List<MessageModel> messageList;
    private LinearLayoutManager layoutManager;
    private RelativeLayout bottomBar;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        findViewById(R.id.backBtn).setOnClickListener(v -> finish());

        prefManager = new PrefManager(this);
        dialogLoading = new DialogLoading(this);
        messageRecycler = findViewById(R.id.messageRecycler);
        selectedImageView = findViewById(R.id.selectedImageView);
        channelImage = findViewById(R.id.channelImage);
        channelNameTV = findViewById(R.id.channelNameTV);
        messageET = findViewById(R.id.messageET);
        bottomBar = findViewById(R.id.bottomBar);
        followersTV = findViewById(R.id.followersTV);
        messageList = new ArrayList<>();

        // Only an OK result carrying a data Uri replaces the attachment and shows its preview;
        // cancelling keeps any earlier choice.
        imagePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        selectedImageUri = result.getData().getData();
                        if (selectedImageUri != null) {
                            Glide.with(this)
                                    .load(selectedImageUri)
                                    .into(selectedImageView);
                            selectedImageView.setVisibility(View.VISIBLE);
                        }
                    }
                });

        // Opens the gallery only if every requested permission came back granted. An empty result
        // map leaves allGranted true, so that case opens the gallery as well.
        requestPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                permissions -> {
                    boolean allGranted = true;
                    for (Map.Entry<String, Boolean> entry : permissions.entrySet()) {
                        if (!entry.getValue()) {
                            allGranted = false;
                            break;
                        }
                    }
                    if (allGranted) {
                        openGallery();
                    } else {
                        Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                    }
                });

        findViewById(R.id.imageBtn).setOnClickListener(v -> checkAndRequestPermissions());
        // The text is trimmed, so whitespace alone counts as empty unless an image is attached.
        findViewById(R.id.sendBtn).setOnClickListener(v -> {
            String messageText = messageET.getText().toString().trim();
            sendMessage(messageText, selectedImageUri);
        });

        // getIntExtra falls back to 0, so a missing extra gives the string "0", never an empty
        // string.
        channelId = String.valueOf(getIntent().getIntExtra("CHANNEL_ID", 0));
        String CHANNEL_NAME = getIntent().getStringExtra("CHANNEL_NAME");
        String CHANNEL_FOLLOWERS = getIntent().getStringExtra("CHANNEL_FOLLOWERS");
        String CHANNEL_IMAGE = getIntent().getStringExtra("CHANNEL_IMAGE");
        channelNameTV.setText(CHANNEL_NAME);
        followersTV.setText(CHANNEL_FOLLOWERS + " followers");
        assert CHANNEL_IMAGE != null;
        if (!CHANNEL_IMAGE.isEmpty()) Glide.with(this).load(CHANNEL_IMAGE).into(channelImage);
        channelOrganizationId = getIntent().getIntExtra("CHANNEL_ORGANIZATION_ID", 0);
        Log.d("MATCH_ID", channelOrganizationId
                + " " + prefManager.getUserOrganizationId()
                + " " + prefManager.getUserTeacherId()
                + " " + prefManager.getUserOrganizationClassId());

        // The compose bar shows only when the channel belongs to the user's own organization and
        // the user has a non-zero teacher id; every other case hides it.
        if (channelOrganizationId == prefManager.getUserOrganizationId()) {
            Log.d("MATCH_ID_2", channelOrganizationId
                    + " " + prefManager.getUserOrganizationId()
                    + " " + prefManager.getUserTeacherId()
                    + " " + prefManager.getUserOrganizationClassId());

            if (prefManager.getUserTeacherId() != 0) {
                bottomBar.setVisibility(View.VISIBLE);
            } else {
                bottomBar.setVisibility(View.GONE);
            }
        } else {
            bottomBar.setVisibility(View.GONE);
        }

        Log.d("CHANNEL_ID", channelId);
        if (!channelId.isEmpty()) {
            // The fetch callbacks use adapter and layoutManager, which are assigned further down,
            // so this relies on the response being handled after onCreate has finished.
            fetchMessagesList(channelId, currentPage, false);
        } else
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();

        findViewById(R.id.toolbar_click).setOnClickListener(v -> {
            startActivity(new Intent(this, FragmentsActivity.class)
                    .putExtra("fragment", FragmentsAdapter.CHANNEL_DETAILS));
            // The details screen gets the channel id from this static field rather than from the
            // intent; assigning it after startActivity works because the launch happens later, not
            // inside that call.
            DetailsFragment.channelId = channelId;
        });

        // RecyclerView Setup
        layoutManager = new LinearLayoutManager(this);
        // Reverse layout with stack-from-end puts index 0 at the bottom and keeps a short list
        // against the bottom edge, as in a chat.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        messageRecycler.setLayoutManager(layoutManager);
        adapter = new MessageAdapter(this, messageList);
        messageRecycler.setAdapter(adapter);
        messageRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Check if scrolled up and near the top to trigger loading older messages
                if (dy < 0 && !isLoading && !isLastPage) {
                    int totalItemCount = layoutManager.getItemCount();
                    // In the reversed layout, the last visible position is the topmost row on
                    // screen. Example: with 10 loaded and a threshold of 3, showing index 7 asks
                    // for page 2.
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                    if (totalItemCount > 0 && lastVisibleItemPosition >= totalItemCount - VISIBLE_THRESHOLD_FOR_OLDER_LOAD) {
                        currentPage++;
                        Log.d("PAGINATION_SCROLL", "Loading older messages, page: " + currentPage);
                        fetchMessagesList(channelId, currentPage, true);
                    }
                }
            }
        });
    }

    /**
     * Posts one page request. isLoadMore false is the first load: it shows the dialog and replaces
     * the whole list. True appends an older page. Returns at once if a request is already in
     * flight, and both callbacks clear isLoading.
     */
    private void fetchMessagesList(String channelId, int page, boolean isLoadMore) {
        if (isLoading) return;
        isLoading = true;

        // The blocking dialog appears only for the first load; later pages load silently while the
        // user scrolls.
        if (dialogLoading != null && !isLoadMore) {
            dialogLoading.show();
            dialogLoading.setDialogCancelable(true);
        }

        RequestQueue requestQueue = AppRequestQueue.get(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlEndPoints.CHANNEL_MESSAGE_URL,
                response -> {
                    Log.d("PAGINATION_RESPONSE", "Page " + page + ": " + response);
                    // Cleared before parsing, so a malformed reply does not block later pages.
                    isLoading = false;

                    if (dialogLoading != null && dialogLoading.isShowing()) dialogLoading.dismiss();

                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.getBoolean("success")) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            int totalPages = dataObj.getInt("total_page");
                            int currentPageResponse = dataObj.getInt("page");
                            // Check if it's the last page
                            isLastPage = currentPageResponse >= totalPages;

                            JSONArray messagesArray = dataObj.getJSONArray("messages");

                            // Check if it's an empty page during pagination
                            if (messagesArray.length() == 0 && isLoadMore) {
                                isLastPage = true;
                                return;
                            }

                            List<MessageModel> newMessages = new ArrayList<>();
                            for (int i = 0; i < messagesArray.length(); i++) {
                                JSONObject msgObj = messagesArray.getJSONObject(i);

                                // The second argument is the channel's organization id as text.
                                // getInt and getString throw on a missing key, which sends the
                                // whole page to the catch below; an absent image key gives null.
                                MessageModel model = new MessageModel(
                                        msgObj.getInt("id"),
                                        channelOrganizationId + "",
                                        msgObj.optString("message", ""),
                                        msgObj.optString("image", null),
                                        msgObj.getString("timestamp"),
                                        msgObj.getString("sender") // Sender data included
                                );
                                newMessages.add(model);
                            }


                            if (isLoadMore) {
                                // A message sent since the first page moves every page down by
                                // one, so an older page can bring one already shown: skip it.
                                for (MessageModel shown : messageList) newMessages.removeIf(m -> m.getId() == shown.getId());
                                // Old messages add to top of list
                                int sizeBefore = messageList.size();
                                // Appended at the end, which the reversed layout draws above the
                                // rows already shown; notifying only the inserted range leaves the
                                // existing rows alone.
                                messageList.addAll(newMessages);
                                adapter.notifyItemRangeInserted(sizeBefore, newMessages.size());
                                Log.d("PAGINATION", "Added " + newMessages.size() + " older messages to top.");

                            } else {
                                // Initial load, show latest messages at the bottom
                                messageList.clear();
                                messageList.addAll(newMessages);
                                // A full refresh, because the list was replaced as a whole.
                                adapter.notifyDataSetChanged();

                                // Scroll to the bottom (showing new messages)
                                if (!messageList.isEmpty()) {
                                    // Posted so it runs after the new data is laid out; position 0
                                    // with offset 0 is the bottom edge.
                                    messageRecycler.post(() -> layoutManager.scrollToPositionWithOffset(0, 0));
                                }
                                Log.d("PAGINATION", "Initial load, " + newMessages.size() + " messages. Scrolled to bottom.");
                            }

                        } else {
                            // A success of false on the first load leaves the list as it was;
                            // while paging, it ends paging.
                            if (isLoadMore) {
                                isLastPage = true;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("JSON_ERROR", "Error: " + e.getMessage());
                        // A bad older page stops paging, so the next scroll does not request it
                        // again.
                        if (isLoadMore) isLastPage = true;
                    }
                },
                error -> {
                    Log.e("ERROR_RESPONSE", error.toString());
                    isLoading = false;
                    if (dialogLoading != null && dialogLoading.isShowing()) dialogLoading.dismiss();
                    // The same holds for a network failure while paging; a failed first load does
                    // not set isLastPage.
                    if (isLoadMore) isLastPage = true;
                    Toast.makeText(this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sent form-encoded: channel_id, the 1-based page, and a limit of PAGE_SIZE.
                params.put("channel_id", channelId);
                params.put("page", String.valueOf(page));
                params.put("limit", String.valueOf(PAGE_SIZE));
                Log.d("API_PARAMS", "Channel: " + channelId + ", Page: " + page);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The token is read from PrefManager each time Volley asks for the headers, not
                // when the request object is built.
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // 15-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }

    /**
     * Needs either non-empty text or an image. Posts both to channel/send-message as a multipart
     * body; the message the server stored comes back and is added at index 0, the bottom of the
     * reversed list.
     */
    private void sendMessage(String messageText, Uri imageUri) {
        if (messageText.isEmpty() && imageUri == null) {
            Toast.makeText(this, "Cannot send empty message", Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(this, "Sending message...", Toast.LENGTH_SHORT).show();

        // The whole image is read into memory before the request is queued, so getBody only copies
        // these bytes. A read failure cancels the send with a toast and leaves the attachment
        // selected.
        ByteArrayOutputStream imageBytes = new ByteArrayOutputStream();
        if (imageUri != null) {
            try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop; each chunk is at
                // most 8192 bytes.
                for (int n; (n = in.read(buffer)) > 0; ) imageBytes.write(buffer, 0, n);
            } catch (IOException e) {
                Toast.makeText(this, "Cannot read the image", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // MIME type reported by the ContentResolver; getBody falls back to image/jpeg when this is
        // null.
        String imageType = imageUri == null ? null : getContentResolver().getType(imageUri);
        // A time-based boundary shared by getBodyContentType and getBody; the two must match, or
        // the server cannot split the parts.
        String boundary = "PavikaBoundary" + System.currentTimeMillis();

        RequestQueue requestQueue = AppRequestQueue.get(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlEndPoints.CHANNEL_SEND_MESSAGE_URL,
                response -> {
                    Log.d("SEND_MESSAGE_RESPONSE", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A rejected send shows the server's message and keeps the typed text and
                        // image for another try.
                        if (!jsonObject.getBoolean("success")) {
                            Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        JSONObject msgObj = jsonObject.getJSONObject("data");
                        MessageModel sentMessage = new MessageModel(
                                msgObj.getInt("id"),
                                channelOrganizationId + "",
                                msgObj.optString("message", ""),
                                msgObj.optString("image", null),
                                msgObj.getString("timestamp"),
                                msgObj.getString("sender")
                        );

                        // Index 0 is the bottom row of the reversed list, where the newest message
                        // belongs.
                        messageList.add(0, sentMessage);
                        adapter.notifyItemInserted(0);
                        // Jumps to the new message when the bottommost fully visible row is past
                        // index 2, meaning the user has scrolled up. With row 5 at the bottom edge
                        // it scrolls; with row 1 it does not. A list that was empty also scrolls.
                        if (layoutManager.findFirstCompletelyVisibleItemPosition() > 2 || messageList.size() == 1)
                            messageRecycler.post(() -> layoutManager.scrollToPositionWithOffset(0, 0));

                        // The input and attachment are cleared only after the server confirms the
                        // message.
                        messageET.setText("");
                        selectedImageUri = null;
                        selectedImageView.setVisibility(View.GONE);
                        Glide.with(this).clear(selectedImageView);
                    } catch (JSONException e) {
                        Log.e("JSON_ERROR", "Error: " + e.getMessage());
                        Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    Log.e("ERROR_RESPONSE", error.toString());
                    Toast.makeText(this, "Network error. Please try again.", Toast.LENGTH_LONG).show();
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // No Content-Type here: getBodyContentType gives the multipart one with its boundary.
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "multipart/form-data; boundary=" + boundary;
            }

            @Override
            public byte[] getBody() {
                // Fields channel_id and message, then the picked image as the file field "image".
                String part = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"";
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // The message field is always written, empty when only an image is sent; both
                // fields are encoded as UTF-8.
                byte[] fields = (part + "channel_id\"\r\n\r\n" + channelId + "\r\n"
                        + part + "message\"\r\n\r\n" + messageText + "\r\n").getBytes(StandardCharsets.UTF_8);
                body.write(fields, 0, fields.length);
                if (imageUri != null) {
                    // The file name is the Uri's last path segment, and the part's Content-Type is
                    // the resolved MIME type.
                    byte[] head = (part + "image\"; filename=\"" + imageUri.getLastPathSegment() + "\"\r\nContent-Type: "
                            + (imageType != null ? imageType : "image/jpeg") + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                    body.write(head, 0, head.length);
                    body.write(imageBytes.toByteArray(), 0, imageBytes.size());
                    // CRLF ending the image bytes before the closing delimiter.
                    body.write('\r');
                    body.write('\n');
                }
                // The closing delimiter is the boundary followed by two dashes.
                byte[] end = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
                body.write(end, 0, end.length);
                return body.toByteArray();
            }
        };
        requestQueue.add(stringRequest);
    }

    // --- Image Picker and Permission Methods ---

    private void openGallery() {
        // ACTION_PICK limited to images; the chosen Uri comes back through imagePickerLauncher.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        imagePickerLauncher.launch(intent);
    }

    private void checkAndRequestPermissions() {
        String[] permissionsToRequest;
        // API 33 and later read pictures through READ_MEDIA_IMAGES; older versions need
        // READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionsToRequest = new String[]{READ_MEDIA_IMAGES_PERMISSION};
        } else {
            permissionsToRequest = new String[]{READ_EXTERNAL_STORAGE_PERMISSION};
        }

        boolean allPermissionsGranted = true;
        for (String permission : permissionsToRequest) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                allPermissionsGranted = false;
                break;
            }
        }

        // If the permission is already held, the gallery opens directly; otherwise the result
        // callback set up in onCreate decides.
        if (allPermissionsGranted) {
            openGallery();
        } else {
            requestPermissionLauncher.launch(permissionsToRequest);
        }
    }
}
