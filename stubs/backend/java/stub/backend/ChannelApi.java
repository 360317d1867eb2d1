/*
 * Part of the stand-in for the app's REST backend, which cannot be had here (see README).
 */
package stub.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Channels of organisations (seed/channels.json): channels, channel_followers (channel_id, user_id)
 * and channel_messages (channel_id, sender_teacher_id, sender_user_id, message, image, timestamp).
 * A channel row goes out as id, name, organization_id, image, description, last_message,
 * last_message_date, message_count, is_follow ("0"/"1" for the caller) and follower_count; lists
 * come as data.channels. Only teachers of a channel's organisation post, edit and delete its messages.
 */
final class ChannelApi {
    private ChannelApi() {
    }

    static void register(BackendServer server) {
        Store store = server.store();

        // The channels the caller follows, latest message first.
        server.userCall("channel/my-channels", request -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> follow : store.where("channel_followers", "user_id", request.user.get("id"))) {
                Map<String, Object> channel = store.one("channels", "id", follow.get("channel_id"));
                if (channel != null) rows.add(channelRow(store, channel, request.user));
            }
            rows.sort(Comparator.comparing((Map<String, Object> row) -> String.valueOf(row.get("last_message_date"))).reversed());
            return BackendServer.ok("Channels", Store.map("channels", rows));
        });

        // Channels the caller does not follow yet, in random order, at most `limit` (10).
        server.userCall("channel/random", request -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> channel : store.table("channels")) {
                if (!follows(store, channel, request.user)) rows.add(channelRow(store, channel, request.user));
            }
            Collections.shuffle(rows);
            int limit = number(request.param("limit"), 10);
            return BackendServer.ok("Channels", Store.map("channels", rows.subList(0, Math.min(limit, rows.size()))));
        });

        // Channels whose name holds the text sent as `search` (any case), followed or not, by name.
        server.userCall("channel/search", request -> {
            String search = request.param("search") == null ? "" : request.param("search").trim().toLowerCase(Locale.ROOT);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> channel : store.table("channels")) {
                if (String.valueOf(channel.get("name")).toLowerCase(Locale.ROOT).contains(search)) rows.add(channelRow(store, channel, request.user));
            }
            rows.sort(Comparator.comparing(row -> String.valueOf(row.get("name"))));
            return BackendServer.ok("Channels", Store.map("channels", rows));
        });

        // Follows the channel, or unfollows it when the caller already follows it.
        server.userCall("channel/follow", request -> {
            Map<String, Object> channel = channel(store, request.require("channel_id"));
            Map<String, Object> follow = store.one("channel_followers", "channel_id", channel.get("id"), "user_id", request.user.get("id"));
            if (follow == null) {
                store.insert("channel_followers", Store.map("channel_id", channel.get("id"), "user_id", request.user.get("id"), "created_at", Store.now()));
            } else {
                store.delete("channel_followers", follow);
            }
            Map<String, Object> row = channelRow(store, channel, request.user);
            return BackendServer.ok(follow == null ? "Followed" : "Unfollowed",
                    Store.map("is_follow", row.get("is_follow"), "follower_count", row.get("follower_count")));
        });

        server.userCall("channel/details", request -> {
            Map<String, Object> channel = channel(store, request.require("channel_id"));
            Map<String, Object> row = channelRow(store, channel, request.user);
            Map<String, Object> organization = store.one("organizations", "id", channel.get("organization_id"));
            row.put("organization_name", organization == null ? null : organization.get("name"));
            row.put("created_at", channel.get("created_at"));
            return BackendServer.ok("Channel details", row);
        });

        // One page of the channel's messages, newest first: page 1 holds the newest `limit` (10).
        server.userCall("channel/messages", request -> {
            Map<String, Object> channel = channel(store, request.require("channel_id"));
            List<Map<String, Object>> messages = newestFirst(store, channel);
            int page = Math.max(1, number(request.param("page"), 1));
            int limit = Math.max(1, number(request.param("limit"), 10));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = (page - 1) * limit; i < Math.min(page * limit, messages.size()); i++) {
                rows.add(messageRow(store, messages.get(i)));
            }
            return BackendServer.ok("Messages", Store.map("total_page", (messages.size() + limit - 1) / limit,
                    "page", page, "messages", rows));
        });

        // Text in `message`, an optional picture as the multipart file `image`.
        server.userCall("channel/send-message", request -> {
            Map<String, Object> channel = channel(store, request.require("channel_id"));
            Map<String, Object> teacher = teacherOf(store, channel, request.user, "post");
            String text = request.param("message") == null ? "" : request.param("message").trim();
            String image = null;
            for (Request.Upload file : request.files) {
                if (file.field.equals("image") && file.bytes.length > 0) image = server.saveMedia(file);
            }
            if (text.isEmpty() && image == null) throw new Request.Fail("Cannot send empty message");
            Map<String, Object> message = store.insert("channel_messages", Store.map("channel_id", channel.get("id"),
                    "sender_teacher_id", teacher.get("teacher_id"), "sender_user_id", request.user.get("id"),
                    "message", text, "image", image, "timestamp", Store.now(), "edited_at", null));
            return BackendServer.ok("Message sent", messageRow(store, message));
        });

        server.userCall("channel/edit-message", request -> {
            Map<String, Object> message = message(store, request.require("message_id"));
            teacherOf(store, store.one("channels", "id", message.get("channel_id")), request.user, "edit");
            String text = request.param("message") == null ? "" : request.param("message").trim();
            if (text.isEmpty() && message.get("image") == null) throw new Request.Fail("Cannot send empty message");
            message.put("message", text);
            message.put("edited_at", Store.now());
            return BackendServer.ok("Message updated", messageRow(store, message));
        });

        server.userCall("channel/delete-message", request -> {
            Map<String, Object> message = message(store, request.require("message_id"));
            teacherOf(store, store.one("channels", "id", message.get("channel_id")), request.user, "delete");
            store.delete("channel_messages", message);
            return BackendServer.ok("Message deleted", Store.map("id", message.get("id")));
        });
    }

    private static Map<String, Object> channel(Store store, String id) {
        Map<String, Object> channel = store.one("channels", "id", id);
        if (channel == null) throw new Request.Fail("Channel not found");
        return channel;
    }

    private static Map<String, Object> message(Store store, String id) {
        Map<String, Object> message = store.one("channel_messages", "id", id);
        if (message == null) throw new Request.Fail("Message not found");
        return message;
    }

    /** The caller's teacher membership in the channel's organisation; anyone else is refused. */
    private static Map<String, Object> teacherOf(Store store, Map<String, Object> channel, Map<String, Object> user, String action) {
        Map<String, Object> membership = store.one("memberships", "user_id", user.get("id"),
                "organization_id", channel.get("organization_id"), "role", "teacher");
        if (membership == null) throw new Request.Fail("Only teachers of this channel's organization can " + action + " messages");
        return membership;
    }

    private static boolean follows(Store store, Map<String, Object> channel, Map<String, Object> user) {
        return store.one("channel_followers", "channel_id", channel.get("id"), "user_id", user.get("id")) != null;
    }

    private static List<Map<String, Object>> newestFirst(Store store, Map<String, Object> channel) {
        List<Map<String, Object>> messages = store.where("channel_messages", "channel_id", channel.get("id"));
        messages.sort(Comparator.comparing((Map<String, Object> m) -> String.valueOf(m.get("timestamp")))
                .thenComparing(m -> ((Number) m.get("id")).longValue()).reversed());
        return messages;
    }

    private static Map<String, Object> channelRow(Store store, Map<String, Object> channel, Map<String, Object> user) {
        List<Map<String, Object>> messages = newestFirst(store, channel);
        Map<String, Object> last = messages.isEmpty() ? null : messages.get(0);
        return Store.map("id", channel.get("id"), "name", channel.get("name"), "organization_id", channel.get("organization_id"),
                "image", channel.get("image"), "description", channel.get("description"),
                "last_message", last == null ? null : last.get("message"),
                "last_message_date", last == null ? null : last.get("timestamp"),
                "message_count", String.valueOf(messages.size()),
                "is_follow", follows(store, channel, user) ? "1" : "0",
                "follower_count", String.valueOf(store.where("channel_followers", "channel_id", channel.get("id")).size()));
    }

    /** A message with its sender, the teacher who posted it ({id, name}), or null. */
    private static Map<String, Object> messageRow(Store store, Map<String, Object> message) {
        Map<String, Object> teacher = store.one("teachers", "id", message.get("sender_teacher_id"));
        return Store.map("id", message.get("id"), "channel_id", message.get("channel_id"), "message", message.get("message"),
                "image", message.get("image"), "timestamp", message.get("timestamp"), "edited_at", message.get("edited_at"),
                "sender", teacher == null ? null : Store.map("id", teacher.get("id"), "name", teacher.get("name")));
    }

    private static int number(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
