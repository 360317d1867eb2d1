/*
 * Lists classes by name and routes each tap by the item's source. A row whose source is exactly
 * "ATTENDANCE" opens the attendance home screen with that class's id. Every other row shows one
 * notice dialog, which the adapter creates once and reuses.
 */
package com.raldevia.pavika.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.attendance.AttendanceHomeActivity;
import com.raldevia.pavika.dialog.DialogNotice;
import com.raldevia.pavika.model.DepartmentModel;

import java.util.List;

public class PremiumClassAdapter extends RecyclerView.Adapter<PremiumClassAdapter.ViewHolder>{
    Context context;
    List<DepartmentModel> departmentModelList;
    DialogNotice dialogNotice;

    public PremiumClassAdapter(Context context, List<DepartmentModel> departmentModelList) {
        this.context = context;
        this.departmentModelList = departmentModelList;
        // Built once per adapter from the same context and shared by every row, so taps on
        // different rows show the same dialog instance.
        dialogNotice = new DialogNotice(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_classes,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DepartmentModel departmentModel = departmentModelList.get(position);
        holder.className.setText(departmentModel.getName());

        holder.itemView.setOnClickListener(v->{
            // Exact, case-sensitive match, so "attendance" takes the dialog branch. A null source
            // throws NullPointerException when tapped.
            if(departmentModel.getSource().equals("ATTENDANCE")){
                Intent intent = new Intent(context, AttendanceHomeActivity.class);
                // The attendance home screen receives the department id under the CLASS_ID key.
                intent.putExtra("CLASS_ID", departmentModel.getId());
                context.startActivity(intent);
            } else {
                dialogNotice.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return departmentModelList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView className ;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            className = itemView.findViewById(R.id.className);
        }
    }
}
