/*
 * Binds a list of DocumentModel rows into item_document views showing each file's name, size and
 * creation time. Each row is also wired to launch PdfWebViewActivity with the file's path and
 * name. The adapter keeps the caller's list itself, not a copy, so the owner must notify it after
 * changing that list.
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
import com.raldevia.pavika.activity.PdfWebViewActivity;
import com.raldevia.pavika.model.DocumentModel;

import java.util.List;

/**
 * Lists the files attached to a classroom item. A tap opens the file in PdfWebViewActivity, as
 * VideoAdapter does for lesson documents.
 */
public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.ViewHolder> {

    /**
     * Used both to inflate rows and to start PdfWebViewActivity from the click listener.
     */
    Context context;
    List<DocumentModel> documentModelList;

    public DocumentAdapter(Context context, List<DocumentModel> documentModelList) {
        this.context = context;
        this.documentModelList = documentModelList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the layout's own layout params are honoured.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_document, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DocumentModel documentModel = documentModelList.get(position);
        // All three texts are set on every bind, so a recycled holder never keeps the previous
        // file's name, size or date.
        holder.mediaNameTV.setText(documentModel.getMediaName());
        holder.mediaSizeTV.setText(documentModel.getMediaSize());
        holder.createdAtTV.setText(documentModel.getCreatedAt());

        // The lambda captures this row's model, so rebinding a recycled holder replaces the
        // listener and a tap always opens the file the row now shows.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, PdfWebViewActivity.class);
            // PdfWebViewActivity closes at once if this path is null or empty.
            intent.putExtra("PDF_URL", documentModel.getMediaPath());
            intent.putExtra("PDF_TITLE", documentModel.getMediaName());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return documentModelList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mediaNameTV, mediaSizeTV, createdAtTV;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mediaNameTV = itemView.findViewById(R.id.mediaNameTV);
            mediaSizeTV = itemView.findViewById(R.id.mediaSizeTV);
            createdAtTV = itemView.findViewById(R.id.createdAtTV);
        }
    }
}
