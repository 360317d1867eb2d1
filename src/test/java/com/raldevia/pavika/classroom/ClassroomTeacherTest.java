/*
 * Drives a teacher's classroom screens: the premium menu, the lists chosen by the SOURCE extra,
 * creating an item with picked attachments, and an item's details with its document viewer. For
 * each SOURCE, SOURCES gives the toolbar title, the store table and type the item is saved under,
 * and a seeded item, so one loop can check all four. File picking is simulated in two halves.
 * PickedFiles, registered as a content provider, answers name, size and type queries, while pick
 * hands the activity a content Uri whose bytes come from the shadow content resolver. Both halves
 * derive the bytes from the file name alone, so an uploaded copy can be compared with
 * PickedFiles.bytes.
 */
package com.raldevia.pavika.classroom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevia.pavika.R;
import com.raldevia.pavika.activity.FragmentsActivity;
import com.raldevia.pavika.activity.PdfWebViewActivity;
import com.raldevia.pavika.adapter.FragmentsAdapter;
import com.raldevia.pavika.fragment.premium_feature.PremiumClassActivity;
import com.raldevia.pavika.fragment.premium_feature.classroom.ClassroomActivity;
import com.raldevia.pavika.fragment.premium_feature.classroom.ClassroomDetailsActivity;
import com.raldevia.pavika.fragment.premium_feature.classroom.ClassroomInsertActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class ClassroomTeacherTest extends ClassroomBase {

    /** The device's document provider: names and sizes of the files a person picks (their bytes are registered in pick). */
    public static class PickedFiles extends ContentProvider {
        /**
         * pick builds its Uris on this authority, and the homework test registers the provider
         * under it before picking.
         */
        static final String AUTHORITY = "com.raldevia.pavika.test.files";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            // The single row's display name is the last path segment, and its size is the byte
            // count of bytes(uri), for example 24 for questions.pdf.
            cursor.addRow(new Object[]{uri.getLastPathSegment(), bytes(uri).length});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only the ending decides the type: .pdf is a PDF, and any other name is reported as a
            // PNG image.
            return uri.getLastPathSegment().endsWith(".pdf") ? "application/pdf" : "image/png";
        }

        static byte[] bytes(Uri uri) {
            // The bytes depend only on the last segment, so Uris with different authorities but
            // the same file name give equal bytes.
            return ("content of " + uri.getLastPathSegment()).getBytes();
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Picked files are only read, so writes change nothing and return null or 0.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Row order matches the classroom buttons checked in premiumMenuOpensEachFeature; the type is
     * compared as text against the stored value.
     */
    private static final String[][] SOURCES = {
            // SOURCE, title, table, type, the teacher's seeded item
            {"ANNOUNCEMENT", "Announcement", "notices", "2", "Annual sports day"},
            {"NOTICE", "Notice", "notices", "1", "Parent meeting on Saturday"},
            {"HOMEWORK", "Homework", "homework", "1", "Algebra exercise 4.2"},
            {"STUDY_MATERIAL", "Study Material", "homework", "2", "Physics formula sheet"}};

    private static Intent classroom(String source) {
        return new Intent(app(), ClassroomActivity.class).putExtra("SOURCE", source);
    }

    /** Picks a file with the picker that the button starts, as a person would. */
    private static void pick(Activity activity, int button, String name) {
        activity.findViewById(button).performClick();
        // The button must start the system picker for a result; its intent is kept so the result
        // goes back to the same request.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri file = Uri.parse("content://" + PickedFiles.AUTHORITY + "/" + name);
        // Opening the Uri through the resolver yields these bytes, while PickedFiles answers only
        // queries and types.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(file, () -> new ByteArrayInputStream(PickedFiles.bytes(file)));
        // Delivering RESULT_OK with the Uri as data plays back the person's choice to the
        // activity.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
    }

    @Test
    public void premiumMenuOpensEachFeature() {
        signInAsTeacher();
        FragmentsActivity menu = host(FragmentsAdapter.PREMIUM_FEATURE);
        menu.findViewById(R.id.attendanceBtn).performClick();
        Intent started = nextStarted();
        assertEquals(PremiumClassActivity.class.getName(), started.getComponent().getClassName());
        // Attendance first goes through the class chooser, unlike the four classroom buttons.
        assertEquals("ATTENDANCE", started.getStringExtra("SOURCE"));

        int[] buttons = {R.id.announcementBtn, R.id.noticeBtn, R.id.homeworkBtn, R.id.studyMaterialBtn};
        // Index i of buttons matches row i of SOURCES.
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            started = nextStarted();
            assertEquals(ClassroomActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(SOURCES[i][0], started.getStringExtra("SOURCE"));
        }
    }

    @Test
    public void teacherListsNotices() {
        signInAsTeacher();
        ClassroomActivity list = launch(classroom("NOTICE"));
        RecyclerView rows = rows(list.getWindow().getDecorView(), R.id.classroomRecycler, 1);
        assertEquals("Notice", text(list, R.id.toolbarNameTV));
        assertTrue(shownTexts(rows).contains("Parents of Class 10 A meet the class teacher at 10 am."));

        row(rows, "Parent meeting on Saturday").performClick();
        Intent started = nextStarted();
        assertEquals(ClassroomDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("200", started.getStringExtra("DETAILS_ID"));
        assertEquals("NOTICE_ANNOUNCEMENT", started.getStringExtra("VIEW_TYPE"));
    }

    @Test
    public void teacherCreatesHomeworkWithAttachments() throws IOException {
        signInAsTeacher();
        // Registers PickedFiles so the insert screen can query the names and sizes of picked Uris.
        Robolectric.setupContentProvider(PickedFiles.class, PickedFiles.AUTHORITY);
        // The controller is kept so the listing can be paused and resumed later, which reloads it.
        ActivityController<ClassroomActivity> listing = Robolectric.buildActivity(ClassroomActivity.class, classroom("HOMEWORK")).setup();
        rows(listing.get().getWindow().getDecorView(), R.id.classroomRecycler, 1);
        listing.get().findViewById(R.id.addBtn).performClick();

        ClassroomInsertActivity insert = launch(nextStarted());
        assertEquals("New Homework", text(insert, R.id.toolbarNameTV));
        insert.findViewById(R.id.submitBtn).performClick();
        // Submitting with an empty title only sets an error on that field, and nothing is sent.
        assertNotNull(((EditText) insert.findViewById(R.id.titleET)).getError());

        ((EditText) insert.findViewById(R.id.titleET)).setText("Geometry exercise 6.1");
        ((EditText) insert.findViewById(R.id.descriptionET)).setText("Draw the figures of questions 1 to 5.");
        pick(insert, R.id.addImageBtn, "triangle.png");
        pick(insert, R.id.addDocumentBtn, "questions.pdf");
        pick(insert, R.id.addDocumentBtn, "old.pdf");
        RecyclerView files = rows(insert.getWindow().getDecorView(), R.id.fileRecycler, 3);
        // Removing a picked file takes it out before submit, so only two files are uploaded.
        row(files, "old.pdf").findViewById(R.id.removeBtn).performClick();
        rows(insert.getWindow().getDecorView(), R.id.fileRecycler, 2);
        insert.findViewById(R.id.submitBtn).performClick();
        // Submit saves asynchronously and closes the screen when done.
        waitUntil("the screen to close", insert::isFinishing);

        Map<String, Object> homework = store().one("homework", "title", "Geometry exercise 6.1");
        // Type 1 is the homework type, as in SOURCES, and the item is saved under teacher_id 1.
        assertEquals(1L, homework.get("type"));
        assertEquals(1L, homework.get("teacher_id"));
        List<Map<String, Object>> media = store().where("homework_media", "homework_id", homework.get("id"));
        assertEquals(2, media.size());
        // Media rows keep the order of picking, so the image comes first.
        assertEquals("triangle.png", media.get(0).get("media_name"));
        try (InputStream in = new URL((String) media.get(1).get("media_path")).openStream()) {
            // The upload kept the file's bytes; any authority works in this Uri, since the bytes
            // depend only on the name.
            assertArrayEquals(PickedFiles.bytes(Uri.parse("content://x/questions.pdf")), in.readAllBytes());
        }

        // Pausing and resuming the listing makes it load again, now with two items.
        listing.pause().resume();
        rows(listing.get().getWindow().getDecorView(), R.id.classroomRecycler, 2);
        assertTrue(shownTexts(listing.get().findViewById(R.id.classroomRecycler)).contains("Geometry exercise 6.1"));
    }

    @Test
    public void detailsShowTheItemAndOpenItsDocument() {
        signInAsTeacher();
        ClassroomDetailsActivity details = launch(new Intent(app(), ClassroomDetailsActivity.class)
                .putExtra("DETAILS_ID", "200").putExtra("VIEW_TYPE", "NOTICE_ANNOUNCEMENT"));
        RecyclerView documents = rows(details.getWindow().getDecorView(), R.id.documentRecycler, 1);
        assertEquals("Parent meeting on Saturday", text(details, R.id.titleTv));
        assertEquals("Parents of Class 10 A meet the class teacher at 10 am.", text(details, R.id.descriptionTV));
        assertEquals("2026-01-12 09:30:00", text(details, R.id.createdAtTV));
        // A document row shows its name, size and date, one per line.
        assertEquals("meeting-agenda.pdf\n120.0 KB\n2026-01-12 09:30:00\n", shownTexts(documents.getChildAt(0)));

        documents.getChildAt(0).performClick();
        Intent started = nextStarted();
        // The document row passes its URL under PDF_URL.
        assertEquals("https://media.example/notices/meeting-agenda.pdf", started.getStringExtra("PDF_URL"));
        PdfWebViewActivity pdf = launch(started);
        assertFalse(pdf.isFinishing());
        assertEquals("meeting-agenda.pdf", text(pdf, R.id.toolbarNameTV));
        // Only containment is checked, so the test does not depend on how the viewer wraps the
        // document's URL.
        assertTrue(shadowOf((WebView) pdf.findViewById(R.id.pdfWebView)).getLastLoadedUrl().contains("meeting-agenda.pdf"));
    }

    /**
     * Each SOURCE lists its own kind (endpoint and type) and creates into it: "2" for ANNOUNCEMENT
     * and STUDY_MATERIAL, "1" for NOTICE and HOMEWORK.
     */
    @Test
    public void sourceChoosesEndpointAndType() {
        signInAsTeacher();
        for (String[] source : SOURCES) {
            ClassroomActivity list = launch(classroom(source[0]));
            // Each list holds one seeded item, the one SOURCES names for it.
            String shown = shownTexts(rows(list.getWindow().getDecorView(), R.id.classroomRecycler, 1));
            assertEquals(source[1], text(list, R.id.toolbarNameTV));
            assertTrue(source[0], shown.contains(source[4]));

            // The insert screen is launched directly with the same SOURCE rather than from the
            // list.
            ClassroomInsertActivity insert = launch(new Intent(app(), ClassroomInsertActivity.class).putExtra("SOURCE", source[0]));
            ((EditText) insert.findViewById(R.id.titleET)).setText("New " + source[0]);
            insert.findViewById(R.id.submitBtn).performClick();
            waitUntil("the screen to close", insert::isFinishing);
            Map<String, Object> created = store().one(source[2], "title", "New " + source[0]);
            // String.valueOf turns the stored number, such as 1L, into text that compares with
            // "1"; the SOURCE serves as the failure message.
            assertEquals(source[0], source[3], String.valueOf(created.get("type")));
            // Items created here carry no class.
            assertNull(created.get("class_id"));
        }
    }
}
