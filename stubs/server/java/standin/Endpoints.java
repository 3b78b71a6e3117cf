// Stand-in for the app's backend (the real one cannot be had): the endpoint handlers of the stand-in API server.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static standin.State.holds;
import static standin.State.intOf;
import static standin.State.obj;

/**
 * Every endpoint of AppGlobalConstant, answering in the shapes the app's screens parse, each computed from
 * {@link State}. Handlers run one at a time (the server holds the state's lock). Repeated posts of a step already
 * done answer as success, since a slow request may be retried.
 */
final class Endpoints {
    private static final List<Integer> ONGOING = Arrays.asList(36, 38, 58, 31, 59, 17);
    private static final List<Integer> CANCEL_REASONS = Arrays.asList(45, 54, 55, 39, 40, 41, 42, 43);
    private final State st;
    private final ApiServer srv;

    Endpoints(State st, ApiServer srv) {
        this.st = st;
        this.srv = srv;
        authRoutes();
        homeRoutes();
        orderRoutes();
    }

    // ---- reply helpers ----

    /** {"data": ...} from key/value pairs. */
    private static JsonObject data(Object... kv) {
        return wrap(obj(kv));
    }

    private static JsonObject wrap(JsonElement e) {
        JsonObject body = new JsonObject();
        body.add("data", e);
        return body;
    }

    private static ApiServer.ApiError fail(int status, String message) {
        return new ApiServer.ApiError(status, message);
    }

    private static JsonArray array(Collection<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    private static <T> List<T> page(List<T> list, int limit, int offset) {
        return list.subList(Math.min(Math.max(offset, 0), list.size()), Math.min(Math.max(offset, 0) + Math.max(limit, 0), list.size()));
    }

    /** Adds data.code when the auto-verify switch is on (otherwise the code only goes to the console). */
    private JsonObject withCode(JsonObject reply, State.Pending p) {
        if (st.autoVerify) reply.getAsJsonObject("data").addProperty("code", p.code);
        return reply;
    }

    /** The pending code behind a token, of the given kind, checked against the entered code. */
    private State.Pending checkCode(ApiServer.Req r, String kind) {
        State.Pending p = st.codes.get(r.str("id"));
        if (p == null || !p.kind.equals(kind)) throw fail(404, "This code request has expired. Please ask for a new code.");
        if (!p.code.equals(r.str("code"))) throw fail(422, "The code you entered is not correct.");
        return p;
    }

    /** Sends a new code for an existing token (resends) under a new token; the old token and code lapse. */
    private JsonObject resend(ApiServer.Req r, String kind) {
        State.Pending p = st.codes.get(r.str("id"));
        if (p == null || !p.kind.equals(kind)) throw fail(404, "This code request has expired. Please start again.");
        st.codes.remove(p.token);
        p.token = st.token();
        st.codes.put(p.token, p);
        st.sendCode(p);
        return withCode(data("token", p.token, "message", "A new code was sent to " + p.target), p);
    }

    private String phoneTarget(String phone) {
        return "+" + st.countryCode + st.national(phone);
    }

    private void checkContactFree(int uid, String email, String phone) {
        for (JsonObject u : st.users.values()) {
            if (u.get("id").getAsInt() == uid) continue;
            if (email != null && u.get("email").getAsString().equalsIgnoreCase(email))
                throw fail(422, "The e-mail " + email + " is already registered.");
            if (phone != null && st.national(u.get("phone").getAsString()).equals(st.national(phone)))
                throw fail(422, "The phone number " + phone + " is already registered.");
        }
    }

    // ---- auth and profile ----

    private void authRoutes() {
        srv.on("POST", "api/v1/auth/login", r -> {
            JsonObject u = st.userByLogin(r.str("username"));
            if (u == null || !u.get("password").getAsString().equals(r.str("password")))
                throw fail(401, "The username or password is not correct.");
            if (!u.get("verified").getAsBoolean()) throw fail(401, "Your account is not verified yet.");
            return data("token", st.token(), "user", State.userOut(u), "city_id", intOf(u, "city_id"),
                    "area_id", intOf(u, "area_id"), "country_code", st.countryCode, "currency", st.currency);
        });
        srv.on("POST", "api/v1/auth/register", r -> {
            String email = r.str("email"), phone = r.str("phone");
            int role = r.num("role");
            if (role < 1 || role > 3) throw fail(422, "The selected role is invalid.");
            if (!email.contains("@")) throw fail(422, "The e-mail must be a valid e-mail address.");
            if (st.national(phone).length() < 8) throw fail(422, "The phone number is not valid.");
            checkContactFree(0, email, phone);
            JsonObject u = new JsonObject();
            int id = st.nextUserId++;
            u.addProperty("id", id);
            u.addProperty("role", role);
            u.addProperty("first_name", r.str("first_name"));
            u.addProperty("last_name", r.str("last_name"));
            u.addProperty("email", email);
            u.addProperty("phone", "0" + st.national(phone));
            u.addProperty("password", r.str("password"));
            u.addProperty("image", "");
            u.addProperty("city_id", r.opt("cityId") == null ? 0 : r.num("cityId"));
            u.addProperty("area_id", 0);
            u.addProperty("is_online", 0);
            u.addProperty("verified", false);
            JsonObject details = new JsonObject();
            r.params.forEach((k, v) -> { if (!k.equals("password")) details.addProperty(k, v); });
            u.add("registration", details);
            st.users.put(id, u);
            State.Pending p = st.newCode("register", id, phoneTarget(phone));
            return withCode(data("token", p.token, "message", "A verification code was sent to " + p.target), p);
        });
        srv.on("POST", "api/v1/auth/verify", r -> {
            State.Pending p = checkCode(r, "register");
            st.user(p.userId).addProperty("verified", true);
            return data("message", "Your account is verified.", "rider_id", p.userId);
        });
        srv.on("POST", "api/v1/auth/otpResend", r -> resend(r, "register"));
        srv.on("POST", "api/v1/auth/password/reset", r -> {
            String type = r.str("type"), key = r.str("key");
            JsonObject u = null;
            for (JsonObject x : st.users.values()) {
                if (type.equals("email") ? x.get("email").getAsString().equalsIgnoreCase(key)
                        : st.national(x.get("phone").getAsString()).equals(st.national(key))) u = x;
            }
            if (u == null) throw fail(404, "No account was found for " + key + ".");
            State.Pending p = st.newCode("reset", u.get("id").getAsInt(), type.equals("email") ? key : phoneTarget(key));
            return withCode(data("otp_id", p.token, "message", "A code was sent to " + p.target), p);
        });
        srv.on("POST", "api/v1/auth/password/change", r -> {
            State.Pending p = checkCode(r, "reset");
            st.passwordResetAllowed.add(p.userId);
            return data("rider_id", p.userId, "message", "Code accepted. Please choose a new password.");
        });
        srv.on("POST", "api/v1/auth/password/reset/otpResend", r -> resend(r, "reset"));
        srv.on("POST", "api/v1/auth/password/addNewChangePassword", r -> {
            JsonObject u = st.user(r.num("rider_id"));
            String pw = r.str("new_password");
            boolean repeat = pw.equals(u.get("password").getAsString());
            if (!st.passwordResetAllowed.remove(u.get("id").getAsInt()) && !repeat)
                throw fail(403, "Please verify the code sent to you first.");
            u.addProperty("password", pw);
            return data("message", "Your password has been changed.");
        });
        srv.on("POST", "api/v1/auth/editProfile", r -> {
            JsonObject u = st.user(r.num("rider_id"));
            u.addProperty("first_name", r.str("first_name"));
            u.addProperty("last_name", r.str("last_name"));
            return data("message", "Your name has been updated.", "user", State.userOut(u));
        });
        srv.on("POST", "api/v1/auth/editContactInfo", r -> {
            JsonObject u = st.user(r.num("id"));
            boolean email = r.str("type").equals("e");
            String value = email ? r.str("email") : r.str("phone");
            if (email && !value.contains("@")) throw fail(422, "The e-mail must be a valid e-mail address.");
            if (!email && st.national(value).length() < 8) throw fail(422, "The phone number is not valid.");
            checkContactFree(u.get("id").getAsInt(), email ? value : null, email ? null : value);
            State.Pending p = st.newCode("contact", u.get("id").getAsInt(), email ? value : phoneTarget(value));
            p.type = email ? "e" : "p";
            p.value = email ? value : "0" + st.national(value);
            return withCode(data("token", p.token, "message", "A code was sent to " + p.target), p);
        });
        srv.on("POST", "api/v1/auth/verifyEditOtp", r -> {
            State.Pending p = checkCode(r, "contact");
            String username = r.str("username");
            boolean same = p.type.equals("e") ? p.value.equalsIgnoreCase(username) : st.national(p.value).equals(st.national(username));
            if (!same) throw fail(422, "The code was sent to another " + (p.type.equals("e") ? "e-mail." : "phone number."));
            JsonObject u = st.user(p.userId);
            u.addProperty(p.type.equals("e") ? "email" : "phone", p.value);
            return data("message", p.type.equals("e") ? "Your e-mail has been updated." : "Your phone number has been updated.",
                    "user", State.userOut(u));
        });
        srv.on("POST", "api/v1/auth/changePassword", r -> {
            JsonObject u = st.user(r.num("id"));
            String pw = r.str("new_password");
            if (!u.get("password").getAsString().equals(r.str("password")) && !u.get("password").getAsString().equals(pw))
                throw fail(422, "Your current password is not correct.");
            u.addProperty("password", pw);
            return data("message", "Your password has been changed.");
        });
        srv.on("POST", "api/v1/auth/logout", r -> {
            st.user(r.num("rider_id"));
            return data("message", "You have been logged out.");
        });
        srv.on("GET", "api/v1/auth/getLoggedInUserDataApi/{}", r -> wrap(State.userOut(st.user(r.arg(0)))));
        srv.on("POST", "api/v1/uploadProfileImage", r -> {
            JsonObject u = st.user(r.num("rider_id"));
            String url = st.storeUpload("user" + u.get("id").getAsInt(), r.file("image"));
            u.addProperty("image", url);
            return data("image", url, "message", "Your picture has been updated.");
        });
        srv.on("POST", "api/v1/goOnlineOffline", r -> {
            JsonObject u = st.user(r.num("rider_id"));
            String v = r.str("is_online");
            if (!v.equals("0") && !v.equals("1")) throw fail(422, "is_online must be 0 or 1.");
            u.addProperty("is_online", Integer.parseInt(v));
            return data("message", v.equals("1") ? "You are online now." : "You are offline now.");
        });
        // registration look-ups
        srv.on("GET", "api/v1/CITC/getRegions", r -> wrap(st.seed.get("regions").deepCopy()));
        srv.on("GET", "api/v1/CITC/getIdentityTypeID", r -> wrap(st.seed.get("id_types").deepCopy()));
        srv.on("GET", "api/v1/CITC/getCountries", r -> wrap(st.seed.get("countries").deepCopy()));
        srv.on("GET", "api/v1/CITC/getCarType", r -> wrap(st.seed.get("car_types").deepCopy()));
        srv.on("POST", "api/v1/CITC/getCity", r -> {
            int region = r.num("region_id");
            List<JsonObject> cities = new ArrayList<>();
            for (JsonElement e : st.seed.getAsJsonArray("cities")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("region_id").getAsInt() == region) cities.add(State.pick(c, Arrays.asList("id", "nameEn", "nameAr")));
            }
            if (cities.isEmpty()) throw fail(404, "Unknown region.");
            return wrap(array(cities));
        });
    }

    // ---- home, stats, wallet, earnings, shifts, meter ----

    /** The user's delivered orders in [from, to] as earnings rows (newest first): shopper and/or delivery fee. */
    private List<JsonObject> earnings(int uid, String from, String to) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : st.orders.values()) {
            String at = o.get("updated_at").getAsString();
            if (intOf(o, "order_status_id") != 37 || !holds(o, uid) || at.compareTo(from) < 0 || at.compareTo(to) > 0) continue;
            boolean shopped = intOf(o, "shopper_id") == uid, delivered = intOf(o, "rider_id") == uid;
            double fee = (shopped ? o.get("shopper_fee").getAsDouble() : 0) + (delivered ? o.get("delivery_fee").getAsDouble() : 0);
            String what = shopped && delivered ? "Shopping and delivery" : shopped ? "Shopping" : "Delivery";
            rows.add(obj("description", what + " of order #" + o.get("order_id").getAsInt(), "commission", State.money(fee),
                    "created_at", at, "order_id", o.get("order_id").getAsInt()));
        }
        rows.sort(Comparator.comparing((JsonObject x) -> x.get("created_at").getAsString()).reversed());
        return rows;
    }

    /** start_date (yyyy-MM-dd) and end_date (a date, or date and time; the time may be cut off) as a range. */
    private static String[] range(ApiServer.Req r) {
        try {
            String start = LocalDate.parse(r.str("start_date").substring(0, Math.min(10, r.str("start_date").length()))) + " 00:00:00";
            String end = r.str("end_date").trim();
            end = end.length() <= 10 ? LocalDate.parse(end) + " 23:59:59" : LocalDateTime.parse(end, State.TS).format(State.TS);
            return new String[]{start, end};
        } catch (DateTimeParseException e) {
            throw fail(422, "Dates must be yyyy-MM-dd (end: yyyy-MM-dd HH:mm:ss).");
        }
    }

    private JsonObject shiftOf(int uid) {
        st.user(uid);
        JsonObject s = st.shifts.get(uid);
        return s != null ? s : st.newShift(uid, 100 + uid);
    }

    private void homeRoutes() {
        srv.on("GET", "api/v1/order/viewOrdersCount/{}/{}", r -> {
            JsonObject u = st.user(r.arg(1));
            int status = r.arg(0), uid = u.get("id").getAsInt();
            // The rider's app asks with 58; its My Orders list holds the orders it claimed (31).
            Set<Integer> statuses = new HashSet<>(Collections.singletonList(status));
            if (intOf(u, "role") == 1) statuses.add(31);
            long n = st.orders.values().stream().filter(o -> holds(o, uid) && statuses.contains(intOf(o, "order_status_id"))).count();
            return data("my_orders_count", n);
        });
        srv.on("GET", "api/v1/getSettings", r -> {
            JsonObject s = st.seed.getAsJsonObject("settings");
            return data("settings", obj("admin_email", s.get("admin_email").getAsString(), "admin_phone",
                    s.get("admin_phone").getAsString(), "image_base_url", st.baseUrl + "images/", "version_code", st.versionCode));
        });
        srv.on("POST", "api/v1/myStats", r -> {
            int uid = st.user(r.num("rider_id")).get("id").getAsInt();
            String time = r.str("time");
            String from = time.equals("all") ? "" : State.TS.format(LocalDate.now().minusDays(r.num("time")).atStartOfDay());
            int claimed = 0, delivered = 0, missed = 0, onTime = 0, rated = 0, ratingSum = 0;
            for (JsonObject o : st.orders.values()) {
                if (!holds(o, uid) || o.get("updated_at").getAsString().compareTo(from) < 0) continue;
                int s = intOf(o, "order_status_id");
                if (s == 37) {
                    delivered++;
                    if (o.get("on_time").getAsBoolean()) onTime++;
                    if (o.has("rating")) { rated++; ratingSum += o.get("rating").getAsInt(); }
                } else if (s == 7) missed++;
                else claimed++;
            }
            int total = claimed + delivered + missed;
            return data("total_orders", total, "claimed_orders", claimed, "missed_orders", missed, "delivered_orders", delivered,
                    "rider_rating", rated == 0 ? 0 : Math.round(ratingSum * 20f / rated),
                    "order_acceptance_rate", total == 0 ? 0 : Math.round(100f * (total - missed) / total),
                    "on_time_performance", delivered == 0 ? 0 : Math.round(100f * onTime / delivered));
        });
        srv.on("POST", "api/v1/myWallet", r -> {
            int uid = st.user(r.num("rider_id")).get("id").getAsInt();
            double balance = 0;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : st.transactions) {
                if (t.get("user_id").getAsInt() != uid) continue;
                double amount = t.get("amount").getAsDouble();
                balance += t.get("transaction_type").getAsString().equals("credit") ? amount : -amount;
                rows.add(State.pick(t, Arrays.asList("description", "transaction_type", "amount", "created_at")));
            }
            rows.sort(Comparator.comparing((JsonObject x) -> x.get("created_at").getAsString()).reversed());
            return data("balance", Math.round(balance * 100) / 100.0, "max_wallet_amount", st.maxWallet,
                    "currency", st.currency, "transactionHistory", array(rows));
        });
        srv.on("GET", "api/v1/viewEarnings/{}/{}/{}", r -> {
            String[] range = range(r);
            List<JsonObject> rows = earnings(st.user(r.arg(2)).get("id").getAsInt(), range[0], range[1]);
            double total = rows.stream().mapToDouble(x -> Double.parseDouble(x.get("commission").getAsString())).sum();
            return data("total", Math.round(total * 100) / 100.0, "currency", st.currency,
                    "earnings", array(page(rows, r.arg(0), r.arg(1))));
        });
        srv.on("GET", "api/v1/myShifts/{}", r -> {
            JsonObject s = shiftOf(r.arg(0)).deepCopy();
            s.remove("hours");
            return wrap(s);
        });
        srv.on("GET", "api/v1/myShiftHours/{}/{}/{}", r -> {
            JsonObject s = shiftOf(r.arg(0));
            if (s.get("id").getAsInt() != r.arg(1)) throw fail(404, "Unknown shift " + r.args.get(1) + ".");
            List<JsonObject> hours = new ArrayList<>();
            for (JsonElement h : s.getAsJsonArray("hours"))
                if (h.getAsJsonObject().get("day").getAsString().equalsIgnoreCase(r.args.get(2))) hours.add(h.getAsJsonObject().deepCopy());
            if (hours.isEmpty()) throw fail(404, "Unknown day " + r.args.get(2) + ".");
            return wrap(array(hours));
        });
        srv.on("POST", "api/v1/myHourlyAvailabilty", r -> {
            JsonObject s = shiftOf(r.num("rider_id"));
            int id = r.num("id"), status = r.num("status");
            for (JsonElement e : s.getAsJsonArray("hours")) {
                JsonObject h = e.getAsJsonObject();
                if (h.get("id").getAsInt() != id) continue;
                h.addProperty("status", status == 1 ? 1 : 0);
                s.addProperty(h.get("day").getAsString().toLowerCase(Locale.ROOT), r.num("day_status") == 1 ? 1 : 0);
                return data("message", h.get("day").getAsString() + " " + h.get("availability").getAsString()
                        + (status == 1 ? " is on." : " is off."));
            }
            throw fail(404, "Unknown hour " + id + ".");
        });
        srv.on("POST", "api/v1/myDayAvailabilty", r -> {
            JsonObject s = shiftOf(r.num("rider_id"));
            String field = r.str("field").toLowerCase(Locale.ROOT);
            if (!s.has(field) || field.equals("id") || field.equals("hours")) throw fail(422, "Unknown day " + field + ".");
            int value = r.num("value") == 1 ? 1 : 0;
            s.addProperty(field, value);
            if (value == 0)
                for (JsonElement h : s.getAsJsonArray("hours"))
                    if (h.getAsJsonObject().get("day").getAsString().equalsIgnoreCase(field)) h.getAsJsonObject().addProperty("status", 0);
            return data("message", "Your " + field + " availability has been saved.");
        });
        srv.on("POST", "api/v1/meterReading", r -> {
            JsonObject u = st.user(r.num("rider_id"));
            String reading = r.opt("reading") == null ? "" : r.opt("reading").trim();
            if (!reading.matches("\\d+(\\.\\d+)?")) throw fail(422, "Please enter a valid meter reading.");
            if (!u.has("meter_readings")) u.add("meter_readings", new JsonArray());
            u.getAsJsonArray("meter_readings").add(obj("reading", reading, "created_at", State.now()));
            return data("message", "Your meter reading has been saved.");
        });
    }

    // ---- orders ----

    private List<JsonObject> orders(Predicate<JsonObject> filter) {
        return st.orders.values().stream().filter(filter).collect(Collectors.toList());
    }

    private static JsonArray out(List<JsonObject> orders) {
        return array(orders.stream().map(State::orderOut).collect(Collectors.toList()));
    }

    /** The order of the request's order_id, checked to be held by the request's rider_id in the given part. */
    private JsonObject held(ApiServer.Req r, String as) {
        JsonObject o = st.order(r.num("order_id"));
        int uid = st.user(r.num("rider_id")).get("id").getAsInt();
        boolean ok = as.equals("shopper") ? intOf(o, "shopper_id") == uid : as.equals("rider") ? intOf(o, "rider_id") == uid : holds(o, uid);
        if (!ok) throw fail(403, "Order #" + o.get("order_id").getAsInt() + " is not yours.");
        return o;
    }

    /** Moves the order to {@code to} if it is in one of {@code from}; already there counts as done. */
    private JsonObject move(JsonObject o, int to, String message, Integer... from) {
        int s = intOf(o, "order_status_id");
        if (s != to) {
            if (!Arrays.asList(from).contains(s))
                throw fail(409, "Order #" + o.get("order_id").getAsInt() + " is " + State.STATUS_NAMES.get(s) + "; this step is not possible now.");
            st.setStatus(o, to);
        }
        return data("message", message);
    }

    private JsonObject item(JsonObject o, int productId) {
        for (JsonElement e : o.getAsJsonArray("products"))
            if (e.getAsJsonObject().get("product_id").getAsInt() == productId) return e.getAsJsonObject();
        throw fail(404, "Product " + productId + " is not in order #" + o.get("order_id").getAsInt() + ".");
    }

    private static void checkShopping(JsonObject o) {
        int s = intOf(o, "order_status_id");
        if (s != 18 && s != 36) throw fail(409, "Order #" + o.get("order_id").getAsInt() + " is " + State.STATUS_NAMES.get(s) + "; its items cannot change now.");
    }

    /** Applies the products[] of a JSON post (changeProductStatus / markProductAsFound) to the order's items. */
    private JsonObject applyProducts(ApiServer.Req r, boolean found) {
        if (r.json == null) throw fail(422, "A JSON body is expected.");
        r.params.put("order_id", r.json.get("order_id").getAsString());
        r.params.put("rider_id", r.json.get("rider_id").getAsString());
        JsonObject o = held(r, "shopper");
        checkShopping(o);
        for (JsonElement e : r.json.getAsJsonArray("products")) {
            JsonObject sent = e.getAsJsonObject(), it = item(o, sent.get("product_id").getAsInt());
            int status = found ? 34 : sent.get("product_status").getAsInt();
            if (status != 33 && status != 34 && status != 35) throw fail(422, "Unknown product status " + status + ".");
            it.addProperty("product_status", status);
            if (sent.has("product_found_quantity")) it.addProperty("product_found_quantity", sent.get("product_found_quantity").getAsInt());
        }
        State.recount(o);
        return obj("message", found ? "The product is marked as found." : "The product list has been saved.");
    }

    /** Adds the posted catalogue product to the order as a found item; returns its product_id. */
    private int addItem(ApiServer.Req r, JsonObject o) {
        int productId = r.num("product_id"), qty = r.num("found_quantity");
        if (qty < 1) throw fail(422, "The quantity must be at least 1.");
        String price;
        try {
            price = State.money(Double.parseDouble(r.str("price")));
        } catch (NumberFormatException e) {
            throw fail(422, "The price must be a number.");
        }
        for (JsonElement e : o.getAsJsonArray("products"))
            if (e.getAsJsonObject().get("product_id").getAsInt() == productId) productId = st.nextProductId++;
        String image = r.opt("image") == null ? "" : r.opt("image");
        if (image.contains("/images/")) image = st.baseUrl + image.substring(image.indexOf("/images/") + 1);
        o.getAsJsonArray("products").add(st.item(o.get("order_id").getAsInt(), productId, r.str("name"), price, qty, qty, 34,
                text(r, "sku", String.valueOf(productId)), text(r, "weight", ""), text(r, "model", ""), image));
        State.recount(o);
        return productId;
    }

    /** A text field the app may send as "null". */
    private static String text(ApiServer.Req r, String key, String otherwise) {
        String v = r.opt(key);
        return v == null || v.isEmpty() || v.equals("null") ? otherwise : v;
    }

    private void orderRoutes() {
        srv.on("GET", "api/v1/order/listNewOrders/{}/{}/{}", r -> {
            JsonObject u = st.user(r.arg(0));
            if (intOf(u, "is_online") != 1) throw fail(403, "Go online to see new orders.");
            boolean rider = intOf(u, "role") == 1;
            int city = intOf(u, "city_id");
            List<JsonObject> list = orders(o -> intOf(o, "city_id") == city && (rider
                    ? intOf(o, "order_status_id") == 58 && !o.has("rider_id")
                    : intOf(o, "order_status_id") == 2 && !o.has("shopper_id")));
            return wrap(out(page(list, r.arg(1), r.arg(2))));
        });
        srv.on("POST", "api/v1/order/claimOrder", r -> {
            JsonObject u = st.user(r.num("rider_id")), o = st.order(r.num("order_id"));
            int uid = u.get("id").getAsInt(), role = intOf(u, "role");
            if (role == 1) {
                if (intOf(o, "rider_id") == uid && intOf(o, "order_status_id") == 31) return data("message", "You claimed order #" + r.num("order_id") + ".");
                if (intOf(o, "order_status_id") != 58 || o.has("rider_id")) throw fail(409, "This order has already been claimed.");
                o.addProperty("rider_id", uid);
                st.setStatus(o, 31);
            } else {
                if (intOf(o, "shopper_id") == uid && intOf(o, "order_status_id") == 18) return data("message", "You claimed order #" + r.num("order_id") + ".");
                if (intOf(o, "order_status_id") != 2 || o.has("shopper_id")) throw fail(409, "This order has already been claimed.");
                if (intOf(o, "city_id") != intOf(u, "city_id")) throw fail(403, "This order is not in your city.");
                o.addProperty("shopper_id", uid);
                if (role == 2) o.addProperty("rider_id", uid);
                st.setStatus(o, 18);
            }
            o.addProperty("claimed_at", State.now());
            return data("message", "You claimed order #" + r.num("order_id") + ".");
        });
        srv.on("GET", "api/v1/order/viewClaimedOrders/{}/{}", r -> {
            int status = r.arg(0), uid = st.user(r.arg(1)).get("id").getAsInt();
            return wrap(out(orders(o -> holds(o, uid) && intOf(o, "order_status_id") == status)));
        });
        srv.on("GET", "api/v1/order/listOngoingOrders/{}/{}/{}", r -> {
            int uid = st.user(r.arg(2)).get("id").getAsInt();
            return wrap(out(page(orders(o -> holds(o, uid) && ONGOING.contains(intOf(o, "order_status_id"))), r.arg(0), r.arg(1))));
        });
        srv.on("GET", "api/v1/order/ClaimedOrderInDetail/{}", r -> wrap(State.orderOut(st.order(r.arg(0)))));
        srv.on("GET", "api/v1/order/ClaimedOrderItems/{}", r -> {
            JsonObject o = st.order(r.arg(0));
            long left = 0;
            for (JsonElement e : o.getAsJsonArray("products")) if (e.getAsJsonObject().get("product_status").getAsInt() == 33) left++;
            return data("order", State.orderOut(o), "products", o.get("products").deepCopy(), "goal", left);
        });
        srv.on("POST", "api/v1/order/startShopping", r -> move(held(r, "shopper"), 36, "Shopping has started.", 18));
        srv.on("POST", "api/v1/order/changeProductStatus", r -> applyProducts(r, false));
        srv.on("POST", "api/v1/order/markProductAsFound", r -> applyProducts(r, true));
        srv.on("POST", "api/v1/order/markProductAsNotFound", r -> {
            JsonObject o = held(r, "shopper");
            checkShopping(o);
            JsonObject it = item(o, r.num("product_id"));
            it.addProperty("product_status", 35);
            if (r.opt("found_quantity") != null) it.addProperty("product_found_quantity", r.num("found_quantity"));
            State.recount(o);
            return data("message", "The product is marked as not found.");
        });
        srv.on("POST", "api/v1/order/ChangeInPriceOfProductInOrder", r -> {
            JsonObject o = held(r, "shopper");
            checkShopping(o);
            JsonObject it = item(o, r.num("product_id"));
            String price = r.str("new_price");
            try {
                if (Double.parseDouble(price) <= 0) throw new NumberFormatException();
            } catch (NumberFormatException e) {
                throw fail(422, "Please enter a valid price.");
            }
            it.addProperty("product_price", price);
            State.recount(o);
            return data("message", "The price has been changed.");
        });
        srv.on("GET", "api/v1/order/searchForProductViaBarcode/{}", r -> {
            for (JsonObject c : st.catalogue.values())
                if (c.get("sku").getAsString().equals(r.args.get(0))) return wrap(st.productOut(c));
            throw fail(404, "No product was found for barcode " + r.args.get(0) + ".");
        });
        srv.on("GET", "search", r -> {
            String[] words = Optional.ofNullable(r.opt("search")).orElse("").toLowerCase(Locale.ROOT).trim().split("\\s+");
            String seller = r.opt("seller_id");
            List<JsonArray> hits = new ArrayList<>();
            for (JsonObject c : st.catalogue.values()) {
                String text = (c.get("name").getAsString() + " " + c.get("description").getAsString() + " " + c.get("model").getAsString()).toLowerCase(Locale.ROOT);
                boolean all = !words[0].isEmpty() && Arrays.stream(words).allMatch(text::contains);
                if (all && (seller == null || seller.isEmpty() || seller.equals("33"))) {
                    JsonArray one = new JsonArray();
                    one.add(st.productOut(c));
                    hits.add(one);
                }
            }
            int start = r.opt("start") == null ? 0 : r.num("start"), end = r.opt("end") == null ? hits.size() : r.num("end");
            return array(page(hits, end - start, start));
        });
        srv.on("POST", "api/v1/order/AddNewProductInOrder", r -> {
            JsonObject o = held(r, "shopper");
            checkShopping(o);
            int id = addItem(r, o);
            return data("message", "The product has been added to the order.", "product_id", id);
        });
        srv.on("POST", "api/v1/order/substituteProductInOrder", r -> {
            JsonObject o = held(r, "shopper");
            checkShopping(o);
            JsonObject old = item(o, r.num("old_product_id"));
            o.getAsJsonArray("products").remove(old);
            int id = addItem(r, o);
            return data("message", "The product has been substituted.", "product_id", id);
        });
        srv.on("POST", "api/v1/order/uploadOrderReceipt", r -> {
            JsonObject o = held(r, "shopper");
            String number = r.str("receipt_number"), total = r.str("total");
            ApiServer.Part receipt = r.file("receipt");
            JsonObject reply = move(o, 38, "The receipt has been uploaded.", 36);
            o.addProperty("receipt_number", number);
            o.addProperty("receipt_total", total);
            o.addProperty("receipt_image", st.storeUpload("receipt" + o.get("order_id").getAsInt(), receipt));
            return reply;
        });
        srv.on("POST", "api/v1/order/completeShopping", r -> move(held(r, "shopper"), 58, "Shopping is complete.", 38));
        srv.on("POST", "api/v1/order/OrderPickUp", r -> {
            JsonObject o = held(r, "rider");
            JsonObject reply = move(o, 59, "You picked up order #" + o.get("order_id").getAsInt() + ".", 31);
            System.out.println("Push 59 (picked up) for order #" + o.get("order_id").getAsInt() + " to user "
                    + intOf(o, "shopper_id") + ", rider_id " + intOf(o, "rider_id"));
            return reply;
        });
        srv.on("POST", "api/v1/order/startDelivery", r -> move(held(r, "rider"), 17, "The delivery has started.", 31, 58, 59));
        srv.on("POST", "api/v1/order/markOrderAsDelivered", r -> {
            JsonObject o = held(r, "rider");
            ApiServer.Part signature = r.file("signature_image");
            JsonObject reply = move(o, 37, "Order #" + o.get("order_id").getAsInt() + " is delivered.", 17);
            o.addProperty("payment_status", "1".equals(r.opt("payement_received")) ? 1 : 2);
            o.addProperty("signature_image", st.storeUpload("signature" + o.get("order_id").getAsInt(), signature));
            return reply;
        });
        srv.on("POST", "api/v1/order/customerDoorPicture", r -> {
            int uid = st.user(r.num("rider_id")).get("id").getAsInt();
            double customer = Double.parseDouble(r.str("customer_id"));
            JsonObject match = null;
            for (JsonObject o : st.orders.values()) {
                int s = intOf(o, "order_status_id");
                if (intOf(o, "rider_id") != uid || o.get("order_customer_id").getAsDouble() != customer || (s != 17 && s != 37)) continue;
                // the photo is taken right after the delivery: the order of this customer touched last
                int newer = match == null ? 1 : o.get("updated_at").getAsString().compareTo(match.get("updated_at").getAsString());
                if (newer == 0) newer = Integer.compare(intOf(o, "change"), intOf(match, "change"));
                if (newer > 0 || newer == 0 && s == 37)
                    match = o;
            }
            if (match == null) throw fail(404, "No delivery to this customer was found.");
            match.addProperty("door_image", st.storeUpload("door" + match.get("order_id").getAsInt(), r.file("door_image")));
            return data("message", "The door picture has been uploaded.");
        });
        srv.on("POST", "api/v1/order/orderCancelledUponDelivery", r -> {
            JsonObject o = held(r, "any");
            int reason = r.num("reason_status_id");
            if (!CANCEL_REASONS.contains(reason)) throw fail(422, "Please choose a reason.");
            if (intOf(o, "order_status_id") == 37) throw fail(409, "Order #" + o.get("order_id").getAsInt() + " is already delivered.");
            if (intOf(o, "order_status_id") != 7) {
                st.setStatus(o, 7);
                o.addProperty("cancel_reason_id", reason);
                o.addProperty("cancel_comments", Optional.ofNullable(r.opt("comments")).orElse(""));
                o.addProperty("cancelled_by", r.num("rider_id"));
            }
            return data("message", "Order #" + o.get("order_id").getAsInt() + " has been cancelled.");
        });
        srv.on("GET", "api/v1/order/viewOrderHistory/{}/{}/{}", r -> {
            String[] range = range(r);
            int uid = st.user(r.arg(2)).get("id").getAsInt();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : st.orders.values()) {
                int s = intOf(o, "order_status_id");
                String at = o.get("updated_at").getAsString();
                if ((s == 37 || s == 7) && holds(o, uid) && at.compareTo(range[0]) >= 0 && at.compareTo(range[1]) <= 0)
                    rows.add(obj("order_id", o.get("order_id").getAsInt(), "order_date", at, "order", State.orderOut(o)));
            }
            rows.sort(Comparator.comparing((JsonObject x) -> x.get("order_date").getAsString()).reversed());
            return wrap(array(page(rows, r.arg(0), r.arg(1))));
        });
    }
}
