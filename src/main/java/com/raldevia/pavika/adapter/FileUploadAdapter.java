/*
 * Shows the files chosen for upload, with a thumbnail row for images and an icon row for other
 * documents. The model's file type is used directly as the view type, onCreateViewHolder picks the
 * holder, and the holder's bind fills its row. Removal is left to the OnFileRemoveListener: the
 * remove button only reports the row's current position, and the adapter never changes the list
 * itself, so the caller must update the list and notify the adapter.
 */
package com.raldevia.pavika.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevia.pavika.R;
import com.raldevia.pavika.model.FileModel;
import com.bumptech.glide.Glide;

import java.util.List;

public class FileUploadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<FileModel> fileList;
    private OnFileRemoveListener listener;

    /**
     * Receives the adapter position of the row whose remove button was tapped.
     */
    public interface OnFileRemoveListener {
        void onRemove(int position);
    }

    public FileUploadAdapter(Context context, List<FileModel> fileList, OnFileRemoveListener listener) {
        this.context = context;
        this.fileList = fileList;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The file type doubles as the view type, so onCreateViewHolder must handle the same
        // values.
        return fileList.get(position).getFileType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 gets the image layout; every other value gets the document layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_image_upload, parent, false);
            return new ImageViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_document_upload, parent, false);
            return new DocumentViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FileModel file = fileList.get(position);

        // Dispatches on the holder's class, which matches the view-type choice in
        // onCreateViewHolder.
        if (holder instanceof ImageViewHolder) {
            ((ImageViewHolder) holder).bind(file);
        } else if (holder instanceof DocumentViewHolder) {
            ((DocumentViewHolder) holder).bind(file);
        }
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    /**
     * A non-static inner class, so bind can use the adapter's context and listener.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imagePreview;
        TextView fileName;
        TextView fileSize;
        ImageView removeBtn;

        ImageViewHolder(View itemView) {
            super(itemView);
            imagePreview = itemView.findViewById(R.id.imagePreview);
            fileName = itemView.findViewById(R.id.fileName);
            fileSize = itemView.findViewById(R.id.fileSize);
            removeBtn = itemView.findViewById(R.id.removeBtn);
        }

        void bind(FileModel file) {
            fileName.setText(file.getFileName());
            fileSize.setText(file.getFileSize());

            // centerCrop scales the image to fill the preview and crops whatever overflows.
            Glide.with(context).load(file.getUri()).centerCrop().into(imagePreview);

            // The position is read when the button is tapped, not when the row was bound, so it
            // stays correct after rows above it are added or removed. NO_POSITION, as while the
            // row is being removed, is ignored so that a stale tap reports nothing.
            removeBtn.setOnClickListener(v -> {
                if (listener != null) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onRemove(position);
                    }
                }
            });
        }
    }

    class DocumentViewHolder extends RecyclerView.ViewHolder {
        ImageView docIcon;
        TextView fileName;
        TextView fileSize;
        ImageView removeBtn;

        DocumentViewHolder(View itemView) {
            super(itemView);
            docIcon = itemView.findViewById(R.id.docIcon);
            fileName = itemView.findViewById(R.id.fileName);
            fileSize = itemView.findViewById(R.id.fileSize);
            removeBtn = itemView.findViewById(R.id.removeBtn);
        }

        void bind(FileModel file) {
            fileName.setText(file.getFileName());
            fileSize.setText(file.getFileSize());

            // Set appropriate document icon
            if (file.getMimeType() != null) {
                if (file.getMimeType().contains("pdf")) {
                    docIcon.setImageResource(R.drawable.ic_document);
                } else if (file.getMimeType().contains("word") || file.getMimeType().contains("document")) {
                    docIcon.setImageResource(R.drawable.ic_student);
                } else {
                    docIcon.setImageResource(R.drawable.s_m_facebook);
                }
            } else {
                // No type: the fallback icon, not the icon of the file a recycled row showed.
                docIcon.setImageResource(R.drawable.s_m_facebook);
            }

            // Same position handling as the image row: the current position is read at tap time,
            // and NO_POSITION is skipped.
            removeBtn.setOnClickListener(v -> {
                if (listener != null) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onRemove(position);
                    }
                }
            });
        }
    }
}
