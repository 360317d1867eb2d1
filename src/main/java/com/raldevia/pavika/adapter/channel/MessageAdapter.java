/*
 * Renders each MessageModel into item_message. For a teacher of the message's organization, it
 * also wires Edit and Delete buttons that post to the server and then update the shared list in
 * place. onBindViewHolder parses the sender, hides the empty text or image part and decides
 * whether the buttons show. Both the edit dialog and the delete confirmation pass their work to
 * sendMessageRequest. That method removes or rewrites an entry in the list the adapter was given,
 * so the owner's list changes too.
 */
package com.raldevia.pavika.adapter.channel;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.raldevia.pavika.R;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.model.MessageModel;
import com.raldevia.pavika.services.AppRequestQueue;
import com.raldevia.pavika.services.PrefManager;
import com.raldevia.pavika.services.UrlEndPoints;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds channel messages: sender, text, optional image and time. Teachers of the channel's
 * organization, the same people who see the compose bar, also get Edit and Delete on each message.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    Context context;
    List<MessageModel> messageModelList;
    /**
     * Supplies the teacher and organization ids checked on each bind and the token sent with each
     * request.
     */
    PrefManager prefManager;

    public MessageAdapter(Context context, List<MessageModel> messageModelList) {
        this.context = context;
        this.messageModelList = messageModelList;
        this.prefManager = new PrefManager(context);
    }

    @NonNull
    @Override
    public MessageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageAdapter.ViewHolder holder, int position) {

        MessageModel messageModel = messageModelList.get(position);

        // The sender is the JSON text of {id, name}; it is "null" when the server sent none.
        String senderName = "";
        try {
            // Skipping the text "null" keeps JSONObject from throwing on a value that is not an
            // object; any other parse failure is logged and leaves the sender blank.
            if (messageModel.getSender() != null && !messageModel.getSender().equals("null")) {
                senderName = new JSONObject(messageModel.getSender()).optString("name", "");
            }
        } catch (JSONException e) {
            Log.d("PARSE_ERROR", e.toString());
        }
        holder.senderTV.setText(senderName);

        holder.messageTV.setText(messageModel.getMessage());
        // Hides the text view for image-only messages, so the row does not keep an empty text
        // line.
        holder.messageTV.setVisibility(messageModel.getMessage().isEmpty() ? View.GONE : View.VISIBLE);
        holder.timeTV.setText(messageModel.getMessageTime());

        // A message without a picture has the image null or the text "null".
        String image = messageModel.getMessageImage();
        if (image != null && !image.isEmpty() && !image.equals("null")) {
            holder.messageImage.setVisibility(View.VISIBLE);
            Glide.with(context).load(image).into(holder.messageImage);
        } else {
            holder.messageImage.setVisibility(View.GONE);
            // On a recycled holder this cancels a load still running for the previous row, so its
            // picture cannot land in this text-only row.
            Glide.with(context).clear(holder.messageImage);
        }

        // A teacher id of 0 means the user is not a teacher. The stored organization id is an int
        // while the model holds text, so the int is turned into a string first; for example 42
        // matches "42" but not "042".
        boolean canManage = prefManager.getUserTeacherId() != 0
                && String.valueOf(prefManager.getUserOrganizationId()).equals(messageModel.getOrganizationId());
        holder.editBtn.setVisibility(canManage ? View.VISIBLE : View.GONE);
        holder.deleteBtn.setVisibility(canManage ? View.VISIBLE : View.GONE);
        // Both listeners are set on every bind, whether or not the buttons show, so a recycled
        // holder never acts on a previous row's message.
        holder.editBtn.setOnClickListener(v -> showEditDialog(messageModel));
        holder.deleteBtn.setOnClickListener(v -> new MaterialAlertDialogBuilder(context)
                .setTitle("Delete Message")
                .setMessage("You really want to delete this message?")
                .setPositiveButton("Delete", (dialog, which) -> {
                    // A null newText selects the delete branch in sendMessageRequest, which then
                    // sends only message_id.
                    sendMessageRequest(UrlEndPoints.MESSAGE_DELETE_URL, messageModel, null);
                    dialog.dismiss();
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .show());
    }

    @Override
    public int getItemCount() {
        return messageModelList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView senderTV, messageTV, timeTV;
        ImageView messageImage;
        View editBtn, deleteBtn;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            senderTV = itemView.findViewById(R.id.senderTV);
            messageTV = itemView.findViewById(R.id.messageTV);
            timeTV = itemView.findViewById(R.id.timeTV);
            messageImage = itemView.findViewById(R.id.messageImage);
            editBtn = itemView.findViewById(R.id.editBtn);
            deleteBtn = itemView.findViewById(R.id.deleteBtn);
        }
    }

    private void showEditDialog(MessageModel messageModel) {
        EditText messageET = new EditText(context);
        // Prefilled with the current text, so saving without typing posts the same message again.
        messageET.setText(messageModel.getMessage());
        new MaterialAlertDialogBuilder(context)
                .setTitle("Edit Message")
                .setView(messageET)
                .setPositiveButton("Save", (dialog, which) -> {
                    // The trimmed text is what gets posted and, after success, what setMessage
                    // stores in the row.
                    sendMessageRequest(UrlEndPoints.MESSAGE_UPDATE_URL, messageModel, messageET.getText().toString().trim());
                    dialog.dismiss();
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Posts message_id to channel/edit-message with the new text, or to channel/delete-message
     * when newText is null. The row changes only after the server agrees; a refusal shows the
     * server's message.
     */
    private void sendMessageRequest(String url, MessageModel messageModel, String newText) {
        DialogLoading dialogLoading = new DialogLoading(context);
        dialogLoading.show();
        // Cancelling only closes the spinner; the request keeps running and its answer is still
        // applied to the list.
        dialogLoading.setDialogCancelable(true);

        RequestQueue requestQueue = AppRequestQueue.get(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    Log.d("RESPONSE_API_MESSAGE", response);
                    // isShowing avoids dismissing a spinner the user has already cancelled.
                    if (dialogLoading.isShowing()) dialogLoading.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The row is looked up again, because older pages may have been added
                        // since the button was bound.
                        int position = messageModelList.indexOf(messageModel);
                        if (!jsonObject.getBoolean("success")) {
                            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        } else if (position < 0) {
                            // The model is no longer in the list, so there is no row left to
                            // update.
                            return;
                        } else if (newText == null) {
                            messageModelList.remove(position);
                            // Signalling only this removal shifts later rows correctly and
                            // animates just the deleted one.
                            notifyItemRemoved(position);
                        } else {
                            // The list holds this same object, so notifyItemChanged rebinds the
                            // row with the new text.
                            messageModel.setMessage(newText);
                            notifyItemChanged(position);
                        }
                    } catch (JSONException e) {
                        Log.d("PARSE_ERROR", e.toString());
                        Toast.makeText(context, "Parsing error!", Toast.LENGTH_SHORT).show();
                    }
                }, error -> {
                    Log.e("ERROR_RESPONSE", error.toString());
                    if (dialogLoading.isShowing()) dialogLoading.dismiss();
                    // Covers network failures and HTTP error statuses; the list is left unchanged.
                    Toast.makeText(context, "Something went wrong. Please try again.", Toast.LENGTH_LONG).show();
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Volley calls getHeaders when the request is performed, so the token sent is the
                // one stored at that moment.
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                // Declares the same form encoding Volley uses for the body built from getParams.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // message_id identifies the message for both endpoints; the message field is added
                // only for an edit.
                map.put("message_id", String.valueOf(messageModel.getId()));
                if (newText != null) map.put("message", newText);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }
}
