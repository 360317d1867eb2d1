/*
 * Builds and sends a new classroom item from a teacher's form. onCreate maps the SOURCE extra to
 * an endpoint and type code, registers two pickers that feed addFile, and wires the submit button
 * to createItem. addFile appends to fileList, which the adapter shows and its remove callback
 * edits; createItem turns the title, description, stored ids and every listed file into one
 * multipart body through multipartBody and posts it once, with no retries. An unknown SOURCE ends
 * the screen before the pickers and buttons are set up.
 */
package com.raldevia.pavika.fragment.premium_feature.classroom;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.raldevia.pavika.R;
import com.raldevia.pavika.adapter.FileUploadAdapter;
import com.raldevia.pavika.dialog.DialogLoading;
import com.raldevia.pavika.model.FileModel;
import com.raldevia.pavika.services.AppRequestQueue;
import com.raldevia.pavika.services.PrefManager;
import com.raldevia.pavika.services.UrlEndPoints;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A teacher's form for a new notice, announcement, homework or study material, picked by the
 * "SOURCE" extra, with images and documents attached. It is sent as one multipart request to the
 * create endpoint of that SOURCE, then the screen closes and ClassroomActivity reloads its list.
 */
public class ClassroomInsertActivity extends AppCompatActivity {

    PrefManager prefManager;
    TextView toolbarNameTV;
    EditText titleET, descriptionET;
    RecyclerView fileRecycler;
    FileUploadAdapter fileUploadAdapter;
    /**
     * Shared by the adapter, addFile and multipartBody: its order is the upload order, and each
     * change is followed by the matching adapter notify call.
     */
    List<FileModel> fileList = new ArrayList<>();
    /**
     * Both are set once in onCreate from SOURCE; multipartBody sends apiType as the "type" field.
     */
    String url, apiType;

    ActivityResultLauncher<Intent> imagePickerLauncher, documentPickerLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classroom_insert);

        findViewById(R.id.backBtn).setOnClickListener(v -> finish());

        prefManager = new PrefManager(this);
        toolbarNameTV = findViewById(R.id.toolbarNameTV);
        titleET = findViewById(R.id.titleET);
        descriptionET = findViewById(R.id.descriptionET);
        fileRecycler = findViewById(R.id.fileRecycler);

        // The same SOURCE to type mapping as ClassroomActivity: "2" for ANNOUNCEMENT and
        // STUDY_MATERIAL, "1" for NOTICE and HOMEWORK, the endpoint telling each pair apart.
        String SOURCE = getIntent().getStringExtra("SOURCE");
        if ("ANNOUNCEMENT".equals(SOURCE)) {
            toolbarNameTV.setText("New Announcement");
            url = UrlEndPoints.NOTICE_ANNOUNCEMENT_CREATE_URL;
            apiType = "2";
        } else if ("NOTICE".equals(SOURCE)) {
            toolbarNameTV.setText("New Notice");
            url = UrlEndPoints.NOTICE_ANNOUNCEMENT_CREATE_URL;
            apiType = "1";
        } else if ("HOMEWORK".equals(SOURCE)) {
            toolbarNameTV.setText("New Homework");
            url = UrlEndPoints.HOMEWORK_STUDY_MATERIAL_CREATE_URL;
            apiType = "1";
        } else if ("STUDY_MATERIAL".equals(SOURCE)) {
            toolbarNameTV.setText("New Study Material");
            url = UrlEndPoints.HOMEWORK_STUDY_MATERIAL_CREATE_URL;
            apiType = "2";
        } else {
            // A missing or unknown SOURCE leaves url null, so the screen closes and the return
            // stops onCreate here.
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // File type 1 gets the image row in FileUploadAdapter, 2 the document row.
        imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> addFile(result, 1));
        // Both launchers are registered in onCreate because the activity result API needs them
        // registered before the activity starts.
        documentPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> addFile(result, 2));

        // The callback removes by position and notifies that same position, so the list and the
        // rows stay in step.
        fileUploadAdapter = new FileUploadAdapter(this, fileList, position -> {
            fileList.remove(position);
            fileUploadAdapter.notifyItemRemoved(position);
        });
        fileRecycler.setLayoutManager(new LinearLayoutManager(this));
        fileRecycler.setAdapter(fileUploadAdapter);

        findViewById(R.id.addImageBtn).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            imagePickerLauncher.launch(intent);
        });

        findViewById(R.id.addDocumentBtn).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/pdf", "application/msword",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document"});
            documentPickerLauncher.launch(intent);
        });

        findViewById(R.id.submitBtn).setOnClickListener(v -> {
            String title = titleET.getText().toString().trim();
            // Only the title is required; an empty description is sent as an empty field.
            if (title.isEmpty()) {
                titleET.setError("Title is required");
                return;
            }
            createItem(title, descriptionET.getText().toString().trim());
        });
    }

    /**
     * Adds the picked file to the list with its name and size from the content provider. A
     * cancelled pick adds nothing.
     */
    private void addFile(ActivityResult result, int fileType) {
        // All three checks are needed because a pick can come back OK yet without an intent or
        // without a uri.
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null || result.getData().getData() == null) {
            return;
        }
        Uri uri = result.getData().getData();
        // The last path segment is only a fallback, used when the provider has no display name
        // column.
        String fileName = uri.getLastPathSegment();
        // Stays 0 when the provider gives no size, which formats as a zero size.
        long fileSize = 0;
        // try-with-resources closes the cursor, and a null cursor is allowed there and simply
        // skips the block.
        try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (nameIndex >= 0) fileName = cursor.getString(nameIndex);
                if (sizeIndex >= 0) fileSize = cursor.getLong(sizeIndex);
            }
        }
        // The MIME type comes from the resolver and may be null; multipartBody then sends
        // application/octet-stream.
        fileList.add(new FileModel(uri, fileName, Formatter.formatShortFileSize(this, fileSize),
                getContentResolver().getType(uri), fileType));
        // The new file is last, so its index is size - 1; the third file, for example, is inserted
        // at position 2.
        fileUploadAdapter.notifyItemInserted(fileList.size() - 1);
    }

    /**
     * Posts the form fields and every attached file as multipart/form-data, which Volley has no
     * request for, so the body is built here.
     */
    public void createItem(final String title, final String description) {
        // A random boundary, "----" followed by 32 hex digits, so it is unlikely to occur inside a
        // file's bytes.
        final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        final byte[] body;
        try {
            // The whole body, files included, is read into memory on the main thread before
            // anything is queued, so an unreadable file stops the send before the dialog is shown.
            body = multipartBody(boundary, title, description);
        } catch (IOException e) {
            Log.d("FILE_ERROR", e.toString());
            Toast.makeText(this, "Could not read the attached file", Toast.LENGTH_SHORT).show();
            return;
        }

        final DialogLoading dialogLoading = new DialogLoading(this);
        dialogLoading.show();

        RequestQueue requestQueue = AppRequestQueue.get(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            Log.d("CLASSROOM_CREATE_RESPONSE", response);
            try {
                JSONObject parentObject = new JSONObject(response);
                String message = parentObject.getString("message");
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                // The server's message is shown either way; only success closes the screen, and a
                // failure keeps the form for another try.
                if (parentObject.getBoolean("success")) {
                    // ClassroomActivity fetches its list again in onResume.
                    finish();
                }
            } catch (JSONException e) {
                Log.d("PARSE_ERROR", e.toString());
                Toast.makeText(this, "Parsing error!", Toast.LENGTH_SHORT).show();
            }
            // Dismissed after the parse so both the success and the parse-error branches close the
            // dialog.
            dialogLoading.dismiss();
        }, error -> {
            dialogLoading.dismiss();
            Log.d("ERROR_DEBUG", error.toString());
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // No Content-Type here: Volley takes it from getBodyContentType when the headers
                // do not set one.
                headers.put("Authorization", "Bearer " + prefManager.getUserTokenId());
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "multipart/form-data; boundary=" + boundary;
            }

            @Override
            public byte[] getBody() {
                return body;
            }
        };
        // An upload may take long; it is not retried, so a slow one is not created twice.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }

    private byte[] multipartBody(String boundary, String title, String description) throws IOException {
        Map<String, String> params = new HashMap<>();
        // Concatenating with "" turns whatever the getter returns into its string form.
        params.put("organization_id", prefManager.getUserOrganizationId() + "");
        params.put("teacher_id", prefManager.getUserTeacherId() + "");
        params.put("type", apiType);
        params.put("title", title);
        params.put("description", description);
        Log.d("Param_DEBUG", params.toString());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each text field is one part: boundary line, Content-Disposition with the name, a blank
        // line, the UTF-8 value and CRLF. HashMap gives no fixed field order, which multipart does
        // not need.
        for (Map.Entry<String, String> param : params.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n"
                    + param.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        for (FileModel file : fileList) {
            String mimeType = file.getMimeType() != null ? file.getMimeType() : "application/octet-stream";
            // Every file goes under the same name media[], so the server receives them as one
            // list; double quotes are stripped from the filename so it cannot end the quoted value
            // early.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"media[]\"; filename=\""
                    + file.getFileName().replace("\"", "") + "\"\r\nContent-Type: " + mimeType + "\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            try (InputStream in = getContentResolver().openInputStream(file.getUri())) {
                // openInputStream may return null; that is turned into an IOException so
                // createItem reports it as a file error.
                if (in == null) throw new IOException("No stream for " + file.getUri());
                byte[] buffer = new byte[8192];
                int read;
                // Copies the file in 8 KB chunks until read returns -1 at the end of the stream.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            // CRLF ends the file's data before the next boundary line.
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The closing boundary carries two trailing dashes, marking the end of the body.
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }
}
