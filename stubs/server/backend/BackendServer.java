/*
 * Stand-in for the app's backend, which can't be had here: one small HTTP server on this machine
 * (com.sun.net.httpserver) that routes on the host and path the app names (HostMapping sends them
 * here as /<host>/<path>). It serves the lists from the data files in stubs/data and does the small
 * work itself: coupon rules, recorded orders and SMS, a real RSA key pair with the CCAvenue gateway
 * decrypting the encrypted order, numerology numbers and the western sun sign. Kundali and sadesati
 * need an ephemeris: plain stand-ins. The CCAvenue gateway is a billing service: it answers unpaid.
 * It also runs a small SMTP sink that keeps the mails it is sent.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class BackendServer {

    /** An answer: status, content type, body and, for a redirect, its location. */
    public static class Answer {
        final int status;
        final String type;
        final byte[] body;
        String location;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Answer text(int status, String type, String body) {
            return new Answer(status, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static BackendServer instance;

    /** The data files of stubs/data by name; a test may put another answer in their place. */
    public final Map<String, String> data = new ConcurrentHashMap<>();
    /** The query of every recorded order, with the endpoint that took it. */
    public final List<Map<String, String>> orders = Collections.synchronizedList(new ArrayList<>());
    /** The orders that reached the gateway, decrypted. */
    public final List<Map<String, String>> payments = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> sms = Collections.synchronizedList(new ArrayList<>());
    public final List<String> mails = Collections.synchronizedList(new ArrayList<>());
    public final Set<String> usedCoupons = Collections.synchronizedSet(new HashSet<>());
    public final KeyPair rsaKeys;
    public final int port, smtpPort;
    private final Map<String, Function<Map<String, String>, Answer>> routes = new HashMap<>();

    /** The one server of this JVM's tests or start, made on first use. */
    public static synchronized BackendServer get() throws Exception {
        if (instance == null) {
            instance = new BackendServer(Paths.get("stubs", "data"));
        }
        return instance;
    }

    public BackendServer(Path dataDir) throws Exception {
        try (java.util.stream.Stream<Path> files = Files.list(dataDir)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                data.put(file.getFileName().toString(), new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            }
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        rsaKeys = generator.generateKeyPair();

        String company = "www.company.example/mobileAPI/";
        routes.put(company + "check_app_version.php", q -> json("check_app_version.json"));
        routes.put(company + "AlvotroApp/horoscope.php", q -> json("horoscopes.json"));
        routes.put(company + "AlvotroApp/banner.php", q -> json("banners.json"));
        routes.put(company + "AlvotroApp/astrologer_list.php", q -> json("astrologers.json"));
        routes.put(company + "AlvotroApp/online_puja.php", q -> json("pujas.json"));
        routes.put(company + "AlvotroApp/service_initiate_payment.php", q -> order("service_initiate_payment", q));
        routes.put("www.shop.example/mobileAPI/AlvotroApp/service_initiate_payment.php", q -> order("service_initiate_payment", q));
        routes.put("www.service.example/mobileAPI/AlvotroApp/initiate_payment.php", q -> order("initiate_payment", q));
        routes.put("www.service.example/ajax/check_coupon_code_for_mobile.php", this::coupon);
        for (String host : new String[]{"company.example", "service.example", "shop.example"}) {
            routes.put(host + "/mobileAPI/rsa/GetRSA.php", this::rsaKey);
            routes.put(host + "/mobileAPI/rsa/ccavResponseHandler.php", q -> Answer.text(200, "text/html",
                    "<html><body><h3>Transaction status: " + q.get("order_status") + "</h3></body></html>"));
        }
        routes.put("secure.ccavenue.com/transaction/initTrans", this::gateway);
        routes.put("203.0.113.10/astroapi/kundalidetails.php", this::kundali);
        routes.put("horoscope.example/numerology.aspx", this::numerology);
        routes.put("horoscope.company.example/sadhesati_analysis.aspx", q -> Answer.text(200, "text/html",
                "<html><head><title>World Phone India : Astrology Analysis</title></head><body><h2>Sadesati Detail</h2>"
                        + "<p>Sadesati for " + q.get("name") + ", born " + q.get("dob") + ": this stand-in has no ephemeris,"
                        + " so it cannot tell when Saturn crosses the birth moon sign.</p></body></html>"));
        routes.put("smsapi.24x7sms.com/api_2.0/SendSMS.aspx", q -> {
            // Only records the query and sends nothing, while the 24x7sms API delivers the message
            // to MobileNo.
            sms.add(q);
            return Answer.text(200, "text/plain", "Message sent to " + q.get("MobileNo"));
        });
        routes.put("youtube.googleapis.com/youtube/v3/playlists", q -> {
            // Answers from playlists.json by channelId alone and ignores parameters such as part
            // and the API key. The YouTube Data API requires part and an API key or OAuth token.
            JsonObject channels = JsonParser.parseString(data.get("playlists.json")).getAsJsonObject();
            JsonObject answer = channels.getAsJsonObject(String.valueOf(q.get("channelId")));
            return Answer.text(200, "application/json", answer != null ? answer.toString() : "{\"items\":[]}");
        });

        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(daemon()));
        http.start();
        port = http.getAddress().getPort();

        ServerSocket smtp = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        smtpPort = smtp.getLocalPort();
        daemon().newThread(() -> smtpSink(smtp)).start();
    }

    private static java.util.concurrent.ThreadFactory daemon() {
        return runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        };
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().substring(1);
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        query.putAll(form(body.toString("UTF-8")));
        Function<Map<String, String>, Answer> route = routes.get(path);
        Answer answer;
        if (route != null) {
            answer = route.apply(query);
        } else if (path.endsWith(".png")) {
            answer = new Answer(200, "image/png", png(path.hashCode()));
        } else {
            answer = Answer.text(404, "text/plain", "Not found: " + path);
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        if (answer.location != null) {
            exchange.getResponseHeaders().set("Location", answer.location);
        }
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return values;
    }

    private Answer json(String file) {
        return Answer.text(200, "application/json", data.get(file));
    }

    private Answer order(String endpoint, Map<String, String> query) {
        Map<String, String> order = new LinkedHashMap<>(query);
        order.put("endpoint", endpoint);
        orders.add(order);
        return Answer.text(200, "text/plain", "Order " + query.get("orderid") + " recorded as Pending");
    }

    /**
     * "0" for an unknown code, "1" once the mobile has used it, "id,percent" for a percentage and
     * "id,FLAT,amount" for a flat discount; a code counts as used once it is applied.
     */
    private Answer coupon(Map<String, String> query) {
        String code = String.valueOf(query.get("coupon_code")).trim().toUpperCase();
        JsonObject coupon = JsonParser.parseString(data.get("coupons.json")).getAsJsonObject().getAsJsonObject(code);
        String answer;
        if (coupon == null) {
            answer = "0";
        } else if (!usedCoupons.add(code + "/" + query.get("mobile"))) {
            answer = "1";
        } else if (coupon.has("percent")) {
            answer = coupon.get("id").getAsString() + "," + coupon.get("percent").getAsInt();
        } else {
            answer = coupon.get("id").getAsString() + ",FLAT," + coupon.get("flat").getAsInt();
        }
        return Answer.text(200, "text/plain", answer);
    }

    private Answer rsaKey(Map<String, String> query) {
        if (query.get("access_code") == null || query.get("order_id") == null) {
            return Answer.text(400, "text/plain", "access_code and order_id are required");
        }
        return Answer.text(200, "text/plain", Base64.getEncoder().encodeToString(rsaKeys.getPublic().getEncoded()));
    }

    /** Decrypts the order and sends the buyer back to redirect_url; nothing is ever paid here. */
    private Answer gateway(Map<String, String> query) {
        String status;
        Map<String, String> payment = new LinkedHashMap<>();
        payment.put("order_id", query.get("order_id"));
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, rsaKeys.getPrivate());
            String plain = new String(cipher.doFinal(Base64.getMimeDecoder().decode(query.get("enc_val"))), StandardCharsets.UTF_8);
            payment.putAll(form(plain));
            // Every order that decrypts ends as Aborted, and any order that does not ends as
            // Failure. The buyer is sent straight back with a 302 that carries order_status in
            // plain text. CCAvenue instead shows its payment page and posts an encrypted response
            // to redirect_url.
            status = "Aborted";
        } catch (Exception e) {
            status = "Failure";
        }
        payment.put("order_status", status);
        payments.add(payment);
        Answer answer = Answer.text(302, "text/plain", "");
        try {
            answer.location = query.get("redirect_url") + "?order_id=" + URLEncoder.encode(String.valueOf(query.get("order_id")), "UTF-8")
                    + "&order_status=" + status;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }

    private Answer kundali(Map<String, String> query) {
        JsonObject details = new JsonObject();
        for (String tag : new String[]{"Ascendent(Lagan)", "Ascendent Lord", "Moon Sign(Rashi)", "Moon Sign Lord",
                "Birth Star(Nakshatra)", "Birth Star Lord", "Lucky Gem", "Lucky No", "Lucky Day", "Lucky Color",
                "Current Vimshottari Dasa", "Manglik", "Currently Under SadeSati"}) {
            details.addProperty(tag, "needs an ephemeris (stand-in)");
        }
        details.addProperty("Sun Sign (As per western system)", sunSign(query.get("dob")));
        details.addProperty("image", "https://www.company.example/images/kundali.png");
        JsonArray kundali = new JsonArray();
        kundali.add(details);
        JsonObject answer = new JsonObject();
        answer.add("ProductKundali", kundali);
        return Answer.text(200, "application/json", answer.toString());
    }

    /** The western sun sign of a dd/MM/yyyy date. */
    static String sunSign(String dob) {
        String[] parts = String.valueOf(dob).split("/");
        if (parts.length < 2) {
            return "unknown";
        }
        int day = Integer.parseInt(parts[0].trim()), month = Integer.parseInt(parts[1].trim());
        String[] signs = {"Capricorn", "Aquarius", "Pisces", "Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo",
                "Libra", "Scorpio", "Sagittarius", "Capricorn"};
        int[] firstDay = {20, 19, 21, 20, 21, 21, 23, 23, 23, 23, 22, 22};
        return day >= firstDay[month - 1] ? signs[month] : signs[month - 1];
    }

    private Answer numerology(Map<String, String> query) {
        String name = String.valueOf(query.get("name")).toUpperCase();
        String dob = String.valueOf(query.get("dob"));
        int nameSum = 0;
        for (char c : name.toCharArray()) {
            if (c >= 'A' && c <= 'Z') {
                nameSum += (c - 'A') % 9 + 1;
            }
        }
        String day = dob.contains("/") ? dob.substring(0, dob.indexOf('/')) : dob;
        return Answer.text(200, "text/html", "<html><head><title>Acme Media : Astrology Analysis</title></head><body>"
                + "<h2>Numerology</h2><p>Name number: " + reduce(nameSum) + "</p><p>Psychic number: " + reduce(digitSum(day))
                + "</p><p>Destiny number: " + reduce(digitSum(dob)) + "</p></body></html>");
    }

    static int digitSum(String text) {
        int sum = 0;
        for (char c : text.toCharArray()) {
            if (Character.isDigit(c)) {
                sum += c - '0';
            }
        }
        return sum;
    }

    /** Adds the digits together until one digit is left. */
    static int reduce(int number) {
        while (number > 9) {
            number = digitSum(String.valueOf(number));
        }
        return number;
    }

    /** A small PNG of one solid colour, the placeholder for every image the data names. */
    static byte[] png(int colour) {
        int size = 32;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (colour >> 16);
                raw[i++] = (byte) (colour >> 8);
                raw[i++] = (byte) colour;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] compressed = new byte[raw.length + 64];
        int length = deflater.deflate(compressed);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", java.util.Arrays.copyOf(compressed, length));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, data.length);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        writeInt(out, crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, long value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            out.write((int) (value >> shift));
        }
    }

    /** Speaks just enough SMTP to take mails, and keeps each one whole. */
    private void smtpSink(ServerSocket server) {
        while (true) {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                Writer out = new java.io.OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                out.write("220 localhost stand-in\r\n");
                out.flush();
                for (String line; (line = in.readLine()) != null; ) {
                    String command = line.toUpperCase();
                    if (command.startsWith("DATA")) {
                        out.write("354 End data with <CR><LF>.<CR><LF>\r\n");
                        out.flush();
                        StringBuilder mail = new StringBuilder();
                        for (String dataLine; (dataLine = in.readLine()) != null && !dataLine.equals("."); ) {
                            mail.append(dataLine).append('\n');
                        }
                        mails.add(mail.toString());
                        out.write("250 OK\r\n");
                    } else if (command.startsWith("QUIT")) {
                        out.write("221 Bye\r\n");
                        out.flush();
                        break;
                    } else {
                        // Every command other than DATA and QUIT gets 250, AUTH included, so no
                        // login is checked; a real SMTP server answers AUTH with 334 challenges
                        // and rejects wrong credentials.
                        out.write("250 OK\r\n");
                    }
                    out.flush();
                }
            } catch (IOException e) {
                if (server.isClosed()) {
                    return;
                }
            }
        }
    }
}
