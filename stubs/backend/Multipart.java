/*
 * Part of the replacement of the app's own backend server (stubs/backend, see BackendServer):
 * a small multipart/form-data parser for the uploads the client sends with commons-httpclient
 * (FilePart, StringPart) and for the Qiniu stand-in's upload. Parts may come in any order.
 */
package backend;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

final class Multipart {

    static final class Part {
        String name;
        String fileName;
        String contentType;
        byte[] data;

        String text() {
            Charset cs = StandardCharsets.UTF_8;
            if (contentType != null) {
                int at = contentType.toLowerCase(Locale.ROOT).indexOf("charset=");
                if (at >= 0) {
                    try {
                        String name = contentType.substring(at + 8).split(";")[0].trim().replace("\"", "");
                        if (!name.equalsIgnoreCase("US-ASCII")) {
                            cs = Charset.forName(name);
                        }
                    } catch (RuntimeException e) {
                        cs = StandardCharsets.UTF_8;
                    }
                }
            }
            return new String(data, cs);
        }
    }

    private Multipart() {
    }

    static List<Part> parse(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<Part>();
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = p.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return parts;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLine(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                pos = next;
                continue;
            }
            Part part = new Part();
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    part.name = attr(line, "name");
                    part.fileName = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            }
            part.data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            if (part.name != null) {
                parts.add(part);
            }
            pos = next;
        }
        return parts;
    }

    private static String attr(String line, String key) {
        for (String p : line.split(";")) {
            p = p.trim();
            if (p.startsWith(key + "=")) {
                String v = p.substring(key.length() + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int skipLine(byte[] b, int from) {
        for (int i = from; i < b.length; i++) {
            if (b[i] == '\n') {
                return i + 1;
            }
        }
        return b.length;
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (b[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
