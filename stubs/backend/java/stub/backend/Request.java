/*
 * Part of the stand-in for the app's REST backend, which cannot be had here (see README).
 */
package stub.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One call to the server: its form, JSON or multipart fields, its files and the caller. */
public class Request {
    public final String path;
    public final Map<String, Object> params = new LinkedHashMap<>();
    public final List<Upload> files = new ArrayList<>();
    /** The signed-in user, for calls that need a bearer token; null for the app-key calls. */
    public Map<String, Object> user;

    public Request(String path) {
        this.path = path;
    }

    /** The field as text, or null when it was not sent. */
    public String param(String name) {
        Object value = params.get(name);
        return value == null ? null : String.valueOf(value);
    }

    /** The field as text; a missing or empty field fails the call. */
    public String require(String name) {
        String value = param(name);
        if (value == null || value.trim().isEmpty()) throw new Fail(name + " is required");
        return value.trim();
    }

    /** The field as a whole number of at least 1, or the fallback when it was not sent. */
    public int whole(String name, int fallback) {
        if (param(name) == null || param(name).trim().isEmpty()) return fallback;
        try {
            int value = Integer.parseInt(param(name).trim());
            if (value >= 1) return value;
        } catch (NumberFormatException ignored) {
        }
        throw new Fail(name + " must be a whole number of at least 1");
    }

    /** A file sent in a multipart body. */
    public static class Upload {
        public final String field, fileName, contentType;
        public final byte[] bytes;

        public Upload(String field, String fileName, String contentType, byte[] bytes) {
            this.field = field;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** Ends a call with {"success": false, "message": ...}. */
    public static class Fail extends RuntimeException {
        public Fail(String message) {
            super(message);
        }
    }
}
