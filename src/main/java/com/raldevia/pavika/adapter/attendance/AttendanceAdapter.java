/*
 * Lists students for marking attendance, with a switch per row that records present or absent.
 * Flipping a switch updates the AttendanceModel and recolors the card through updateCardColors.
 * For a student with a nonzero id, it also posts the mark through markAttendance. The present
 * count is then recounted over the whole list and passed to AttendanceCountListener, so the shown
 * count follows the switch at once. If the request fails or the server reports no success, the
 * failure callback sets the status back, rebinds the row and sends the count again.
 */
package com.raldevia.pavika.adapter.attendance;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.model.AttendanceModel;
import com.raldevia.pavika.services.AppRequestQueue;
import com.raldevia.pavika.services.PrefManager;
import com.raldevia.pavika.services.UrlEndPoints;
import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.ViewHolder> {

    /**
     * Used for inflating, image loading, colors and the loading dialog; markAttendance needs it to
     * be an Activity.
     */
    Context context;
    List<AttendanceModel> attendanceModelList;
    /**
     * Read on every request for the token and the organization id, so values saved after the
     * adapter is built are still used.
     */
    PrefManager prefManager;

    // Reports the present count whenever an attendance switch changes
    public interface AttendanceCountListener {
        /**
         * totalCount is the list size, which includes rows with id 0 that are never sent to the
         * server.
         */
        void onCountChanged(int presentCount, int totalCount);
    }

    /**
     * May be null; each call to it is guarded.
     */
    AttendanceCountListener attendanceCountListener;

    public AttendanceAdapter(Context context, List<AttendanceModel> attendanceModelList, AttendanceCountListener listener) {
        this.context = context;
        this.attendanceModelList = attendanceModelList;
        this.attendanceCountListener = listener;
        this.prefManager = new PrefManager(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_attendance, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        AttendanceModel attendanceModel = attendanceModelList.get(position);
        holder.studentName.setText(attendanceModel.getStudentName());
        holder.fatherName.setText(attendanceModel.getFatherName());

        Glide.with(context).load(attendanceModel.getStudentLogo()).into(holder.studentImage);

        // The old listener is removed before setChecked, so setting the bound value on a recycled
        // switch does not run the previous row's listener and send a request for it.
        holder.attendanceButton.setOnCheckedChangeListener(null);
        holder.attendanceButton.setChecked(attendanceModel.isPresent());

        // Card color follows the model's status, where 1 means present.
        updateCardColors(holder, attendanceModel.getAttendanceStatus());

        // Handle switch toggle
        holder.attendanceButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            attendanceModel.setAttendanceStatus(isChecked);

            updateCardColors(holder, attendanceModel.getAttendanceStatus());

            // Rows with id 0 change only locally, and no request is sent for them. A mark the
            // server did not save is undone, so the row and the count show what it holds.
            if(attendanceModel.getStudentId() != 0) {
                // The switch value is sent as "1" for present and "0" for absent.
                markAttendance(""+attendanceModel.getStudentId(), isChecked? "1" : "0", () -> {
                    attendanceModel.setAttendanceStatus(!isChecked);
                    // Rebinding clears the listener before setChecked puts the switch back, so the
                    // reversal does not fire another request.
                    notifyItemChanged(holder.getBindingAdapterPosition());
                    int present = 0;
                    for (AttendanceModel model : attendanceModelList) {
                        if (model.isPresent()) present++;
                    }
                    if (attendanceCountListener != null) {
                        attendanceCountListener.onCountChanged(present, attendanceModelList.size());
                    }
                });
            }

            // Count present students
            int presentCount = 0;
            // Counts over the whole list, not just this row: with 30 students and 12 present,
            // turning one switch on reports 13 of 30.
            for (AttendanceModel model : attendanceModelList) {
                if (model.isPresent()) presentCount++;
            }

            // Notify listener of the new count
            if (attendanceCountListener != null) {
                attendanceCountListener.onCountChanged(presentCount, attendanceModelList.size());
            }
        });
    }

    @Override
    public int getItemCount() {
        return attendanceModelList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView studentName, fatherName;
        ImageView studentImage;
        MaterialSwitch attendanceButton;
        MaterialCardView attendanceCard;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            studentName = itemView.findViewById(R.id.studentName);
            fatherName = itemView.findViewById(R.id.fatherName);
            studentImage = itemView.findViewById(R.id.studentImage);
            attendanceButton = itemView.findViewById(R.id.attendanceButton);
            attendanceCard = itemView.findViewById(R.id.attendanceCard);
        }
    }

    /**
     * Status 1 uses attendanceColor; any other value, including 0, uses primaryDark. Both the card
     * background and its tint are set, so they always agree.
     */
    private void updateCardColors(ViewHolder holder, int attendanceStatus) {
        if (attendanceStatus == 1) {
            holder.attendanceCard.setCardBackgroundColor(ContextCompat.getColor(context,R.color.attendanceColor));
            holder.attendanceCard.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.attendanceColor));
        } else {
            holder.attendanceCard.setCardBackgroundColor(ContextCompat.getColor(context,R.color.primaryDark));
            holder.attendanceCard.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.primaryDark));
        }
    }

    /**
     * The context must be an Activity or the cast below throws. The request goes through the
     * app's one queue. When the request fails or the server does not save the mark, onFailure
     * runs.
     */
    private void markAttendance(String studentId, String attendanceStatus, Runnable onFailure) {
        // Mark Attendance API Call
        DialogLoading dialogLoading = new DialogLoading((Activity) context);
        dialogLoading.show();
        // Because the user may already have dismissed the dialog, each callback checks isShowing
        // before dismissing it.
        dialogLoading.setDialogCancelable(true);

        RequestQueue rq = AppRequestQueue.get(context);
        StringRequest sq = new StringRequest(Request.Method.POST, UrlEndPoints.ATTENDANCE_MARK_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("RESPONSE_DEBUG_PREM_3", response);
                if(dialogLoading.isShowing())dialogLoading.dismiss();
                try {
                    // A body that is not JSON or has no boolean "success" throws JSONException,
                    // which is handled as a failure just like a false value.
                    if (!new JSONObject(response).getBoolean("success")) onFailure.run();
                } catch (JSONException e) {
                    onFailure.run();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR_DEBUG_PREM_3", error.toString());
                if(dialogLoading.isShowing())dialogLoading.dismiss();
                onFailure.run();
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The token is read when Volley builds the request headers, not when the adapter
                // is created.
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // The organization comes from the saved preferences, not from the row.
                map.put("organization_id", "" + prefManager.getUserOrganizationId());
                map.put("student_id", studentId);
                map.put("status", attendanceStatus);
                return map;
            }
        };
        rq.add(sq);
    }
}
