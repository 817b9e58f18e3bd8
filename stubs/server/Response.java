package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;

/**
 * Backend stand-in: one answer (status, content type, body).
 */
public class Response {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final int status;
    public final String contentType;
    public final byte[] body;

    public Response(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Response json(Object value) {
        return text(200, "application/json; charset=UTF-8", GSON.toJson(value));
    }

    public static Response text(int status, String text) {
        return text(status, "text/plain; charset=UTF-8", text);
    }

    public static Response html(String text) {
        return text(200, "text/html; charset=UTF-8", text);
    }

    public static Response text(int status, String type, String text) {
        try {
            return new Response(status, type, text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
