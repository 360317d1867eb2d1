/*
 * Part of the stand-in for the app's REST backend, which cannot be had here (see README).
 */
package stub.backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Accounts: registration and password reset through OTP sessions, login, tokens, the profile, and
 * the onboarding lists. An OTP "sent" by SMS is printed on the server's console.
 */
final class AuthApi {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int MAX_OTP_ATTEMPTS = 5;

    private AuthApi() {
    }

    static void register(BackendServer server) {
        Store store = server.store();

        server.appKeyCall("auth/send-otp", r -> {
            String mobile = mobile(r);
            if (store.one("users", "mobile_no", mobile) != null) throw new Request.Fail("This mobile number is already registered");
            Map<String, Object> session = newSession(store, mobile, "register");
            return BackendServer.ok("OTP sent", Store.map("Status", "Success", "Details", session.get("session_id")));
        });
        server.appKeyCall("auth/verify", r -> {
            verify(store, r, "register");
            return BackendServer.ok("OTP verified", Store.map("Status", "Success"));
        });
        server.appKeyCall("auth/register", r -> {
            String mobile = mobile(r);
            String password = password(r);
            String name = r.require("name");
            Map<String, Object> existing = store.one("users", "mobile_no", mobile);
            if (existing != null) {
                // A retried request of a registration that already went through gets the same account.
                if (!Store.same(existing.get("password_hash"), hash(password))) throw new Request.Fail("This mobile number is already registered");
                return registered(server, existing);
            }
            List<Map<String, Object>> sessions = store.find("otp_sessions", s -> Store.same(s.get("mobile_no"), mobile)
                    && Store.same(s.get("purpose"), "register") && Boolean.TRUE.equals(s.get("verified")) && !Boolean.TRUE.equals(s.get("consumed")));
            if (sessions.isEmpty()) throw new Request.Fail("Please verify your mobile number first");
            sessions.forEach(s -> s.put("consumed", true));
            Map<String, Object> user = Store.map("name", name, "mobile_no", mobile, "password_hash", hash(password), "email", null,
                    "type", null, "board_type", null, "class", null, "state", null, "district", null, "city", null, "pincode", null,
                    "interested_subjects", null, "last_login", null, "created_at", Store.now(), "updated_at", Store.now());
            return registered(server, store.insert("users", user));
        });
        server.appKeyCall("auth/login", r -> {
            Map<String, Object> user = store.one("users", "mobile_no", r.require("mobile_no"));
            if (user == null || !Store.same(user.get("password_hash"), hash(r.require("password")))) {
                throw new Request.Fail("Invalid mobile number or password");
            }
            user.put("last_login", Store.now());
            Map<String, Object> data = profile(user);
            Map<String, Object> membership = store.one("memberships", "user_id", user.get("id"), "role", "teacher");
            data.put("teacher_id", membership == null ? null : membership.get("teacher_id"));
            data.put("token", server.newToken(user));
            return BackendServer.ok("Login successful", data);
        });
        server.appKeyCall("auth/otp", r -> {
            String mobile = mobile(r);
            if (store.one("users", "mobile_no", mobile) == null) throw new Request.Fail("No account found for this mobile number");
            return BackendServer.ok("OTP sent", Store.map("session_id", newSession(store, mobile, "reset").get("session_id")));
        });
        server.appKeyCall("auth/verify-otp", r -> {
            verify(store, r, "reset");
            return BackendServer.ok("OTP verified", null);
        });
        server.appKeyCall("auth/reset-password", r -> {
            String mobile = mobile(r);
            Map<String, Object> session = store.one("otp_sessions", "session_id", r.require("session_id"), "mobile_no", mobile, "purpose", "reset");
            if (session == null || !Boolean.TRUE.equals(session.get("verified")) || Boolean.TRUE.equals(session.get("consumed"))
                    || !Store.same(session.get("code"), r.require("otp"))) {
                throw new Request.Fail("Please verify the OTP first");
            }
            String password = password(r);
            session.put("consumed", true);
            Map<String, Object> user = store.one("users", "mobile_no", mobile);
            user.put("password_hash", hash(password));
            user.put("updated_at", Store.now());
            return BackendServer.ok("Password changed, please log in", null);
        });

        server.userCall("auth/get-token", r -> BackendServer.ok("Token refreshed", Store.map("token", server.newToken(r.user))));
        server.userCall("auth/profile", r -> {
            Map<String, Object> user = r.user;
            for (String key : new String[]{"type", "board_type", "class"}) {
                if (r.param(key) != null) user.put(key, Long.parseLong(r.require(key)));
            }
            if (r.param("name") != null) user.put("name", r.require("name"));
            if (r.param("email") != null) {
                String email = r.param("email").trim();
                if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Request.Fail("Please enter a valid email address");
                user.put("email", email.isEmpty() ? null : email);
            }
            if (r.params.get("subject_ids") instanceof List) {
                List<Object> ids = new ArrayList<>();
                for (Object id : (List<?>) r.params.get("subject_ids")) {
                    if (store.one("interest_subjects", "id", id) == null) throw new Request.Fail("Unknown subject " + id);
                    ids.add(id);
                }
                store.table("user_interests").removeIf(row -> Store.same(row.get("user_id"), user.get("id")));
                ids.forEach(id -> store.insert("user_interests", Store.map("user_id", user.get("id"), "subject_id", id)));
                user.put("interested_subjects", String.join(",", ids.stream().map(String::valueOf).toArray(String[]::new)));
            }
            user.put("updated_at", Store.now());
            List<Object> selected = new ArrayList<>();
            store.where("user_interests", "user_id", user.get("id")).forEach(row -> selected.add(row.get("subject_id")));
            return BackendServer.ok("Profile updated", Store.map("user", profile(user), "selected_subjects", selected));
        });
        server.userCall("auth/get-user-by-code", r -> {
            // Type "2" joins as the teacher whose secret code this is, "1" as a student of the class
            // whose secret code this is. A code that matches nothing is no error: data is null.
            String code = r.require("code"), type = r.require("type");
            Map<String, Object> user = r.user;
            if (type.equals("2")) {
                Map<String, Object> teacher = store.one("teachers", "secret_code", code);
                if (teacher == null) return BackendServer.ok("No teacher has this secret code", null);
                if (teacher.get("user_id") != null && !Store.same(teacher.get("user_id"), user.get("id"))) {
                    throw new Request.Fail("This secret code is already linked to another account");
                }
                teacher.put("user_id", user.get("id"));
                join(store, user, teacher.get("organization_id"), "teacher", teacher.get("id"), null);
                return BackendServer.ok("Joined as teacher", Store.map("id", teacher.get("id"),
                        "organization_id", teacher.get("organization_id"), "name", teacher.get("name")));
            }
            if (!type.equals("1")) throw new Request.Fail("Please select Teacher or Student");
            Map<String, Object> orgClass = store.one("org_classes", "secret_code", code);
            if (orgClass == null) return BackendServer.ok("No class has this secret code", null);
            join(store, user, orgClass.get("organization_id"), "student", null, orgClass.get("id"));
            if (store.one("students", "user_id", user.get("id"), "org_class_id", orgClass.get("id")) == null) {
                store.insert("students", Store.map("organization_id", orgClass.get("organization_id"), "org_class_id", orgClass.get("id"),
                        "user_id", user.get("id"), "name", user.get("name"), "father_name", "", "image", "", "mobile", user.get("mobile_no")));
            }
            return BackendServer.ok("Joined as student", Store.map("id", orgClass.get("id"),
                    "organization_id", orgClass.get("organization_id"), "name", orgClass.get("name")));
        });
        server.userCall("classes", r -> BackendServer.ok("Classes", store.table("goal_classes")));
        server.userCall("subjects", r -> BackendServer.ok("Subjects", store.table("interest_subjects")));
    }

    /** The user as the app reads it: every profile field, without the password. */
    static Map<String, Object> profile(Map<String, Object> user) {
        Map<String, Object> data = Store.map();
        for (String key : new String[]{"id", "name", "email", "mobile_no", "class", "board_type", "type", "state", "district",
                "city", "pincode", "interested_subjects", "last_login", "created_at", "updated_at"}) {
            data.put(key, user.get(key));
        }
        return data;
    }

    /** The user's membership, which replaces any earlier one: the app keeps one organization at a time. */
    private static void join(Store store, Map<String, Object> user, Object organizationId, String role, Object teacherId, Object classId) {
        store.table("memberships").removeIf(row -> Store.same(row.get("user_id"), user.get("id")));
        store.insert("memberships", Store.map("user_id", user.get("id"), "organization_id", organizationId, "role", role,
                "teacher_id", teacherId, "org_class_id", classId, "joined_at", Store.now()));
    }

    private static Map<String, Object> registered(BackendServer server, Map<String, Object> user) {
        return BackendServer.ok("Registration successful", Store.map("name", user.get("name"), "mobile_no", user.get("mobile_no"),
                "id", user.get("id"), "token", server.newToken(user), "created_at", user.get("created_at")));
    }

    private static String mobile(Request r) {
        String mobile = r.require("mobile_no");
        if (!mobile.matches("\\d{10}")) throw new Request.Fail("Enter valid 10 digit number");
        return mobile;
    }

    private static String password(Request r) {
        String password = r.require("password");
        if (password.length() < 6 || password.length() > 12) throw new Request.Fail("Password must be between 6 and 12 characters");
        return password;
    }

    private static Map<String, Object> newSession(Store store, String mobile, String purpose) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        System.out.println("[backend stand-in] SMS to " + mobile + ": your OTP is " + code);
        return store.insert("otp_sessions", Store.map("session_id", UUID.randomUUID().toString(), "mobile_no", mobile,
                "code", code, "purpose", purpose, "attempts", 0, "verified", false, "consumed", false, "created_at", Store.now()));
    }

    private static void verify(Store store, Request r, String purpose) {
        Map<String, Object> session = store.one("otp_sessions", "session_id", r.require("session_id"), "mobile_no", mobile(r), "purpose", purpose);
        if (session == null || Boolean.TRUE.equals(session.get("consumed"))) throw new Request.Fail("OTP session not found");
        int attempts = ((Number) session.get("attempts")).intValue() + 1;
        session.put("attempts", attempts);
        if (attempts > MAX_OTP_ATTEMPTS) throw new Request.Fail("Too many attempts, ask for a new OTP");
        if (!Store.same(session.get("code"), r.require("otp"))) throw new Request.Fail("Invalid OTP");
        session.put("verified", true);
    }

    static String hash(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
