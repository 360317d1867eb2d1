/*
 * Part of the stand-in for the app's REST backend, which cannot be had here (see README).
 */
package stub.backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Discovery: the sliders, colleges and coaching centres near a point or searched by range or
 * pincode (paged), one organization with its classes, courses, gallery and teachers, and one
 * teacher with subjects and social links.
 */
final class DiscoverApi {
    /** Where teacher photos are served; college/details gives their paths relative to it. */
    static final String TEACHER_MEDIA = "https://api.example/backend/public/";

    private DiscoverApi() {
    }

    static void register(BackendServer server) {
        Store store = server.store();

        server.userCall("slider/search", r -> {
            String type = r.require("slider_type");
            List<Map<String, Object>> slides = store.find("sliders", s -> Store.same(s.get("slider_type"), type)
                    && !Boolean.FALSE.equals(s.get("active")));
            slides.sort(Comparator.comparingLong(s -> number(s.get("sort")).longValue()));
            List<Object> record = new ArrayList<>();
            slides.forEach(s -> record.add(Store.map("image", s.get("image"), "url", s.get("url"))));
            return BackendServer.ok("Sliders", Store.map("record", record));
        });
        server.userCall("college/near-by-college", r -> BackendServer.ok("Colleges near you", nearBy(store, r, "college")));
        server.userCall("coaching/near-by-coaching", r -> BackendServer.ok("Coaching centres near you", nearBy(store, r, "coaching")));
        server.userCall("college/search", r -> BackendServer.ok("Colleges", search(store, r, "college")));
        server.userCall("coaching/search", r -> BackendServer.ok("Coaching centres", search(store, r, "coaching")));

        server.userCall("college/details", r -> {
            Map<String, Object> org = store.one("organizations", "id", r.require("id"));
            if (org == null) throw new Request.Fail("Organization not found");
            Map<String, Object> data = Store.map();
            for (String key : new String[]{"id", "name", "code", "location", "landmark", "city", "district_name", "state_name",
                    "pincode", "established_year", "image_url", "banner"}) {
                data.put(key, org.get(key));
            }
            // The app reads the coordinates as text, "" when unknown.
            data.put("latitude", org.get("latitude") == null ? "" : String.valueOf(org.get("latitude")));
            data.put("longitude", org.get("longitude") == null ? "" : String.valueOf(org.get("longitude")));
            List<Object> classes = new ArrayList<>();
            store.where("org_classes", "organization_id", org.get("id")).forEach(c -> classes.add(Store.map("id", c.get("id"), "name", c.get("name"))));
            List<Object> courses = new ArrayList<>();
            store.where("courses", "organization_id", org.get("id")).forEach(c -> courses.add(CourseApi.card(store, r, c)));
            List<Object> gallery = new ArrayList<>();
            store.where("gallery", "organization_id", org.get("id")).forEach(g -> gallery.add(Store.map("name", g.get("name"),
                    "description", g.get("description"), "image_url", g.get("image_url"))));
            List<Object> teachers = new ArrayList<>();
            store.where("teachers", "organization_id", org.get("id")).forEach(t -> teachers.add(Store.map("id", t.get("id"),
                    "name", t.get("name"), "email", t.get("email"), "image", t.get("image"), "type_name", t.get("type_name"))));
            data.put("classes", classes);
            data.put("courses", courses);
            data.put("gallery", gallery);
            data.put("teachers", teachers);
            return BackendServer.ok("Organization details", data);
        });

        server.userCall("college/teacher/details", r -> {
            Map<String, Object> teacher = store.one("teachers", "id", r.require("id"));
            if (teacher == null) throw new Request.Fail("Teacher not found");
            String image = String.valueOf(teacher.get("image"));
            // Experience is kept as text such as "8 years"; the app shows "<n> Year Experience".
            String experience = String.valueOf(teacher.get("experience")).replaceAll("^\\D*(\\d*).*$", "$1");
            List<Object> subjects = new ArrayList<>();
            store.where("teacher_subjects", "teacher_id", teacher.get("id")).forEach(s -> subjects.add(Store.map("name", s.get("name"), "image", s.get("image"))));
            List<Object> links = new ArrayList<>();
            store.where("teacher_social_links", "teacher_id", teacher.get("id")).forEach(s -> links.add(Store.map("platform", s.get("platform"), "url", s.get("url"))));
            return BackendServer.ok("Teacher details", Store.map("id", teacher.get("id"), "name", teacher.get("name"),
                    "email", teacher.get("email"), "mobile", teacher.get("mobile"),
                    "image", image.matches("https?://.*") ? image : TEACHER_MEDIA + image,
                    "qualification", teacher.get("qualification"), "experience", experience.isEmpty() ? "0" : experience,
                    "type", teacher.get("type_name"), "expert", teacher.get("expert"), "subjects", subjects, "socialLinks", links));
        });
    }

    /** Organizations of the kind within radius km of the point sent, nearest first. */
    private static List<Object> nearBy(Store store, Request r, String kind) {
        double lat = decimal(r, "latitude"), lng = decimal(r, "longitude"), radius = decimal(r, "radius");
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> org : within(store, kind, lat, lng, radius)) found.add(card(org, km(org, lat, lng)));
        return found;
    }

    /**
     * One page of the organizations of the kind: within radius km of the point when coordinates
     * are sent, with exactly that pincode when a pincode is sent, otherwise all of them.
     */
    private static Map<String, Object> search(Store store, Request r, String kind) {
        int limit = r.whole("limit", 10), page = r.whole("page", 1);
        List<Map<String, Object>> orgs;
        boolean byRange = r.param("latitude") != null || r.param("longitude") != null || r.param("radius") != null;
        double lat = byRange ? decimal(r, "latitude") : 0, lng = byRange ? decimal(r, "longitude") : 0;
        if (byRange) {
            orgs = within(store, kind, lat, lng, decimal(r, "radius"));
        } else if (r.param("pincode") != null) {
            String pincode = r.param("pincode").trim();
            orgs = store.where("organizations", "kind", kind, "pincode", pincode);
        } else {
            orgs = store.where("organizations", "kind", kind);
        }
        List<Object> records = new ArrayList<>();
        for (int i = (page - 1) * limit; i < Math.min(orgs.size(), page * limit); i++) {
            records.add(card(orgs.get(i), byRange ? km(orgs.get(i), lat, lng) : null));
        }
        return Store.map("total_page", (orgs.size() + limit - 1) / limit, "total_data", orgs.size(), "records", records);
    }

    private static List<Map<String, Object>> within(Store store, String kind, double lat, double lng, double radius) {
        if (radius < 0) throw new Request.Fail("radius must not be negative");
        List<Map<String, Object>> orgs = store.find("organizations", o -> Store.same(o.get("kind"), kind)
                && o.get("latitude") != null && o.get("longitude") != null && km(o, lat, lng) <= radius);
        orgs.sort(Comparator.comparingDouble(o -> km(o, lat, lng)));
        return orgs;
    }

    /** An organization as the lists show it; distance is text such as "2.53 km", or null when not computed. */
    private static Map<String, Object> card(Map<String, Object> org, Double km) {
        return Store.map("id", org.get("id"), "name", org.get("name"), "location", org.get("location"), "landmark", org.get("landmark"),
                "pincode", org.get("pincode"), "distance", km == null ? null : String.format(Locale.US, "%.2f km", km),
                "image_url", org.get("image_url"), "latitude", org.get("latitude"), "longitude", org.get("longitude"));
    }

    /** Great-circle distance in km from the point to the organization. */
    static double km(Map<String, Object> org, double lat, double lng) {
        double lat2 = number(org.get("latitude")).doubleValue(), lng2 = number(org.get("longitude")).doubleValue();
        double dLat = Math.toRadians(lat2 - lat), dLng = Math.toRadians(lng2 - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0088 * Math.asin(Math.sqrt(a));
    }

    private static Number number(Object value) {
        if (value instanceof Number) return (Number) value;
        return value == null ? 0 : Double.parseDouble(String.valueOf(value));
    }

    private static double decimal(Request r, String name) {
        try {
            return Double.parseDouble(r.require(name));
        } catch (NumberFormatException e) {
            throw new Request.Fail(name + " must be a number");
        }
    }

}
