// Stand-in for the app's backend (the real one cannot be had): the in-memory data of the stand-in API server.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

/**
 * The server's data: users, lookups, orders with their items, catalogue, shifts and wallet transactions, loaded
 * from the seed file (dates there are offsets from today), plus what requests create at run time (pending
 * one-time codes, uploads). Records are Gson objects holding the API's own keys; a few extra keys (shopper_id,
 * rider_id, fees, ...) stay internal and are left out when a record is sent.
 */
final class State {
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    /** Order keys the app reads from an order; everything else on an order record is internal. */
    static final List<String> ORDER_KEYS = Arrays.asList("order_id", "order_status_id", "order_status_name",
            "payment_method", "payment_status", "order_product_count", "total", "currency_code", "seller_name",
            "shipping_address_1", "shipping_phone", "order_shipping_latitude", "order_shipping_longitude",
            "order_customer_first_name", "order_customer_last_name", "order_customer_phone", "order_customer_id",
            "order_delivery_start_time", "order_delivery_end_time", "comment", "qrcode", "order_date");
    static final List<String> USER_KEYS = Arrays.asList("id", "role", "first_name", "last_name", "email", "phone",
            "image", "is_online", "city_id", "area_id");
    static final Map<Integer, String> STATUS_NAMES = new HashMap<>();
    static {
        Object[] names = {2, "New", 18, "Claimed", 31, "Claimed by rider", 36, "Shopping started", 38, "Receipt uploaded",
                58, "Shopping complete", 59, "Picked up", 17, "On the way", 37, "Delivered", 7, "Cancelled"};
        for (int i = 0; i < names.length; i += 2) STATUS_NAMES.put((Integer) names[i], (String) names[i + 1]);
    }

    /** A one-time code waiting to be entered: what it is for, whose it is, and (contact changes) the new value. */
    static final class Pending {
        String token, kind, code, target, type, value;
        int userId;
    }

    /** A stored upload, served back under /images/{name}. */
    static final class Upload {
        final String contentType;
        final byte[] data;
        Upload(String contentType, byte[] data) { this.contentType = contentType; this.data = data; }
    }

    final String baseUrl;
    final Path seedFile;
    final SecureRandom random = new SecureRandom();
    JsonObject seed;
    int countryCode, versionCode;
    String currency;
    double maxWallet;
    boolean autoVerify;
    String lastCode;
    final Map<Integer, JsonObject> users = new TreeMap<>();
    final Map<Integer, JsonObject> orders = new TreeMap<>();
    final Map<Integer, JsonObject> catalogue = new LinkedHashMap<>();
    final Map<Integer, JsonObject> shifts = new HashMap<>();
    final List<JsonObject> transactions = new ArrayList<>();
    final Map<String, Pending> codes = new HashMap<>();
    final Set<Integer> passwordResetAllowed = new HashSet<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final Set<String> seedImages = new HashSet<>();
    int nextUserId, nextProductId, nextHourId;
    /** Counts status changes since load: orders changed in the same second as others still tell which came last. */
    int changes;

    State(String baseUrl, Path seedFile) throws IOException {
        this.baseUrl = baseUrl;
        this.seedFile = seedFile;
        load();
    }

    /** (Re)builds everything from the seed file; dates are computed against the current day. */
    void load() throws IOException {
        try (Reader in = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        users.clear(); orders.clear(); catalogue.clear(); shifts.clear(); transactions.clear();
        codes.clear(); passwordResetAllowed.clear(); uploads.clear(); seedImages.clear();
        autoVerify = false;
        lastCode = null;
        countryCode = seed.get("country_code").getAsInt();
        currency = seed.get("currency").getAsString();
        maxWallet = seed.get("max_wallet_amount").getAsDouble();
        versionCode = seed.getAsJsonObject("settings").get("version_code").getAsInt();
        nextProductId = 900001;
        nextHourId = 1;
        changes = 0;

        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            String img = u.get("image").getAsString();
            if (!img.isEmpty()) { seedImages.add(img); u.addProperty("image", baseUrl + "images/" + img); }
            users.put(u.get("id").getAsInt(), u);
        }
        nextUserId = Collections.max(users.keySet()) + 1;

        for (JsonElement e : seed.getAsJsonArray("catalogue")) {
            JsonObject c = e.getAsJsonObject();
            catalogue.put(c.get("product_id").getAsInt(), c);
            seedImages.add("p" + c.get("product_id").getAsInt() + ".png");
        }

        for (JsonElement e : seed.getAsJsonArray("transactions")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("created_at", TS.format(seedTime(t, 10, 0)));
            transactions.add(t);
        }

        JsonArray hourLabels = seed.getAsJsonArray("shift_hours");
        for (JsonElement e : seed.getAsJsonArray("shifts")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject shift = newShift(s.get("rider_id").getAsInt(), s.get("id").getAsInt());
            JsonObject on = s.getAsJsonObject("on");
            for (JsonElement h : shift.getAsJsonArray("hours")) {
                JsonObject hour = h.getAsJsonObject();
                JsonArray onHours = on.getAsJsonArray(hour.get("day").getAsString());
                for (JsonElement i : onHours) {
                    if (hourLabels.get(i.getAsInt()).getAsString().equals(hour.get("availability").getAsString())) {
                        hour.addProperty("status", 1);
                        shift.addProperty(hour.get("day").getAsString().toLowerCase(Locale.ROOT), 1);
                    }
                }
            }
        }

        JsonObject defaults = seed.getAsJsonObject("order_defaults");
        for (JsonElement e : seed.getAsJsonArray("orders")) orders.put(e.getAsJsonObject().get("id").getAsInt(),
                buildOrder(e.getAsJsonObject(), defaults));
    }

    /** The seed row's moment: minutes_ago, or days_ago (kept inside this month/year when "within" says so), never after now. */
    private LocalDateTime seedTime(JsonObject row, int hour, int minute) {
        if (row.has("minutes_ago")) return LocalDateTime.now().withNano(0).minusMinutes(row.get("minutes_ago").getAsInt());
        LocalDate today = LocalDate.now();
        LocalDate day = today.minusDays(row.has("days_ago") ? row.get("days_ago").getAsInt() : 0);
        String within = row.has("within") ? row.get("within").getAsString() : "";
        if (within.equals("month") && day.isBefore(today.withDayOfMonth(1))) day = today.withDayOfMonth(1);
        if (within.equals("year") && day.isBefore(today.withDayOfYear(1))) day = today.withDayOfYear(1);
        LocalDateTime at = day.atTime(LocalTime.of(hour, minute)), now = LocalDateTime.now().withNano(0);
        return at.isAfter(now) ? now : at; // early in the day, today's rows are not in the future
    }

    /** Expands a compact seed order (customer, store and catalogue references) into a full order record. */
    private JsonObject buildOrder(JsonObject row, JsonObject defaults) {
        int id = row.get("id").getAsInt();
        int status = row.get("status").getAsInt();
        JsonObject customer = null;
        for (JsonElement c : seed.getAsJsonArray("customers"))
            if (c.getAsJsonObject().get("id").getAsInt() == row.get("customer").getAsInt()) customer = c.getAsJsonObject();
        JsonObject store = seed.getAsJsonArray("stores").get(row.get("store").getAsInt()).getAsJsonObject();
        LocalDateTime when = seedTime(row, 8 + id * 5 % 12, id * 7 % 60);
        boolean paid = row.get("paid").getAsInt() == 1;

        JsonObject o = obj("order_id", id, "order_status_id", status, "order_status_name", STATUS_NAMES.get(status),
                "payment_method", paid ? "Card (paid online)" : "Cash on delivery", "payment_status", paid ? 1 : 0,
                "currency_code", currency, "seller_name", store.get("name").getAsString(),
                "shipping_address_1", customer.get("address").getAsString(), "shipping_phone", customer.get("phone").getAsString(),
                "order_shipping_latitude", customer.get("lat").getAsString(), "order_shipping_longitude", customer.get("lng").getAsString(),
                "order_customer_first_name", customer.get("first_name").getAsString(),
                "order_customer_last_name", customer.get("last_name").getAsString(),
                "order_customer_phone", customer.get("phone").getAsString(), "order_customer_id", customer.get("id").getAsInt(),
                "order_delivery_start_time", TS.format(when.plusHours(1)), "order_delivery_end_time", TS.format(when.plusHours(2)),
                "comment", row.has("comment") ? row.get("comment").getAsString() : "",
                "qrcode", "CPT-" + id + "-" + customer.get("id").getAsInt(), "order_date", TS.format(when),
                // internal: who holds it, when it last changed, fees and stats inputs
                "updated_at", TS.format(when), "city_id", store.get("city_id").getAsInt(),
                "shopper_id", row.get("shopper"), "rider_id", row.get("rider"),
                "shopper_fee", defaults.get("shopper_fee").getAsDouble(), "delivery_fee", defaults.get("delivery_fee").getAsDouble(),
                "rating", row.get("rating"), "on_time", !row.has("late"), "cancel_reason_id", row.get("cancel_reason"));

        boolean shopped = Arrays.asList(38, 58, 31, 59, 17, 37).contains(status);
        JsonArray items = new JsonArray();
        for (JsonElement e : row.getAsJsonArray("items")) {
            JsonArray it = e.getAsJsonArray();
            JsonObject c = catalogue.get(it.get(0).getAsInt());
            int qty = it.get(1).getAsInt();
            int itemStatus = it.size() > 2 ? it.get(2).getAsInt() : shopped ? 34 : 33;
            items.add(item(id, c.get("product_id").getAsInt(), c.get("name").getAsString(), money(c.get("price").getAsDouble()),
                    qty, qty, itemStatus, c.get("sku").getAsString(), c.get("weight").getAsString(),
                    c.get("model").getAsString(), baseUrl + "images/p" + c.get("product_id").getAsInt() + ".png"));
        }
        o.add("products", items);
        recount(o);
        double total = 0;
        for (JsonElement e : items)
            total += e.getAsJsonObject().get("product_price").getAsDouble() * e.getAsJsonObject().get("product_quantity").getAsInt();
        o.addProperty("total", Math.round(total * 100) / 100.0);
        return o;
    }

    /** One order item in the shape the app reads (the order's products list). */
    JsonObject item(int orderId, int productId, String name, String price, int qty, int foundQty, int status,
                    String sku, String weight, String model, String image) {
        return obj("product_id", productId, "product_order_id", orderId, "product_name", name, "product_price", price,
                "product_quantity", qty, "product_found_quantity", foundQty, "product_status", status, "product_sku", sku,
                "product_weight", weight, "product_model", model, "product_image", image, "currency_code", currency,
                "quantity", qty);
    }

    /** Keeps order_product_count equal to the number of items (the total is what the customer paid: fixed). */
    static void recount(JsonObject o) {
        o.addProperty("order_product_count", o.getAsJsonArray("products").size());
    }

    /** A rider's shift: the day flags plus one hour row per day and hour label, all off. */
    JsonObject newShift(int riderId, int shiftId) {
        JsonObject shift = new JsonObject();
        shift.addProperty("id", shiftId);
        JsonArray hours = new JsonArray();
        for (String day : DAYS) {
            shift.addProperty(day.toLowerCase(Locale.ROOT), 0);
            for (JsonElement label : seed.getAsJsonArray("shift_hours")) {
                JsonObject h = obj("id", nextHourId++, "riders_availability_id", shiftId, "rider_id", riderId, "day", day,
                        "availability", label.getAsString(), "status", 0);
                hours.add(h);
            }
        }
        shift.add("hours", hours);
        shifts.put(riderId, shift);
        return shift;
    }

    // ---- look-ups used by the endpoints ----

    JsonObject user(int id) {
        JsonObject u = users.get(id);
        if (u == null) throw new ApiServer.ApiError(404, "User not found");
        return u;
    }

    JsonObject order(int id) {
        JsonObject o = orders.get(id);
        if (o == null) throw new ApiServer.ApiError(404, "Order #" + id + " not found");
        return o;
    }

    /** Phone in any form ("0"+national, "+CC"+national, plain digits) reduced to the national digits. */
    String national(String phone) {
        String digits = phone.replaceAll("\\D", "");
        String cc = String.valueOf(countryCode);
        if (digits.startsWith(cc) && digits.length() > 10) digits = digits.substring(cc.length());
        return digits.replaceFirst("^0+", "");
    }

    /** The user whose e-mail (any case) or phone (any form) is the given log-in, or null. */
    JsonObject userByLogin(String login) {
        String l = login.trim();
        for (JsonObject u : users.values()) {
            if (u.get("email").getAsString().equalsIgnoreCase(l)) return u;
            if (!l.contains("@") && !national(l).isEmpty() && national(u.get("phone").getAsString()).equals(national(l))) return u;
        }
        return null;
    }

    static int intOf(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    /** Whether the user is the order's shopper or its rider. */
    static boolean holds(JsonObject o, int uid) {
        return intOf(o, "shopper_id") == uid || intOf(o, "rider_id") == uid;
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static String now() {
        return TS.format(LocalDateTime.now());
    }

    void setStatus(JsonObject o, int status) {
        o.addProperty("order_status_id", status);
        o.addProperty("order_status_name", STATUS_NAMES.get(status));
        o.addProperty("updated_at", now());
        o.addProperty("change", ++changes);
    }

    /** Opens a code request under a new random token and sends its first code. */
    Pending newCode(String kind, int userId, String target) {
        Pending p = new Pending();
        p.kind = kind;
        p.userId = userId;
        p.target = target;
        p.token = token();
        codes.put(p.token, p);
        sendCode(p);
        return p;
    }

    /** Makes a new random 4-digit code and "sends" it: the console stands in for SMS and e-mail. */
    void sendCode(Pending p) {
        p.code = String.format("%04d", random.nextInt(10000));
        lastCode = p.code;
        System.out.println("OTP for " + p.target + ": " + p.code);
    }

    String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** Stores an upload under a new name each time (the app caches images by URL) and returns its URL. */
    String storeUpload(String prefix, ApiServer.Part part) {
        String ext = part.filename != null && part.filename.contains(".")
                ? part.filename.substring(part.filename.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : ".jpg";
        String name = prefix + "-" + ApiServer.UPLOAD_COUNTER.incrementAndGet() + ext;
        String type = part.contentType != null ? part.contentType : ext.equalsIgnoreCase(".png") ? "image/png" : "image/jpeg";
        uploads.put(name, new Upload(type, part.data));
        return baseUrl + "images/" + name;
    }

    // ---- what is sent ----

    /** A JSON object from key/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    static JsonObject pick(JsonObject from, List<String> keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) if (from.has(k)) out.add(k, from.get(k).deepCopy());
        return out;
    }

    static JsonObject userOut(JsonObject u) { return pick(u, USER_KEYS); }

    static JsonObject orderOut(JsonObject o) { return pick(o, ORDER_KEYS); }

    /** A catalogue product as the barcode and search replies carry it (image relative to the storage base). */
    JsonObject productOut(JsonObject c) {
        int id = c.get("product_id").getAsInt();
        return obj("product_id", id, "name", c.get("name"), "price", c.get("price"), "image", "images/p" + id + ".png",
                "meta_description", c.get("description"), "product_model", c.get("model"), "product_sku", c.get("sku"),
                "product_weight", c.get("weight"), "currency_code", currency, "seller_id", "33");
    }
}
