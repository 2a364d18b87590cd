// A stand-in for the app's server, which can't be had: the answers of the engines no package
// provides (solutions, plotting info, image-to-LaTeX). Each answer is computed from the request,
// so the app's success and failure paths both run.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Answers three kinds of request from static methods with no shared mutable state. solution and
 * plottingInfo run text through MathEngine.parse and roots. multipart splits an upload body, and
 * ocr checks a Part's bytes for a JPEG start and a frame header through jpegSize before it builds
 * a quadratic. Input that can't be read does not produce an answer. Instead, solution gives the
 * string "" or "null", plottingInfo throws BadGraph, and ocr gives a JSON object with success
 * false and an incremented user_message_count.
 */
final class Engines {

    private Engines() {
    }

    // ---- /pub_api/solution ----

    /**
     * The solution of a query as LaTeX: the app shows the whole reply as the solution. An empty
     * query answers "null", which the app treats as "no solution" (its failure path); a query the
     * engine can't read answers "", and the app opens it in the solver instead.
     */
    static String solution(String query) {
        if (query == null || query.trim().isEmpty()) {
            return "null";
        }
        try {
            MathEngine.Parsed parsed = MathEngine.parse(query);
            if (!parsed.usesX) {
                // "2+2=4" is true or false; "2+2" has a value.
                double value = parsed.fn.at(0);
                return parsed.equation ? (Math.abs(value) < 1e-9 ? "\\text{true}" : "\\text{false}") : "=" + MathEngine.format(value);
            }
            // An equation's solutions, or the roots of a function or expression.
            List<String> roots = new ArrayList<>();
            for (double r : MathEngine.roots(parsed.fn, -100, 100)) {
                roots.add("x=" + MathEngine.format(r));
            }
            return roots.isEmpty() ? "\\text{no real solution}" : String.join(",\\:", roots);
        } catch (MathEngine.ParseError e) {
            return "";
        }
    }

    // ---- /pub_api/graph/plottingInfo ----

    /** Thrown when the userGraph sent cannot be read; the stand-in then answers 400. */
    static final class BadGraph extends Exception {
        private static final long serialVersionUID = 1L;

        BadGraph(String message) {
            super(message);
        }
    }

    /**
     * Plotting info for the graph the app sent: for each formula in it, whether it reads, its
     * roots and y-intercept in the view, and sample points. The reply is a JSON object, as the
     * app puts it straight into "updateGraph(...)".
     */
    static String plottingInfo(String userGraph, String origin) throws BadGraph {
        if (userGraph == null || userGraph.trim().isEmpty()) {
            throw new BadGraph("userGraph is missing");
        }
        JsonElement graph;
        try {
            graph = JsonParser.parseString(userGraph);
        } catch (RuntimeException e) {
            throw new BadGraph("userGraph is not JSON: " + e.getMessage());
        }
        // The app sends what the web view evaluated, which may be a JSON string holding JSON.
        List<String> formulas = new ArrayList<>();
        if (graph.isJsonPrimitive() && graph.getAsJsonPrimitive().isString()) {
            String inner = graph.getAsString();
            try {
                JsonElement parsed = JsonParser.parseString(inner);
                if (parsed.isJsonObject() || parsed.isJsonArray()) {
                    graph = parsed;
                }
            } catch (RuntimeException ignored) {
                // plain text: a single formula
            }
            if (graph.isJsonPrimitive()) {
                if (inner.trim().isEmpty()) {
                    throw new BadGraph("userGraph is empty");
                }
                formulas.add(inner);
            }
        } else if (graph.isJsonNull() || graph.isJsonPrimitive()) {
            throw new BadGraph("userGraph is not a graph");
        }
        collectFormulas(graph, formulas, 0);

        double xmin = number(graph, "xmin", "xMin", -10);
        double xmax = number(graph, "xmax", "xMax", 10);
        if (graph.isJsonObject() && graph.getAsJsonObject().has("viewport")
                && graph.getAsJsonObject().get("viewport").isJsonObject()) {
            JsonObject vp = graph.getAsJsonObject().getAsJsonObject("viewport");
            xmin = number(vp, "xmin", "xMin", xmin);
            xmax = number(vp, "xmax", "xMax", xmax);
        }
        if (!(xmin < xmax)) {
            xmin = -10;
            xmax = 10;
        }

        JsonObject out = new JsonObject();
        out.add("graph", graph);
        out.addProperty("origin", origin == null ? "" : origin);
        JsonObject viewport = new JsonObject();
        viewport.addProperty("xmin", xmin);
        viewport.addProperty("xmax", xmax);
        out.add("viewport", viewport);
        JsonArray funcs = new JsonArray();
        for (String f : formulas) {
            JsonObject o = new JsonObject();
            o.addProperty("input", f);
            try {
                MathEngine.Parsed p = MathEngine.parse(f);
                o.addProperty("valid", true);
                o.addProperty("kind", p.equation ? "equation" : (p.usesX ? "function" : "constant"));
                JsonArray roots = new JsonArray();
                for (double r : MathEngine.roots(p.fn, xmin, xmax)) {
                    roots.add(MathEngine.round(r));
                }
                o.add("roots", roots);
                if (!p.equation) {
                    o.add("yIntercept", jsonNumber(p.fn.at(0)));
                    JsonArray points = new JsonArray();
                    int n = 40;
                    for (int i = 0; i <= n; i++) {
                        double x = xmin + (xmax - xmin) * i / n;
                        JsonArray pt = new JsonArray();
                        pt.add(MathEngine.round(x));
                        pt.add(jsonNumber(p.fn.at(x)));
                        points.add(pt);
                    }
                    o.add("points", points);
                }
            } catch (MathEngine.ParseError e) {
                o.addProperty("valid", false);
                o.addProperty("error", e.getMessage());
            }
            funcs.add(o);
        }
        out.add("functions", funcs);
        // The app reads the formulas it draws from funcsToDraw.funcs (GraphLoader, for the rate prompt).
        JsonObject toDraw = new JsonObject();
        JsonArray inputs = new JsonArray();
        formulas.forEach(inputs::add);
        toDraw.add("funcs", inputs);
        out.add("funcsToDraw", toDraw);
        return out.toString();
    }

    private static final String[] FORMULA_KEYS = {"latex", "formula", "input", "expression", "func", "text", "value"};

    /** Formulas are the strings under "formulas", "funcs", "functions" (or "funcsToDraw.funcs"). */
    private static void collectFormulas(JsonElement e, List<String> out, int depth) {
        if (depth > 6 || e == null) {
            return;
        }
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                if (item.isJsonPrimitive() && item.getAsJsonPrimitive().isString()) {
                    if (!item.getAsString().trim().isEmpty()) {
                        out.add(item.getAsString());
                    }
                } else if (item.isJsonObject()) {
                    JsonObject o = item.getAsJsonObject();
                    for (String k : FORMULA_KEYS) {
                        if (o.has(k) && o.get(k).isJsonPrimitive() && !o.get(k).getAsString().trim().isEmpty()) {
                            out.add(o.get(k).getAsString());
                            break;
                        }
                    }
                }
            }
            return;
        }
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                String k = en.getKey();
                if (k.equals("formulas") || k.equals("funcs") || k.equals("functions")) {
                    collectFormulas(en.getValue(), out, depth + 1);
                } else if (k.equals("funcsToDraw") && en.getValue().isJsonObject()) {
                    collectFormulas(en.getValue(), out, depth + 1);
                }
            }
        }
    }

    private static double number(JsonElement e, String a, String b, double def) {
        if (e == null || !e.isJsonObject()) {
            return def;
        }
        JsonObject o = e.getAsJsonObject();
        for (String k : new String[] {a, b}) {
            if (o.has(k) && o.get(k).isJsonPrimitive()) {
                try {
                    double v = o.get(k).getAsDouble();
                    if (Double.isFinite(v)) {
                        return v;
                    }
                } catch (RuntimeException ignored) {
                    // not a number
                }
            }
        }
        return def;
    }

    private static JsonElement jsonNumber(double v) {
        return Double.isFinite(v) ? new JsonPrimitive(MathEngine.round(v)) : JsonNull.INSTANCE;
    }

    // ---- {OCR}/api/getLatex ----

    /** One uploaded file of a multipart/form-data body. */
    static final class Part {
        final String name;
        final String filename;
        final String contentType;
        final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** Splits a multipart/form-data body; returns null when the content type is not multipart. */
    static List<Part> multipart(String contentType, byte[] body) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
            return null;
        }
        String boundary = null;
        for (String piece : contentType.split(";")) {
            String t = piece.trim();
            if (t.toLowerCase().startsWith("boundary=")) {
                boundary = t.substring("boundary=".length());
                if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() >= 2) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
            }
        }
        if (boundary == null || boundary.isEmpty()) {
            return null;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            // skip CRLF after the delimiter
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
                start += 2;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) {
                break;
            }
            int next = indexOf(body, delim, headerEnd + 4);
            if (next < 0) {
                break;
            }
            int dataEnd = next;
            if (dataEnd >= 2 && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') {
                dataEnd -= 2;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            String name = null;
            String filename = null;
            String type = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = headerParam(line, "name");
                    filename = headerParam(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring("content-type:".length()).trim();
                }
            }
            byte[] data = new byte[Math.max(0, dataEnd - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, data, 0, data.length);
            parts.add(new Part(name, filename, type, data));
            pos = next;
        }
        return parts;
    }

    private static String headerParam(String line, String key) {
        for (String piece : line.split(";")) {
            String t = piece.trim();
            if (t.startsWith(key + "=")) {
                String v = t.substring(key.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Width and height from a JPEG's start-of-frame marker, or null when there is none. */
    static int[] jpegSize(byte[] d) {
        if (d.length < 4 || (d[0] & 0xFF) != 0xFF || (d[1] & 0xFF) != 0xD8) {
            return null;
        }
        int i = 2;
        while (i + 3 < d.length) {
            if ((d[i] & 0xFF) != 0xFF) {
                return null;
            }
            int marker = d[i + 1] & 0xFF;
            if (marker == 0xFF) {
                i++; // fill byte
                continue;
            }
            if (marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7)) {
                i += 2;
                continue;
            }
            if (marker == 0xD9 || marker == 0xDA) {
                return null; // end of image or scan data before any frame header
            }
            int len = ((d[i + 2] & 0xFF) << 8) | (d[i + 3] & 0xFF);
            if (len < 2) {
                return null;
            }
            boolean sof = marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC;
            if (sof) {
                if (i + 8 >= d.length) {
                    return null;
                }
                int height = ((d[i + 5] & 0xFF) << 8) | (d[i + 6] & 0xFF);
                int width = ((d[i + 7] & 0xFF) << 8) | (d[i + 8] & 0xFF);
                if (width == 0 || height == 0) {
                    return null;
                }
                return new int[] {width, height};
            }
            i += 2 + len;
        }
        return null;
    }

    /**
     * The OCR answer, in the fields the app reads (latex, success, error, user_message,
     * user_message_count). failuresSoFar counts this session's earlier failures.
     */
    static JsonObject ocr(Part image, int failuresSoFar) {
        JsonObject out = new JsonObject();
        String error = null;
        String userMessage = null;
        int[] size = null;
        if (image == null) {
            error = "no image part named 'data'";
            userMessage = "No image was received. Please try again.";
        } else if (image.data.length == 0) {
            error = "empty image";
            userMessage = "No image was received. Please try again.";
        } else if (image.data.length < 3 || (image.data[0] & 0xFF) != 0xFF || (image.data[1] & 0xFF) != 0xD8
                || (image.data[2] & 0xFF) != 0xFF) {
            error = "image is not a JPEG";
            userMessage = "The image could not be read. Please try again.";
        } else {
            size = jpegSize(image.data);
            if (size == null) {
                error = "JPEG has no readable frame header";
                userMessage = "The image could not be read. Please try again.";
            }
        }
        if (error != null) {
            out.addProperty("success", false);
            out.addProperty("error", error);
            out.addProperty("user_message", userMessage);
            out.addProperty("user_message_count", failuresSoFar + 1);
            return out;
        }
        // A made-up but repeatable reading: a quadratic whose coefficients come from the image's
        // size and a checksum of its bytes.
        CRC32 crc = new CRC32();
        crc.update(image.data);
        long sum = crc.getValue();
        int a = size[0] % 9 + 1;
        int b = size[1] % 9 + 1;
        int c = (int) (sum % 9) + 1;
        String latex = (a == 1 ? "" : Integer.toString(a)) + "x^{2}" + ((sum & 1) == 0 ? "+" : "-")
                + (b == 1 ? "" : Integer.toString(b)) + "x" + ((sum & 2) == 0 ? "+" : "-") + c;
        out.addProperty("success", true);
        out.addProperty("latex", latex);
        out.addProperty("user_message_count", 0);
        return out;
    }
}
