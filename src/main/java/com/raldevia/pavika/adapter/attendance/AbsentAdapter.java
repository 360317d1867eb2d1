/*
 * Binds AttendanceModel rows into item_absent views with the student's name, father's name and
 * photo. Each row's message button opens the device's messaging app through an ACTION_SENDTO
 * intent. Nothing is sent from here; the user reviews and sends the text in that app.
 */
package com.raldevia.pavika.adapter.attendance;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevia.pavika.R;
import com.raldevia.pavika.model.AttendanceModel;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Lists students who are not marked present. Each row can open an SMS to the parent: the model's
 * phone number and message when it has them, otherwise the student's mobile with no text.
 */
public class AbsentAdapter extends RecyclerView.Adapter<AbsentAdapter.ViewHolder> {

    Context context;
    /**
     * Held by reference; getItemCount and binding read it as it stands at each call.
     */
    List<AttendanceModel> attendanceModelList;

    public AbsentAdapter(Context context, List<AttendanceModel> attendanceModelList) {
        this.context = context;
        this.attendanceModelList = attendanceModelList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_absent, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AttendanceModel attendanceModel = attendanceModelList.get(position);
        holder.studentName.setText(attendanceModel.getStudentName());
        holder.fatherName.setText(attendanceModel.getFatherName());

        // A new load into the same view replaces the recycled row's earlier photo request.
        Glide.with(context).load(attendanceModel.getStudentLogo()).into(holder.studentImage);

        holder.messageBtn.setOnClickListener(v -> {
            // getPhoneNumber is used whenever it is non-null, even if it is empty; only null falls
            // back to getStudentMobile. For example, a phone number of null with a mobile of 12345
            // gives the URI smsto:12345.
            String phone = attendanceModel.getPhoneNumber() != null ? attendanceModel.getPhoneNumber() : attendanceModel.getStudentMobile();
            // The smsto: scheme lets only messaging apps answer and fills in the recipient from
            // the text after the colon.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
            if (attendanceModel.getMessage() != null) {
                // sms_body is the extra that messaging apps read for prefilled text; without it
                // the compose box opens empty.
                intent.putExtra("sms_body", attendanceModel.getMessage());
            }
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return attendanceModelList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView studentName, fatherName;
        ImageView studentImage;
        View messageBtn;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            studentName = itemView.findViewById(R.id.studentName);
            fatherName = itemView.findViewById(R.id.fatherName);
            studentImage = itemView.findViewById(R.id.studentImage);
            messageBtn = itemView.findViewById(R.id.messageBtn);
        }
    }
}
