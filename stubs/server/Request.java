package server;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Backend stand-in: one request as the app's servers would see it (path, query and form fields).
 */
public class Request {

    public final String method;
    public final String host;
    public final String path;
    public final String query;
    public final String contentType;
    public final byte[] body;
    public final boolean secure;
    /** Query and form fields together; a form field wins over a query field of the same name. */
    public final Map<String, String> params = new LinkedHashMap<String, String>();

    public Request(String method, String host, URI uri, String contentType, byte[] body, boolean secure) {
        this.method = method;
        int colon = host.indexOf(':');
        this.host = colon >= 0 ? host.substring(0, colon) : host;
        this.path = uri.getRawPath() == null ? "/" : decode(uri.getRawPath());
        this.query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        this.contentType = contentType == null ? "" : contentType.toLowerCase();
        this.body = body == null ? new byte[0] : body;
        this.secure = secure;
        parseForm(this.query);
        if (this.contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(bodyText());
        } else if (this.contentType.startsWith("multipart/form-data")) {
            parseMultipart();
        }
    }

    public String bodyText() {
        try {
            return new String(body, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /** The field's value, "" when absent. */
    public String get(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    public String get(String name, String fallback) {
        String v = params.get(name);
        return v == null || v.length() == 0 ? fallback : v;
    }

    public int getInt(String name, int fallback) {
        try {
            return Integer.parseInt(get(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** First non-empty value among the names (callers send the account id as accid or ttaccid ...). */
    public String first(String... names) {
        for (String n : names) {
            String v = params.get(n);
            if (v != null && v.length() > 0 && !"null".equals(v)) {
                return v;
            }
        }
        return "";
    }

    private void parseForm(String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq >= 0 ? pair.substring(0, eq) : pair);
            String value = eq >= 0 ? decode(pair.substring(eq + 1)) : "";
            if (name.length() > 0) {
                params.put(name, value);
            }
        }
    }

    /** Text parts become fields; a file part is kept as its size in bytes. */
    private void parseMultipart() {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").trim();
        String text;
        try {
            text = new String(body, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            return;
        }
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            int n = head.indexOf("name=\"");
            if (n < 0) {
                continue;
            }
            String name = head.substring(n + 6, head.indexOf('"', n + 6));
            if (head.contains("filename=")) {
                params.put(name, "<file " + content.length() + " bytes>");
            } else {
                try {
                    params.put(name, new String(content.getBytes("ISO-8859-1"), "UTF-8"));
                } catch (UnsupportedEncodingException ignored) {
                }
            }
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    @Override
    public String toString() {
        return method + " " + (secure ? "https://" : "http://") + host + path + (query.length() > 0 ? "?" + query : "");
    }
}
