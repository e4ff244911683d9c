// Replacement of the app's server: a JSON reply and the envelope shapes the app's parsers read.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A status code and a JSON body. The envelope helpers build what app.json.EntityJsonParser reads:
 * "Code" (0 = success), "Msg" (required when Code is not 0), a list under "Data" and one object
 * under "EntityObject".
 */
public class Reply {

    public final int status;
    public final JsonElement body;
    /** A file's bytes sent instead of the JSON body (see bytes()), else null. */
    public byte[] raw;
    public String contentType;

    public Reply(int status, JsonElement body) {
        this.status = status;
        this.body = body;
    }

    /** A file: its bytes with status 200 and the given content type. */
    public static Reply bytes(String contentType, byte[] bytes) {
        Reply reply = new Reply(200, null);
        reply.raw = bytes;
        reply.contentType = contentType;
        return reply;
    }

    /** Any JSON body with status 200, for replies outside the envelope (e.g. {"code":..}). */
    public static Reply json(JsonElement body) {
        return new Reply(200, body);
    }

    /** {"Code":code,"Msg":msg} */
    public static JsonObject envelope(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", code);
        o.addProperty("Msg", msg == null ? "" : msg);
        return o;
    }

    /** {"Code":0,"Msg":""} */
    public static Reply ok() {
        return json(envelope(0, ""));
    }

    /** {"Code":0,"Msg":msg} */
    public static Reply ok(String msg) {
        return json(envelope(0, msg));
    }

    /** {"Code":code,"Msg":msg}; the app shows msg. */
    public static Reply error(int code, String msg) {
        return json(envelope(code, msg));
    }

    /** {"Code":0,"Msg":"","Data":[...]} */
    public static Reply data(JsonArray items) {
        JsonObject o = envelope(0, "");
        o.add("Data", items);
        return json(o);
    }

    /** {"Code":0,"Msg":msg,"EntityObject":{...}} */
    public static Reply entity(String msg, JsonObject entity) {
        JsonObject o = envelope(0, msg);
        o.add("EntityObject", entity);
        return json(o);
    }

    static Reply notFound(String path) {
        JsonObject o = envelope(404, "not found: " + path);
        return new Reply(404, o);
    }
}
