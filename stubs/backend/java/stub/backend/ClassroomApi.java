/*
 * Part of the stand-in for the app's REST backend, which cannot be had here (see README).
 */
package stub.backend;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An organisation's classroom: attendance of a class's students (one mark per student and day),
 * notices and announcements (table notices, type 1 and 2) and homework and study material (table
 * homework, type 1 and 2), each with its uploaded files.
 */
final class ClassroomApi {
    private ClassroomApi() {
    }

    static void register(BackendServer server) {
        Store store = server.store();

        server.userCall("attendance/get-class", request -> {
            String organizationId = request.require("organization_id");
            teacherOf(store, request, organizationId);
            List<Object> record = new ArrayList<>();
            for (Map<String, Object> c : store.where("org_classes", "organization_id", organizationId)) {
                record.add(Store.map("id", c.get("id"), "name", c.get("name"), "organization_id", c.get("organization_id"),
                        "code", c.get("code"), "secret_code", c.get("secret_code")));
            }
            return BackendServer.ok("Classes", Store.map("record", record));
        });

        server.userCall("attendance/student", request -> {
            String organizationId = request.require("organization_id");
            teacherOf(store, request, organizationId);
            LocalDate date = date(request);
            List<Object> record = new ArrayList<>();
            for (Map<String, Object> s : roster(store, organizationId, request.require("class_id"))) {
                Map<String, Object> mark = store.one("attendance", "student_id", s.get("id"), "date", date.toString());
                record.add(Store.map("id", s.get("id"), "name", s.get("name"), "father_name", s.get("father_name"),
                        "image", s.get("image"), "mobile", s.get("mobile"),
                        "attendance_status", mark == null ? null : mark.get("status")));
            }
            return BackendServer.ok("Students", Store.map("record", record));
        });

        server.userCall("attendance/stats", request -> {
            String organizationId = request.require("organization_id");
            teacherOf(store, request, organizationId);
            LocalDate date = date(request);
            List<Map<String, Object>> students = roster(store, organizationId, request.require("class_id"));
            int present = presentOn(store, students, date);
            return BackendServer.ok("Stats", Store.map(
                    "total_students", students.size(),
                    "total_present", present,
                    "total_absent", students.size() - present,
                    "yesterday_present", presentOn(store, students, date.minusDays(1))));
        });

        server.userCall("attendance/mark", request -> {
            String organizationId = request.require("organization_id");
            Object teacherId = teacherOf(store, request, organizationId);
            Map<String, Object> student = store.one("students", "id", request.require("student_id"), "organization_id", organizationId);
            if (student == null) throw new Request.Fail("Student not found");
            String status = request.require("status");
            if (!status.equals("0") && !status.equals("1")) throw new Request.Fail("Invalid status");
            String today = LocalDate.now().toString();
            Map<String, Object> mark = store.one("attendance", "student_id", student.get("id"), "date", today);
            if (mark == null) {
                mark = store.insert("attendance", Store.map("organization_id", student.get("organization_id"),
                        "org_class_id", student.get("org_class_id"), "student_id", student.get("id"), "date", today));
            }
            mark.put("status", Long.parseLong(status));
            mark.put("marked_by_teacher_id", teacherId);
            mark.put("updated_at", Store.now());
            return BackendServer.ok("Attendance marked", mark);
        });

        for (String[] kind : new String[][]{{"notice", "notices", "notice_media", "notice_id", "Notice"},
                {"homework", "homework", "homework_media", "homework_id", "Homework"}}) {
            String path = kind[0], table = kind[1], mediaTable = kind[2], itemKey = kind[3], word = kind[4];

            server.userCall(path + "/search", request -> {
                String organizationId = request.require("organization_id");
                String type = type(request);
                String teacherId = request.param("teacher_id"), classId = request.param("class_id");
                if (teacherId != null) {
                    if (!Store.same(teacherOf(store, request, organizationId), teacherId)) throw new Request.Fail("Not your teacher account");
                } else {
                    Map<String, Object> membership = memberOf(store, request, organizationId);
                    if ("student".equals(membership.get("role")) && !Store.same(membership.get("org_class_id"), classId)) {
                        throw new Request.Fail("Not your class");
                    }
                }
                List<Map<String, Object>> items = store.find(table, row -> Store.same(row.get("organization_id"), organizationId)
                        && Store.same(row.get("type"), type)
                        && (teacherId == null || Store.same(row.get("teacher_id"), teacherId))
                        && (classId == null || row.get("class_id") == null || Store.same(row.get("class_id"), classId)));
                items.sort(Comparator.comparing((Map<String, Object> row) -> String.valueOf(row.get("created_at")))
                        .thenComparing(row -> ((Number) row.get("id")).longValue()).reversed());
                List<Object> record = new ArrayList<>();
                for (Map<String, Object> item : items) {
                    List<Map<String, Object>> media = store.where(mediaTable, itemKey, item.get("id"));
                    record.add(Store.map("id", item.get("id"), "organization_id", item.get("organization_id"),
                            "title", item.get("title"), "description", item.get("description"), "class_id", item.get("class_id"),
                            "type", item.get("type"), "created_date", item.get("created_at"),
                            "total_documents", media.size(), "media", media));
                }
                return BackendServer.ok(word + " list", Store.map("record", record));
            });

            server.userCall(path + "/details", request -> {
                Map<String, Object> item = store.one(table, "id", request.require("id"));
                if (item == null) throw new Request.Fail(word + " not found");
                memberOf(store, request, String.valueOf(item.get("organization_id")));
                return BackendServer.ok(word + " details", Store.map("response", details(store, item, mediaTable, itemKey)));
            });

            server.userCall(path + "/create", request -> {
                String organizationId = request.require("organization_id");
                Object teacherId = teacherOf(store, request, organizationId);
                if (!Store.same(teacherId, request.require("teacher_id"))) throw new Request.Fail("Not your teacher account");
                String type = type(request);
                String title = request.require("title");
                String classId = request.param("class_id");
                if (classId != null && !classId.isEmpty()) {
                    if (store.one("org_classes", "id", classId, "organization_id", organizationId) == null) throw new Request.Fail("Class not found");
                } else {
                    classId = null;
                }
                String description = request.param("description");
                String now = Store.now();
                Map<String, Object> item = store.insert(table, Store.map("organization_id", Long.parseLong(organizationId),
                        "class_id", classId == null ? null : Long.parseLong(classId), "teacher_id", teacherId,
                        "type", Long.parseLong(type), "title", title, "description", description == null ? "" : description.trim(),
                        "created_at", now));
                for (Request.Upload upload : request.files) {
                    store.insert(mediaTable, Store.map("organization_id", item.get("organization_id"), itemKey, item.get("id"),
                            "media_path", server.saveMedia(upload), "media_size", size(upload.bytes.length),
                            "media_name", upload.fileName, "user_id", request.user.get("id"), "created_at", now));
                }
                return BackendServer.ok(word + " created", details(store, item, mediaTable, itemKey));
            });
        }
    }

    /** The caller's teacher id in the organisation; a caller who is not one of its teachers is refused. */
    private static Object teacherOf(Store store, Request request, String organizationId) {
        Map<String, Object> membership = store.one("memberships", "user_id", request.user.get("id"),
                "organization_id", organizationId, "role", "teacher");
        if (membership == null) throw new Request.Fail("You are not a teacher of this organization");
        return membership.get("teacher_id");
    }

    private static Map<String, Object> memberOf(Store store, Request request, String organizationId) {
        Map<String, Object> membership = store.one("memberships", "user_id", request.user.get("id"), "organization_id", organizationId);
        if (membership == null) throw new Request.Fail("You are not a member of this organization");
        return membership;
    }

    private static List<Map<String, Object>> roster(Store store, String organizationId, String classId) {
        if (store.one("org_classes", "id", classId, "organization_id", organizationId) == null) throw new Request.Fail("Class not found");
        return store.where("students", "organization_id", organizationId, "org_class_id", classId);
    }

    private static int presentOn(Store store, List<Map<String, Object>> students, LocalDate date) {
        int present = 0;
        for (Map<String, Object> s : students) {
            if (store.one("attendance", "student_id", s.get("id"), "date", date.toString(), "status", 1) != null) present++;
        }
        return present;
    }

    /** The "date" field (yyyy-MM-dd), or today when it is not sent. */
    private static LocalDate date(Request request) {
        String date = request.param("date");
        if (date == null || date.isEmpty()) return LocalDate.now();
        try {
            return LocalDate.parse(date);
        } catch (DateTimeParseException e) {
            throw new Request.Fail("Invalid date");
        }
    }

    private static String type(Request request) {
        String type = request.require("type");
        if (!type.equals("1") && !type.equals("2")) throw new Request.Fail("Invalid type");
        return type;
    }

    private static Map<String, Object> details(Store store, Map<String, Object> item, String mediaTable, String itemKey) {
        List<Object> media = new ArrayList<>();
        for (Map<String, Object> m : store.where(mediaTable, itemKey, item.get("id"))) {
            media.add(Store.map("id", m.get("id"), "media_path", m.get("media_path"), "media_size", m.get("media_size"),
                    "media_name", m.get("media_name"), "created_at", m.get("created_at")));
        }
        return Store.map("id", item.get("id"), "title", item.get("title"), "description", item.get("description"),
                "class_id", item.get("class_id"), "type", item.get("type"), "created_date", item.get("created_at"), "media", media);
    }

    private static String size(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
        return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024));
    }
}
