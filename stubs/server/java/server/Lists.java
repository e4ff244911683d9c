// Replacement of the app's server: list helpers shared by the route groups (paging, lookup by id).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Lists {

    private Lists() {
    }

    /**
     * One page of items: pageIndex counts from 0 (callers turn the app's page number into it),
     * size items a page. A page past the end is empty.
     */
    public static JsonArray page(JsonArray items, int pageIndex, int size) {
        JsonArray out = new JsonArray();
        if (pageIndex < 0 || size <= 0) {
            return out;
        }
        long from = (long) pageIndex * size;
        for (long i = from; i < items.size() && i < from + size; i++) {
            out.add(items.get((int) i));
        }
        return out;
    }

    /** The first object whose field key, read as text, equals value; null if none. */
    public static JsonObject find(JsonArray items, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement e : items) {
            if (e.isJsonObject()) {
                JsonObject o = e.getAsJsonObject();
                JsonElement v = o.get(key);
                if (v != null && v.isJsonPrimitive() && value.equals(v.getAsString())) {
                    return o;
                }
            }
        }
        return null;
    }

    /** The items whose field key, read as text, equals value. */
    public static JsonArray where(JsonArray items, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            if (text(e.getAsJsonObject(), key).equals(value)) {
                out.add(e);
            }
        }
        return out;
    }

    /** A copy of the object holding only the named fields that it has. */
    public static JsonObject pick(JsonObject source, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys) {
            JsonElement v = source.get(key);
            if (v != null && !v.isJsonNull()) {
                out.add(key, v.deepCopy());
            }
        }
        return out;
    }

    /** The next free id: one above the largest int of the field in the items, and at least first. */
    public static int nextId(JsonArray items, String field, int first) {
        int next = first;
        for (JsonElement e : items) {
            next = Math.max(next, number(e.getAsJsonObject(), field, 0) + 1);
        }
        return next;
    }

    /** The text of a field, "" when it is missing or null. */
    public static String text(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    /** The int of a field, defaultValue when it is missing or null. */
    public static int number(JsonObject o, String key, int defaultValue) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? defaultValue : v.getAsInt();
    }
}
