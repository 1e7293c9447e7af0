package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * An answer of the replacement server: status, content type and body.
 */
public class Reply {
    public final int status;
    public final String contentType;
    public final byte[] body;

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply text(int status, String contentType, String text) {
        return new Reply(status, contentType + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply json(JsonObject object) {
        return text(200, "application/json", object.toString());
    }

    public static Reply notFound() {
        return text(404, "text/plain", "not found");
    }

    /** {"code":1,"msg":msg} plus the data node when it is not null. */
    public static Reply ok(String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data);
        }
        return json(o);
    }

    /** A list answer: {"code":1,"msg":"","data":[...]} */
    public static Reply list(JsonArray items) {
        return ok("", items);
    }

    /** A refused request: {"code":0,"msg":reason}. */
    public static Reply refused(String reason) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", reason);
        return json(o);
    }
}
