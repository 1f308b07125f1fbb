/*
 * Stand-in for the outside e-mail sending web service that the app's "forgot PIN" calls
 * (utility/RetreivePin) to mail the stored PIN to the recovery address. Nothing leaves this
 * machine: an accepted mail is delivered to an outbox kept in memory, which can be read back in
 * the same JVM (outbox()) or over HTTP (GET /outbox). JDK only, so it also runs as a plain program.
 *
 * API (bound to the loopback address only):
 *   POST /send    header  Authorization: <the configured key>
 *                 body    {"toAddresses":"<recipient>","subject":"<subject>","body":"<text>"}
 *                 200 {"status":"Success"}  delivered to the outbox
 *                 401 {"status":"Unauthorized"}  Authorization missing or not the configured key
 *                 400 {"status":"Bad Request"}  not a JSON object, recipient not a well-formed
 *                     address, subject or body missing or empty
 *   GET /outbox   the delivered mails as plain text, oldest first
 *
 * Start:  java -cp <classes> pinmail.PinMailService [port [key]]
 *         port defaults to 8025, key to the system property "pinmail.auth" or "pinmail-local-key"
 *         (the app's defaults: RetreivePin.serviceUrl http://localhost:8025/send, same key).
 * Tests:  PinMailService s = PinMailService.start(0, key);  // 0 = any free port
 *         RetreivePin.serviceUrl = s.getSendUrl(); ...; s.outbox(); s.stop();
 */
package pinmail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class PinMailService {

    public static final int DEFAULT_PORT = 8025;
    public static final String DEFAULT_KEY = System.getProperty("pinmail.auth", "pinmail-local-key");

    private static final Pattern ADDRESS = Pattern.compile("[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+");

    /** One delivered mail. */
    public static final class Mail {
        public final String to;
        public final String subject;
        public final String body;

        Mail(String to, String subject, String body) {
            this.to = to;
            this.subject = subject;
            this.body = body;
        }

        @Override
        public String toString() {
            return "To: " + to + "\nSubject: " + subject + "\n\n" + body + "\n";
        }
    }

    private final HttpServer server;
    private final String key;
    private final List<Mail> outbox = new ArrayList<>();

    private PinMailService(HttpServer server, String key) {
        this.server = server;
        this.key = key;
    }

    /** Starts the service on the loopback address; port 0 takes any free port. */
    public static PinMailService start(int port, String key) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        PinMailService service = new PinMailService(server, key);
        server.createContext("/send", service::send);
        server.createContext("/outbox", service::showOutbox);
        server.start();
        return service;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address to give the app, e.g. http://localhost:8025/send. */
    public String getSendUrl() {
        return "http://localhost:" + getPort() + "/send";
    }

    /** A copy of the delivered mails, oldest first. */
    public List<Mail> outbox() {
        synchronized (outbox) {
            return new ArrayList<>(outbox);
        }
    }

    private void send(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "{\"status\":\"Method Not Allowed\"}");
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String request = read(exchange.getRequestBody());
        if (!key.equals(auth)) {
            answer(exchange, 401, "{\"status\":\"Unauthorized\"}");
            return;
        }
        Map<String, String> fields = parseObject(request);
        String to = fields == null ? null : fields.get("toAddresses");
        String subject = fields == null ? null : fields.get("subject");
        String body = fields == null ? null : fields.get("body");
        if (to == null || !ADDRESS.matcher(to).matches() || subject == null || subject.isEmpty()
                || body == null || body.isEmpty()) {
            answer(exchange, 400, "{\"status\":\"Bad Request\"}");
            return;
        }
        synchronized (outbox) {
            outbox.add(new Mail(to, subject, body));
        }
        answer(exchange, 200, "{\"status\":\"Success\"}");
    }

    private void showOutbox(HttpExchange exchange) throws IOException {
        read(exchange.getRequestBody());
        StringBuilder text = new StringBuilder();
        for (Mail mail : outbox()) {
            text.append(mail).append("----\n");
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Reads a flat JSON object. String members are kept with their escapes resolved, other values
     * (numbers, true, false, null) are skipped. Returns null when the text is not such an object.
     */
    static Map<String, String> parseObject(String text) {
        int[] pos = {0};
        Map<String, String> fields = new HashMap<>();
        try {
            skipSpace(text, pos);
            expect(text, pos, '{');
            skipSpace(text, pos);
            if (text.charAt(pos[0]) == '}') {
                pos[0]++;
            } else {
                while (true) {
                    skipSpace(text, pos);
                    String name = parseString(text, pos);
                    skipSpace(text, pos);
                    expect(text, pos, ':');
                    skipSpace(text, pos);
                    if (text.charAt(pos[0]) == '"') {
                        fields.put(name, parseString(text, pos));
                    } else {
                        int start = pos[0];
                        while (pos[0] < text.length() && "-+.eE0123456789truefalsn".indexOf(text.charAt(pos[0])) >= 0) {
                            pos[0]++;
                        }
                        if (start == pos[0]) {
                            return null;
                        }
                    }
                    skipSpace(text, pos);
                    char c = text.charAt(pos[0]++);
                    if (c == '}') {
                        break;
                    }
                    if (c != ',') {
                        return null;
                    }
                }
            }
            skipSpace(text, pos);
            return pos[0] == text.length() ? fields : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void skipSpace(String text, int[] pos) {
        while (pos[0] < text.length() && Character.isWhitespace(text.charAt(pos[0]))) {
            pos[0]++;
        }
    }

    private static void expect(String text, int[] pos, char c) {
        if (text.charAt(pos[0]++) != c) {
            throw new IllegalArgumentException("expected " + c);
        }
    }

    private static String parseString(String text, int[] pos) {
        expect(text, pos, '"');
        StringBuilder value = new StringBuilder();
        while (true) {
            char c = text.charAt(pos[0]++);
            if (c == '"') {
                return value.toString();
            }
            if (c != '\\') {
                value.append(c);
                continue;
            }
            char e = text.charAt(pos[0]++);
            switch (e) {
                case 'b': value.append('\b'); break;
                case 'f': value.append('\f'); break;
                case 'n': value.append('\n'); break;
                case 'r': value.append('\r'); break;
                case 't': value.append('\t'); break;
                case 'u':
                    value.append((char) Integer.parseInt(text.substring(pos[0], pos[0] + 4), 16));
                    pos[0] += 4;
                    break;
                default: value.append(e); // '"', '\\' and '/'
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String key = args.length > 1 ? args[1] : DEFAULT_KEY;
        PinMailService service = start(port, key);
        System.out.println("PIN mail service on " + service.getSendUrl()
                + " (outbox: http://localhost:" + service.getPort() + "/outbox); Ctrl-C stops it.");
    }
}
