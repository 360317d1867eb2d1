/*
 * Part of the stand-in for the app's REST backend, which cannot be had here (see README).
 */
package stub.backend;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Courses: the catalogue, one course with its subjects, chapters and documents, buying or claiming
 * a course, and the caller's courses. What the caller has bought (an active purchase, not past its
 * expiry) decides is_purchased and whether lessons are served. Replies carry "code" (200 on
 * success), which the course screens read before anything else.
 */
final class CourseApi {
    private CourseApi() {
    }

    static void register(BackendServer server) {
        Store store = server.store();

        call(server, "course/search", r -> {
            List<Map<String, Object>> courses = store.find("courses", c -> Store.same(c.get("is_public"), 1) && nearBy(store, r, c));
            courses.sort(Comparator.comparing(c -> number(c.get("id"))));
            int total = courses.size();
            int limit = r.whole("limit", total);
            int page = r.whole("page", 1);
            List<Object> record = new ArrayList<>();
            for (int i = (page - 1) * limit; i < Math.min(total, page * limit); i++) {
                record.add(card(store, r, courses.get(i)));
            }
            int pages = limit == 0 ? 0 : (total + limit - 1) / limit;
            return ok("Courses found", Store.map("total_page", pages, "total_data", total, "record", record));
        });

        call(server, "course/details", r -> {
            Map<String, Object> c = course(store, r.require("id"));
            List<Map<String, Object>> chapters = store.where("chapters", "course_id", c.get("id"));
            Map<String, Object> org = store.one("organizations", "id", c.get("organization_id"));
            List<Object> subjects = new ArrayList<>();
            for (Map<String, Object> s : subjects(store, c)) {
                subjects.add(Store.map("subject_id", s.get("id"), "subject_name", s.get("name"), "subject_image", s.get("image"),
                        "instructor", instructor(store, s.get("instructor_teacher_id"))));
            }
            Map<String, Object> data = Store.map("id", c.get("id"), "name", c.get("name"), "description", c.get("description"),
                    "content", c.get("content"), "type", c.get("type"), "image", c.get("image"), "price", c.get("price"),
                    "discount_price", c.get("discount_price"), "expiry_date", c.get("expiry_date"));
            data.putAll(totals(store, chapters));
            data.put("total_videos", chapters.stream().filter(ch -> ch.get("video_url") != null || ch.get("video_upload") != null).count());
            data.put("organization", org == null ? null : Store.map("id", org.get("id"), "name", org.get("name")));
            data.put("course_point", points(store, c));
            data.put("instructor", instructor(store, c.get("instructor_teacher_id")));
            data.put("subjects", subjects);
            data.put("is_purchased", purchased(store, r, c));
            return ok("Course details", data);
        });

        call(server, "course/chapter-details", r -> {
            Map<String, Object> c = course(store, r.require("course_id"));
            String subjectId = r.param("subject_id");
            if (subjectId == null || subjectId.trim().isEmpty()) {
                List<Map<String, Object>> chapters = chapters(store, "course_id", c.get("id"));
                Map<String, Object> data = totals(store, chapters);
                data.put("course", Store.map("id", c.get("id"), "name", c.get("name"), "description", c.get("description"),
                        "content", c.get("content"), "image", c.get("image"), "price", c.get("price"), "discount_price", c.get("discount_price"),
                        "is_paid", c.get("is_paid"), "expiry_date", c.get("expiry_date"), "is_public", c.get("is_public"), "created_at", c.get("created_at")));
                data.put("chapters", outline(chapters));
                data.put("course_point", points(store, c));
                return ok("Course chapters", data);
            }
            Map<String, Object> s = store.one("course_subjects", "id", subjectId.trim(), "course_id", c.get("id"));
            if (s == null) throw new Request.Fail("Subject not found in this course");
            List<Map<String, Object>> chapters = chapters(store, "course_subject_id", s.get("id"));
            Map<String, Object> data = totals(store, chapters);
            data.put("subjects", List.of(Store.map("id", s.get("id"), "name", s.get("name"), "image", s.get("image"),
                    "description", s.get("description"), "content", s.get("content"), "video_upload", s.get("video_upload"),
                    "created_at", s.get("created_at"), "updated_at", s.get("updated_at"), "chapters", outline(chapters))));
            return ok("Subject chapters", data);
        });

        call(server, "course/fetch", r -> {
            Map<String, Object> c = course(store, r.require("course_id"));
            if (purchased(store, r, c) != 1) throw new Request.Fail("Purchase course first.");
            String subjectId = r.param("subject_id");
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> s : subjects(store, c)) {
                if (subjectId != null && !Store.same(s.get("id"), subjectId.trim())) continue;
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> ch : chapters(store, "course_subject_id", s.get("id"))) {
                    List<Object> documents = new ArrayList<>();
                    for (Map<String, Object> d : store.where("chapter_documents", "chapter_id", ch.get("id"))) {
                        documents.add(Store.map("id", d.get("id"), "chapter_id", d.get("chapter_id"), "media_path", d.get("media_path"), "media_size", d.get("media_size")));
                    }
                    rows.add(Store.map("id", ch.get("id"), "title", ch.get("title"), "description", ch.get("description"),
                            "duration", ch.get("duration"), "video_url", ch.get("video_url"), "video_upload", ch.get("video_upload"),
                            "status", ch.get("status"), "order_by", ch.get("order_by"), "documents", documents));
                }
                data.add(Store.map("subject_id", s.get("id"), "subject_name", s.get("name"), "chapters", rows));
            }
            if (data.isEmpty()) throw new Request.Fail("Subject not found in this course");
            return ok("Lessons found", data);
        });

        call(server, "course/buy", r -> {
            Map<String, Object> c = course(store, r.require("course_id"));
            LocalDate today = LocalDate.now(), courseEnd = LocalDate.parse((String) c.get("expiry_date"));
            if (courseEnd.isBefore(today)) throw new Request.Fail("This course has expired");
            String paymentId = r.param("payment_id") == null ? "" : r.param("payment_id").trim();
            int monthly = monthlyPrice(c);
            Map<String, Object> purchase;
            if (monthly == 0) {
                purchase = active(store, r.user.get("id"), c.get("id"));
                if (purchase != null) return ok("Course already claimed", purchase);
                purchase = newPurchase(r, c, "0.00", "0", null, today, courseEnd);
            } else {
                if (paymentId.isEmpty() || paymentId.equals("0")) throw new Request.Fail("Payment is required for this course");
                Map<String, Object> paid = store.one("purchases", "payment_id", paymentId);
                if (paid != null) {
                    if (!Store.same(paid.get("register_user_id"), r.user.get("id")) || !Store.same(paid.get("course_id"), c.get("id"))) {
                        throw new Request.Fail("This payment is already used");
                    }
                    return ok("Course purchased successfully", paid);
                }
                int months;
                try {
                    months = Integer.parseInt(r.require("expiry_month"));
                } catch (NumberFormatException e) {
                    throw new Request.Fail("Invalid month option");
                }
                if (months < 1 || months > ChronoUnit.MONTHS.between(today, courseEnd)) throw new Request.Fail("Invalid month option");
                purchase = newPurchase(r, c, monthly * months + ".00", paymentId, months, today, today.plusMonths(months));
            }
            store.insert("purchases", purchase);
            return ok(monthly == 0 ? "Course claimed successfully" : "Course purchased successfully", purchase);
        });

        call(server, "course/our-courses", r -> {
            List<Map<String, Object>> mine = store.find("purchases", p -> Store.same(p.get("register_user_id"), r.user.get("id")) && isActive(p));
            mine.sort(Comparator.comparing((Map<String, Object> p) -> (String) p.get("purchase_date")).thenComparing(p -> number(p.get("id"))).reversed());
            List<Object> data = new ArrayList<>();
            Set<String> seen = new HashSet<>();
            for (Map<String, Object> p : mine) {
                Map<String, Object> c = store.one("courses", "id", p.get("course_id"));
                // The latest purchase of a course stands for it.
                if (c == null || !seen.add(String.valueOf(c.get("id")))) continue;
                data.add(Store.map("course_id", c.get("id"), "course_name", c.get("name"), "description", c.get("description"),
                        "price", c.get("price") == null ? "0.00" : c.get("price"), "image", c.get("image"),
                        "expiry_date", p.get("expiry_date"), "type", c.get("type")));
            }
            return ok(data.isEmpty() ? "No purchase course." : "Purchased courses", data);
        });
    }

    /** Registers a signed-in call whose failures also carry a code. */
    private static void call(BackendServer server, String path, BackendServer.Handler handler) {
        server.userCall(path, r -> {
            try {
                return handler.handle(r);
            } catch (Request.Fail fail) {
                return Store.map("success", false, "code", 400, "message", fail.getMessage());
            }
        });
    }

    private static Map<String, Object> ok(String message, Object data) {
        Map<String, Object> reply = BackendServer.ok(message, data);
        reply.put("code", 200);
        return reply;
    }

    private static Map<String, Object> course(Store store, String id) {
        Map<String, Object> c = store.one("courses", "id", id.trim());
        if (c == null) throw new Request.Fail("Course not found");
        return c;
    }

    /** The price of one month: list price less the amount taken off, whole rupees; 0 for a free course. */
    private static int monthlyPrice(Map<String, Object> c) {
        try {
            return (int) Double.parseDouble(String.valueOf(c.get("price"))) - (int) Double.parseDouble(String.valueOf(c.get("discount_price")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A course as the lists show it. */
    static Map<String, Object> card(Store store, Request r, Map<String, Object> c) {
        return Store.map("id", c.get("id"), "organization_id", c.get("organization_id"), "name", c.get("name"),
                "description", c.get("description"), "price", c.get("price"), "discount_price", c.get("discount_price"),
                "image", c.get("image"), "is_purchased", purchased(store, r, c), "type", c.get("type"));
    }

    /**
     * With coordinates and a radius sent, whether the course's organization lies within radius km;
     * with a pincode sent, whether it has that pincode; with neither, true.
     */
    private static boolean nearBy(Store store, Request r, Map<String, Object> c) {
        Map<String, Object> org = store.one("organizations", "id", c.get("organization_id"));
        if (r.param("latitude") != null && r.param("longitude") != null && r.param("radius") != null) {
            try {
                return org != null && org.get("latitude") != null && DiscoverApi.km(org, Double.parseDouble(r.param("latitude")),
                        Double.parseDouble(r.param("longitude"))) <= Double.parseDouble(r.param("radius"));
            } catch (NumberFormatException e) {
                throw new Request.Fail("latitude, longitude and radius must be numbers");
            }
        }
        return r.param("pincode") == null || (org != null && Store.same(org.get("pincode"), r.param("pincode").trim()));
    }

    private static int purchased(Store store, Request r, Map<String, Object> c) {
        return active(store, r.user.get("id"), c.get("id")) == null ? 0 : 1;
    }

    private static Map<String, Object> active(Store store, Object userId, Object courseId) {
        List<Map<String, Object>> rows = store.find("purchases", p -> Store.same(p.get("register_user_id"), userId)
                && Store.same(p.get("course_id"), courseId) && isActive(p));
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    private static boolean isActive(Map<String, Object> p) {
        return Store.same(p.get("status"), 1) && !LocalDate.parse((String) p.get("expiry_date")).isBefore(LocalDate.now());
    }

    private static Map<String, Object> newPurchase(Request r, Map<String, Object> c, String amount, String paymentId, Integer months, LocalDate from, LocalDate to) {
        return Store.map("register_user_id", r.user.get("id"), "course_id", c.get("id"), "amount", amount, "status", 1,
                "payment_id", paymentId, "expiry_month", months, "purchase_date", from.toString(), "expiry_date", to.toString(),
                "created_at", Store.now(), "updated_at", Store.now());
    }

    private static List<Map<String, Object>> subjects(Store store, Map<String, Object> c) {
        List<Map<String, Object>> rows = store.where("course_subjects", "course_id", c.get("id"));
        rows.sort(Comparator.comparing(s -> number(s.get("id"))));
        return rows;
    }

    private static List<Map<String, Object>> chapters(Store store, String key, Object value) {
        List<Map<String, Object>> rows = store.where("chapters", key, value);
        rows.sort(Comparator.comparing((Map<String, Object> ch) -> number(ch.get("course_subject_id")))
                .thenComparing(ch -> number(ch.get("order_by"))).thenComparing(ch -> number(ch.get("id"))));
        return rows;
    }

    /** Each chapter's title, description and minutes, without its videos or documents. */
    private static List<Object> outline(List<Map<String, Object>> chapters) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> ch : chapters) {
            rows.add(Store.map("id", ch.get("id"), "title", ch.get("title"), "description", ch.get("description"), "duration", ch.get("duration")));
        }
        return rows;
    }

    private static List<Object> points(Store store, Map<String, Object> c) {
        List<Map<String, Object>> rows = store.where("course_points", "course_id", c.get("id"));
        rows.sort(Comparator.comparing(p -> number(p.get("sort"))));
        List<Object> points = new ArrayList<>();
        for (Map<String, Object> p : rows) points.add(Store.map("id", p.get("id"), "title", p.get("title")));
        return points;
    }

    private static Map<String, Object> totals(Store store, List<Map<String, Object>> chapters) {
        long documents = 0, minutes = 0;
        for (Map<String, Object> ch : chapters) {
            documents += store.where("chapter_documents", "chapter_id", ch.get("id")).size();
            minutes += number(ch.get("duration"));
        }
        return Store.map("total_chapters", chapters.size(), "total_documents", documents, "total_duration", minutes);
    }

    private static Map<String, Object> instructor(Store store, Object teacherId) {
        Map<String, Object> t = teacherId == null ? null : store.one("teachers", "id", teacherId);
        if (t == null) return null;
        return Store.map("id", t.get("id"), "name", t.get("name"), "email", t.get("email"), "image", "https://media.example/" + t.get("image"));
    }

    private static long number(Object value) {
        return value == null ? 0 : Long.parseLong(String.valueOf(value));
    }

}
