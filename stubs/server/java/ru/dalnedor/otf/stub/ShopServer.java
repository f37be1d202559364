/*
 * STAND-IN for the shop's real server (the food-ordering backend the app was written against, which cannot
 * be had here). It is not part of the app: tests start it in-process on a loopback port, and it does the
 * server's work from its own data file (shop-data.json on the class path): menu, settings, basket totals with
 * modifiers, constructors, promo codes and delivery by region, orders per phone, bonus balances, addresses,
 * and a plain payment page standing in for the bank's online-payment page.
 *
 * Transports: POST <base>api/<method> (the new design's Retrofit calls) and POST <base>service/<method> (the
 * legacy WebServiceApp calls); the body is JSON text (also accepted: a JSON string literal holding JSON
 * text, or a form field holding it). GET <base>pay/<orderId>, <base>pay/success|fail|cancel, <base>img/<name>.png,
 * <base>about (the contacts page named by getApplicationSettings).
 *
 * Run alone: java ... ru.dalnedor.otf.stub.ShopServer [port, default 8080] [--legacy]
 */
package ru.dalnedor.otf.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ShopServer {

    /** A promo code that the data does not know, or that does not apply. The app checks this code. */
    public static final int ERR_PROMO = 40;
    public static final int ERR_UNKNOWN_ITEM = 30;
    public static final int ERR_REGION = 50;
    public static final int ERR_BONUSES = 60;
    public static final int ERR_ORDER = 70;
    public static final String USER_NOT_FOUND = "Пользователь не найден";

    private interface Method { JsonObject call(JsonObject request); }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject data;
    private final Map<Integer, JsonObject> products = new HashMap<>();
    private final Map<Integer, JsonObject> bonusProducts = new HashMap<>();
    private final Map<Integer, JsonObject> mods = new HashMap<>();
    private final Map<Integer, JsonObject> constructors = new HashMap<>();
    private final Map<Integer, JsonObject> regions = new HashMap<>();
    private final Map<String, JsonObject> promoCodes = new HashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();          // phone digits -> {name, bonuses}
    private final Map<String, List<JsonObject>> orders = new LinkedHashMap<>();   // phone digits -> orders, oldest first
    private final Map<Integer, JsonObject> ordersById = new HashMap<>();
    private final Map<String, JsonArray> addresses = new HashMap<>();
    private final Map<String, String> lastRequests = new HashMap<>();
    private final Map<String, Method> methods = new HashMap<>();
    private int nextOrderId;
    private String lastOrderPhone;
    private HttpServer http;
    private String baseUrl;

    public ShopServer() {
        this(true);
    }

    /** @param newDesign false makes getControlSettingItems send newDesignEnabled 0 (the legacy design). */
    public ShopServer(boolean newDesign) {
        InputStream in = ShopServer.class.getResourceAsStream("/shop-data.json");
        if (in == null) throw new IllegalStateException("shop-data.json is not on the class path");
        data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement c : arr(data, "categories")) {
            for (JsonElement p : arr(c.getAsJsonObject(), "productItems")) index(products, p);
        }
        for (JsonElement p : arr(data, "extraProducts")) index(products, p);
        for (JsonElement p : arr(data, "bonusProducts")) index(bonusProducts, p);
        for (JsonElement m : arr(data, "mods")) index(mods, m);
        for (JsonElement c : arr(data, "constructors")) index(constructors, c);
        for (JsonElement r : arr(data, "regions")) index(regions, r);
        for (JsonElement p : arr(data, "promoCodes")) {
            promoCodes.put(str(p.getAsJsonObject(), "code", "").toUpperCase(Locale.ROOT), p.getAsJsonObject());
        }
        for (JsonElement u : arr(data, "users")) {
            JsonObject user = u.getAsJsonObject().deepCopy();
            users.put(digits(str(user, "phone", "")), user);
        }
        nextOrderId = integer(data, "firstOrderId", 1);
        setNewDesign(newDesign);
        registerMethods();
    }

    // ------------------------------------------------------------------ lifecycle and test API

    /** Binds 127.0.0.1:port (0 = any free port) and starts serving. */
    public synchronized ShopServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        return this;
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    /** e.g. http://127.0.0.1:41234/ (with the trailing slash). */
    public String getBaseUrl() { return baseUrl; }

    public int getPort() { return http == null ? -1 : http.getAddress().getPort(); }

    public synchronized void setNewDesign(boolean newDesign) {
        settings().addProperty("newDesignEnabled", newDesign ? 1 : 0);
    }

    /** Working hours sent in the settings, "HH:mm". */
    public synchronized void setWorkTime(String from, String to) {
        settings().addProperty("workTimeFrom", from);
        settings().addProperty("workTimeTo", to);
    }

    /** Overrides any key of the getControlSettingItems answer, e.g. setSetting("isEnabledAuthorization", false). */
    public synchronized void setSetting(String key, Object value) {
        settings().add(key, gson.toJsonTree(value));
    }

    /** Adds or replaces a user with a bonus balance. */
    public synchronized void putUser(String phone, String name, double bonuses) {
        JsonObject u = new JsonObject();
        u.addProperty("phone", digits(phone));
        u.addProperty("name", name);
        u.add("bonuses", number(bonuses));
        users.put(digits(phone), u);
    }

    /** Bonus balance of a phone (any format, digits are used), or null for an unknown user. */
    public synchronized Double getBonuses(String phone) {
        JsonObject u = users.get(digits(phone));
        return u == null ? null : u.get("bonuses").getAsDouble();
    }

    /** Copies of the phone's orders, oldest first: what getOrders sends plus details (phone, deliveryWayID, paymentTypeID, paid, ...) and "request", the order request as received. */
    public synchronized List<JsonObject> getOrders(String phone) {
        List<JsonObject> copy = new ArrayList<>();
        List<JsonObject> list = orders.get(digits(phone));
        if (list != null) for (JsonObject o : list) copy.add(o.deepCopy());
        return copy;
    }

    public synchronized JsonObject getOrder(int id) {
        JsonObject o = ordersById.get(id);
        return o == null ? null : o.deepCopy();
    }

    /** Addresses last stored by setDeliveryAddress for the phone (empty if none). */
    public synchronized JsonArray getAddresses(String phone) {
        JsonArray a = addresses.get(digits(phone));
        return a == null ? new JsonArray() : a.deepCopy();
    }

    /** The JSON text of the last request to a path such as "api/updateBasket" (null if none). */
    public synchronized String lastRequest(String path) {
        return lastRequests.get(path.startsWith("/") ? path.substring(1) : path);
    }

    public static void main(String[] args) throws IOException {
        int port = 8080;
        boolean legacy = false;
        for (String a : args) {
            if (a.equals("--legacy")) legacy = true;
            else port = Integer.parseInt(a);
        }
        ShopServer server = new ShopServer(!legacy).start(port);
        System.out.println("Shop server stand-in at " + server.getBaseUrl() + (legacy ? " (legacy design)" : ""));
    }

    // ------------------------------------------------------------------ HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("img/")) {
                send(ex, 200, "image/png", png(path));
            } else if (path.startsWith("pay/")) {
                send(ex, 200, "text/html; charset=utf-8", payPage(path.substring(4), ex.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("about")) {
                send(ex, 200, "text/html; charset=utf-8", page("О нас", str(data, "aboutHtml", "")).getBytes(StandardCharsets.UTF_8));
            } else if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
            } else {
                String body = readBody(ex);
                JsonObject answer = handle(path, body);
                int status = 200;
                if (answer == null) {
                    status = 404;
                    answer = fail(404, "Неизвестный метод " + path);
                }
                String text = gson.toJson(answer).replace("{base}", baseUrl);
                send(ex, status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", gson.toJson(fail(500, "Ошибка сервера: " + e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JsonObject handle(String path, String body) {
        JsonObject request;
        lastRequests.put(path, body);
        try {
            String json = unwrap(body);
            lastRequests.put(path, json);
            request = json.isEmpty() ? new JsonObject() : new JsonParser().parse(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail(400, "Неверный запрос: " + e.getMessage());
        }
        int slash = path.indexOf('/');
        String prefix = slash < 0 ? "" : path.substring(0, slash);
        String name = path.substring(slash + 1);
        if (!prefix.equals("api") && !prefix.equals("service")) return null;
        Method m = methods.containsKey(path) ? methods.get(path) : methods.get(name);
        return m == null ? null : m.call(request);
    }

    /** Raw JSON, a JSON string literal holding JSON, or a form body with a field holding JSON. */
    private static String unwrap(String body) {
        String s = body.trim();
        if (s.startsWith("\"")) return unwrap(new JsonParser().parse(s).getAsString());
        if (s.isEmpty() || s.startsWith("{") || s.startsWith("[")) return s;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String v = URLDecoder.decode(eq < 0 ? pair : pair.substring(eq + 1), "UTF-8").trim();
                if (v.startsWith("{") || v.startsWith("\"")) return unwrap(v);
            } catch (IOException ignored) {
                // not reached for UTF-8
            }
        }
        return s;
    }

    private static String readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    // ------------------------------------------------------------------ methods

    private void registerMethods() {
        methods.put("api/updateBasket", req -> updateBasket(req, false));
        methods.put("service/updateBasket", req -> updateBasket(req, true));
        methods.put("performOrder", this::createOrder);
        methods.put("createOrder", this::createOrder);
        methods.put("getOrders", req -> {
            JsonObject r = ok();
            JsonArray items = new JsonArray();
            List<JsonObject> list = orders.get(digits(str(req, "phone", str(req, "user_phone", ""))));
            for (int i = list == null ? -1 : list.size() - 1; i >= 0; i--) {
                JsonObject order = list.get(i).deepCopy();
                order.remove("request");
                items.add(order);
            }
            r.add("items", items);
            return r;
        });
        methods.put("getRegionsItems", req -> list("regionsList", arr(data, "regions")));
        methods.put("getPointSelfDelivery", req -> list("items", arr(data, "pickupPoints")));
        methods.put("getAvailableTime", req -> {
            JsonObject r = ok();
            r.add("deliveryTime", slots(arr(data, "deliverySlots")));
            r.add("deliveryTimeByUser", slots(arr(data, "pickupSlots")));
            return r;
        });
        methods.put("getUserInformation", req -> {
            JsonObject u = users.get(digits(str(req, "user_phone", str(req, "phone", ""))));
            if (u == null) return fail(0, USER_NOT_FOUND);
            JsonObject r = ok();
            for (Map.Entry<String, JsonElement> e : u.entrySet()) r.add(e.getKey(), e.getValue());
            return r;
        });
        methods.put("setUserInformation", req -> {
            // The profile form: a new phone is registered with no bonuses; the balance is the server's own.
            String phone = digits(str(req, "phone", str(req, "user_phone", "")));
            if (phone.isEmpty()) return fail(0, "Не указан телефон");
            if (!users.containsKey(phone)) putUser(phone, "", 0);
            JsonObject u = users.get(phone);
            for (String key : new String[]{"name", "email", "sex", "birthDay"}) {
                if (req.has(key)) u.add(key, req.get(key));
            }
            return ok();
        });
        methods.put("chargeOffBalance", this::chargeOffBalance);
        methods.put("setDeliveryAddress", req -> {
            String phone = digits(str(req, "user_phone", str(req, "phone", "")));
            if (phone.isEmpty()) return fail(0, "Не указан телефон");
            addresses.put(phone, arr(req, "addresses").deepCopy());
            return ok();
        });
        methods.put("getControlSettingItems", req -> merge(ok(), settings()));
        methods.put("getColorScheme", req -> {
            JsonObject r = ok();
            r.add("color_scheme", data.get("colorScheme"));
            return r;
        });
        methods.put("getApplicationSettings", req -> merge(ok(), data.getAsJsonObject("applicationSettings")));
        methods.put("getMenuItems", req -> list("items", arr(data, "categories")));
        methods.put("getConstructors", req -> list("items", arr(data, "constructors")));
        methods.put("getModGroups", req -> list("modGroups", arr(data, "modGroups")));
        methods.put("getMods", req -> list("mods", arr(data, "mods")));
        methods.put("getStockItems", req -> list("items", arr(data, "stockItems")));
        methods.put("getCities", req -> list("items", arr(data, "cities")));
        methods.put("getNavigationMenuItems", req -> list("menuItems", arr(data, "navigationMenu")));
        methods.put("getBonusProducts", req -> list("items", arr(data, "bonusProducts")));
    }

    /** The basket priced from the data; error is set when the request cannot be priced. */
    private static final class Priced {
        double items, discount, delivery, bonusCost;
        JsonObject region;
        String promoCode = "", error, message = "";
        int errCode;
        final JsonArray lines = new JsonArray(), additional = new JsonArray(), bonusLines = new JsonArray(),
                constructorLines = new JsonArray(), legacyLines = new JsonArray(), legacyConstructors = new JsonArray(),
                orderProducts = new JsonArray();
        double payable() { return items - discount; }
    }

    private Priced price(JsonObject req) {
        Priced p = new Priced();
        List<String> notes = new ArrayList<>();
        for (String key : new String[]{"productItems", "additionalProductItems", "bonusesProductItems"}) {
            boolean bonus = key.equals("bonusesProductItems");
            for (JsonElement e : arr(req, key)) {
                JsonObject line = e.getAsJsonObject();
                JsonObject product = (bonus ? bonusProducts : products).get(integer(line, "id", -1));
                if (product == null) return error(p, ERR_UNKNOWN_ITEM, "Товар " + str(line, "id", "?") + " не найден в меню");
                int count = integer(line, "count", 1);
                if (count <= 0) continue;
                int minimal = integer(product, "minimalCount", 1);
                if (count < minimal) {
                    count = minimal;
                    notes.add("«" + str(product, "name", "") + "» продаётся от " + minimal + " шт.");
                }
                double unit = unitPrice(product);
                JsonArray selected = new JsonArray(), legacyMods = new JsonArray();
                JsonArray sent = line.has("selectedModifiers") ? arr(line, "selectedModifiers") : arr(line, "modifiers");
                for (JsonElement me : sent) {
                    JsonObject sm = me.getAsJsonObject();
                    JsonObject mod = mods.get(integer(sm, "id", -1));
                    if (mod == null || !sharesGroup(product, mod)) {
                        return error(p, ERR_UNKNOWN_ITEM, "Модификатор " + str(sm, "id", "?") + " не подходит к «" + str(product, "name", "") + "»");
                    }
                    int mc = integer(sm, "count", 1);
                    unit += mod.get("price").getAsDouble() * mc;
                    JsonObject out = new JsonObject();
                    out.addProperty("id", mod.get("id").getAsInt());
                    out.addProperty("count", mc);
                    out.addProperty("name", str(mod, "name", ""));
                    out.add("price", mod.get("price"));
                    selected.add(out);
                    JsonObject lm = new JsonObject();
                    lm.addProperty("id", mod.get("id").getAsInt());
                    lm.addProperty("count", mc);
                    legacyMods.add(lm);
                }
                double sum = unit * count;
                String priceText = bonus ? fmt(sum) + " " + str(data, "bonusSign", "б.") : money(sum);
                if (bonus) p.bonusCost += sum;
                else p.items += sum;
                JsonObject out = new JsonObject();
                out.addProperty("id", integer(product, "id", -1));
                if (line.has("generatedID")) out.add("generatedID", line.get("generatedID"));
                out.addProperty("count", count);
                out.addProperty("name", str(product, "name", ""));
                out.addProperty("priceDescription", priceText);
                out.addProperty("imgUrl", str(product, "imgUrl", ""));
                out.add("selectedModifiers", selected);
                (bonus ? p.bonusLines : key.equals("additionalProductItems") ? p.additional : p.lines).add(out);
                if (!bonus && key.equals("productItems")) {
                    JsonObject legacy = new JsonObject();
                    legacy.addProperty("id", integer(product, "id", -1));
                    legacy.addProperty("count", count);
                    legacy.addProperty("priceDescription", priceText);
                    legacy.add("modifiers", legacyMods);
                    p.legacyLines.add(legacy);
                }
                JsonObject ordered = out.deepCopy();
                ordered.remove("generatedID");
                ordered.add("price", number(bonus ? 0 : unitPrice(product)));   // the product's own price, as in the menu
                ordered.addProperty("weight", str(product, "weight", ""));
                if (bonus) ordered.addProperty("priceDescription", priceText);
                p.orderProducts.add(ordered);
            }
        }
        for (JsonElement e : arr(req, "constructorItems")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject constructor = constructors.get(integer(line, "constructor_id", -1));
            if (constructor == null) return error(p, ERR_UNKNOWN_ITEM, "Конструктор " + str(line, "constructor_id", "?") + " не найден");
            int count = integer(line, "count", 1);
            if (count <= 0) continue;
            double unit = 0;
            StringBuilder names = new StringBuilder();
            JsonArray cellsOut = new JsonArray();
            for (JsonElement ce : arr(line, "productItems")) {
                JsonObject sent = ce.getAsJsonObject();
                JsonObject cell = findCell(constructor, integer(sent, "id", -1));
                if (cell == null) return error(p, ERR_UNKNOWN_ITEM, "Ингредиент " + str(sent, "id", "?") + " не найден в конструкторе");
                int cc = integer(sent, "count", 1);
                int type = integer(cell, "cellType", 1);
                double cellPrice = cell.get("price").getAsDouble();
                // as the app's ConstructorItem.computeTotalSum: types 1 and 2 once, type 3 per portion, type 4 free
                unit += type == 3 ? cellPrice * cc : (type == 1 || type == 2) ? cellPrice : 0;
                names.append(names.length() == 0 ? "" : ", ").append(str(cell, "name", "")).append(type == 3 && cc > 1 ? " ×" + cc : "");
                JsonObject c = new JsonObject();
                c.addProperty("id", integer(cell, "id", -1));
                c.addProperty("count", cc);
                cellsOut.add(c);
            }
            double sum = unit * count;
            p.items += sum;
            JsonObject out = new JsonObject();
            out.addProperty("id", integer(line, "id", -1));
            out.addProperty("constructor_id", integer(constructor, "id", -1));
            out.addProperty("name", str(constructor, "name", ""));
            out.addProperty("textStart", str(constructor, "textStart", ""));
            out.addProperty("textEnd", str(constructor, "textEnd", ""));
            out.addProperty("imgUrl", str(constructor, "imgUrl", ""));
            out.addProperty("priceDescription", money(sum));
            out.addProperty("count", count);
            out.addProperty("selectedCategory", integer(constructor, "selectedCategory", 0));
            out.add("productItems", cellsOut);
            p.constructorLines.add(out);
            JsonObject legacy = new JsonObject();
            legacy.addProperty("id", integer(line, "id", -1));
            legacy.addProperty("count", count);
            legacy.addProperty("priceDescription", money(sum));
            legacy.add("modifiers", new JsonArray());
            p.legacyConstructors.add(legacy);
            JsonObject ordered = new JsonObject();
            ordered.addProperty("id", integer(constructor, "id", -1));
            ordered.addProperty("name", str(constructor, "name", "") + (names.length() > 0 ? ": " + names : ""));
            ordered.addProperty("count", count);
            ordered.add("price", number(unit));
            ordered.addProperty("priceDescription", money(sum));
            ordered.addProperty("imgUrl", str(constructor, "imgUrl", ""));
            ordered.addProperty("weight", "");
            ordered.add("selectedModifiers", new JsonArray());
            p.orderProducts.add(ordered);
        }
        // promo code: a percentage or a fixed sum, maybe with a minimal order sum
        String code = str(req, "promoCode", "").trim();
        if (!code.isEmpty()) {
            JsonObject promo = promoCodes.get(code.toUpperCase(Locale.ROOT));
            if (promo == null) {
                p.errCode = ERR_PROMO;
                p.error = "Промокод «" + code + "» не найден";
            } else if (p.items < number(promo, "minSum", 0)) {
                p.errCode = ERR_PROMO;
                p.error = "Промокод «" + code + "» действует на заказ от " + money(number(promo, "minSum", 0));
            } else {
                p.promoCode = code;
                p.discount = Math.min(p.items, promo.has("percent")
                        ? Math.round(p.items * number(promo, "percent", 0) / 100.0) : number(promo, "amount", 0));
                notes.add(str(promo, "message", "Промокод применён"));
            }
        }
        // delivery by region, free above the region's threshold
        int regionId = integer(req, "idRegionDelivery", 0);
        if (regionId > 0) {
            p.region = regions.get(regionId);
            if (p.region == null) return error(p, ERR_REGION, "Район доставки " + regionId + " не найден");
            p.delivery = number(p.region, "deliveryPrice", 0);
            if (p.region.has("freeFrom") && p.payable() >= number(p.region, "freeFrom", 0)) {
                p.delivery = 0;
            } else if (p.region.has("freeFrom")) {
                notes.add("До бесплатной доставки осталось " + money(number(p.region, "freeFrom", 0) - p.payable()));
            }
        }
        StringBuilder message = new StringBuilder();
        for (String note : notes) message.append(message.length() == 0 ? "" : " ").append(note).append(note.endsWith(".") ? "" : ".");
        p.message = message.toString();
        return p;
    }

    private static Priced error(Priced p, int code, String text) {
        p.errCode = code;
        p.error = text;
        return p;
    }

    private static boolean hardError(Priced p) {
        return p.error != null && p.errCode != ERR_PROMO;
    }

    private JsonObject updateBasket(JsonObject req, boolean legacy) {
        Priced p = price(req);
        if (hardError(p)) return fail(p.errCode, p.error);
        // An unknown promo code still prices the basket (without discount): success true, err_code 40 and the
        // text, as legacy BasketActivity expects (it reads err_code 40 only from a successful result).
        JsonObject r = ok();
        if (p.error != null) {
            r.addProperty("err_code", p.errCode);
            r.addProperty("err_description", p.error);
        }
        r.add("totalPrice", number(p.payable() + p.delivery));
        r.addProperty("noDeliveryPrice", (int) Math.round(p.payable()));
        r.addProperty("deliveryPriceDescription", p.region == null ? "" : p.delivery == 0 ? "Бесплатно" : money(p.delivery));
        r.addProperty("bonussesCountDescription", earned(p.payable()) + " " + str(data, "bonusSign", "б."));
        r.add("additionalProductItems", offers());
        if (legacy) {
            r.add("productItems", p.legacyLines);
            r.add("constructorItems", p.legacyConstructors);
        } else {
            r.addProperty("idRegionDelivery", p.region == null ? 0 : integer(p.region, "id", 0));
            r.addProperty("promoCode", p.promoCode);
            r.add("productItems", p.lines);
            r.add("bonusesProductItems", p.bonusLines);
            r.add("constructorItems", p.constructorLines);
        }
        r.addProperty("message", p.message);
        return r;
    }

    private JsonObject createOrder(JsonObject req) {
        Priced p = price(req);
        if (p.error != null) return fail(p.errCode, p.error);
        if (p.orderProducts.size() == 0) return fail(ERR_ORDER, "Корзина пуста");
        String phone = digits(str(req, "phone", ""));
        if (phone.isEmpty()) return fail(ERR_ORDER, "Укажите номер телефона");
        int deliveryWay = integer(req, "deliveryWayID", 0);
        int payment = integer(req, "paymentTypeID", 0);
        double total = p.payable() + (deliveryWay == 0 ? p.delivery : 0);
        int bonuses = integer(req, "bonuses", 0);
        JsonObject user = users.get(phone);
        if (bonuses > 0) {
            double balance = user == null ? 0 : user.get("bonuses").getAsDouble();
            int maxByPercent = (int) (total / 100f * integer(settings(), "maxBonusPercent", 100));
            if (bonuses > balance) return fail(ERR_BONUSES, "Недостаточно бонусов: на счёте " + fmt(balance));
            if (bonuses > maxByPercent) return fail(ERR_BONUSES, "Бонусами можно оплатить не больше " + maxByPercent);
            total -= bonuses;
        }
        boolean online = payment == 1;
        if (online && !settings().getAsJsonObject("infoOnlinePayment").get("isEnabledPaymentSB").getAsBoolean()) {
            return fail(ERR_ORDER, "Онлайн-оплата недоступна");
        }
        if (user == null) { // the first order registers the phone, with no bonuses
            putUser(phone, str(req, "name", ""), 0);
        }
        int id = nextOrderId++;
        JsonObject order = new JsonObject();
        order.addProperty("id", id);
        order.add("totalPrice", number(total));
        order.addProperty("statusDescription", online ? "Ожидает оплаты" : "Принят");
        order.addProperty("bonusesDescription", bonuses > 0 ? "Оплачено бонусами: " + bonuses + " " + str(data, "bonusSign", "б.")
                : "Начислено: " + earned(total) + " " + str(data, "bonusSign", "б."));
        order.addProperty("dateDescription", new SimpleDateFormat("dd.MM.yyyy HH:mm", new Locale("ru")).format(new Date()));
        order.add("arrayProducts", p.orderProducts);
        // details kept for tests (the app ignores unknown keys)
        order.addProperty("phone", phone);
        order.addProperty("name", str(req, "name", ""));
        order.addProperty("deliveryWayID", deliveryWay);
        order.addProperty("paymentTypeID", payment);
        order.addProperty("idRegionDelivery", deliveryWay == 0 && p.region != null ? integer(p.region, "id", 0) : 0);
        order.addProperty("idPointSelfDelivery", integer(req, "idPointSelfDelivery", 0));
        order.addProperty("promoCode", p.promoCode);
        order.add("discount", number(p.discount));
        order.add("deliveryPrice", number(deliveryWay == 0 ? p.delivery : 0));
        order.addProperty("bonusesToCheckout", bonuses);
        order.addProperty("paid", false);
        order.add("request", req.deepCopy());
        List<JsonObject> list = orders.get(phone);
        if (list == null) orders.put(phone, list = new ArrayList<>());
        list.add(order);
        ordersById.put(id, order);
        lastOrderPhone = phone;

        JsonObject r = ok();
        r.addProperty("id", id);
        r.add("totalPrice", number(total));
        r.add("productItems", p.orderProducts);
        r.addProperty("bonusesToCheckout", bonuses);
        r.addProperty("idOrderSB", online ? "SB-" + id : "");
        r.addProperty("urlOnlinePaymentSB", online ? "{base}pay/" + id : "");
        return r;
    }

    private JsonObject chargeOffBalance(JsonObject req) {
        // The app sends no phone here unless its PostParams adds one; then the last order's phone is used.
        String phone = digits(str(req, "user_phone", str(req, "phone", "")));
        if (phone.isEmpty() && lastOrderPhone != null) phone = lastOrderPhone;
        JsonObject user = users.get(phone);
        if (user == null) return fail(0, USER_NOT_FOUND);
        double sum = number(req, "sum", 0);
        double balance = user.get("bonuses").getAsDouble();
        if (sum < 0 || sum > balance) return fail(ERR_BONUSES, "Недостаточно бонусов: на счёте " + fmt(balance));
        user.add("bonuses", number(balance - sum));
        JsonObject r = ok();
        r.add("bonuses", user.get("bonuses"));
        return r;
    }

    // ------------------------------------------------------------------ payment page and images

    private synchronized String payPage(String what, String query) {
        JsonObject info = settings().getAsJsonObject("infoOnlinePayment");
        String success = str(info, "urlSuccessPaymentSB", "").replace("{base}", baseUrl);
        String failUrl = str(info, "urlFailPaymentSB", "").replace("{base}", baseUrl);
        String orderId = query != null && query.startsWith("order=") ? query.substring(6) : "";
        JsonObject order = orderId.matches("\\d+") ? ordersById.get(Integer.parseInt(orderId)) : null;
        String title;
        if (what.equals("success") || what.equals("fail") || what.equals("cancel")) {
            boolean paid = what.equals("success");
            if (order != null && paid) {
                order.addProperty("paid", true);
                order.addProperty("statusDescription", "Оплачен");
            } else if (order != null) {
                order.addProperty("statusDescription", "Не оплачен");
            }
            title = paid ? "Оплата прошла успешно" : "Оплата не прошла";
            return page(title, "<p>" + title + (order != null ? ": заказ №" + orderId : "") + "</p>");
        }
        JsonObject o = what.matches("\\d+") ? ordersById.get(Integer.parseInt(what)) : null;
        if (o == null) return page("Заказ не найден", "<p>Заказ " + what + " не найден</p>");
        String q = "?order=" + what;
        return page("Оплата заказа №" + what, "<p>Заказ №" + what + ", к оплате " + money(o.get("totalPrice").getAsDouble()) + "</p>"
                + "<p><a id=\"pay\" href=\"" + success + q + "\">Оплатить</a></p>"
                + "<p><a id=\"cancel\" href=\"" + failUrl + q + "\">Отменить</a></p>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    /** A 16×16 PNG of one colour taken from the name's hash. */
    private static byte[] png(String name) throws IOException {
        int rgb = name.hashCode() & 0xFFFFFF | 0x404040;
        byte[] raw = new byte[16 * (1 + 16 * 3)];
        for (int y = 0, i = 0; y < 16; y++) {
            raw[i++] = 0;
            for (int x = 0; x < 16; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] z = new byte[raw.length + 64];
        int zl = deflater.deflate(z);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(16);
        d.writeInt(16);
        d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray(), ihdr.size());
        chunk(out, "IDAT", z, zl);
        chunk(out, "IEND", new byte[0], 0);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body, int len) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(len);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(body, 0, len);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body, 0, len);
        d.writeInt((int) crc.getValue());
    }

    // ------------------------------------------------------------------ helpers

    private JsonObject settings() {
        return data.getAsJsonObject("settings");
    }

    private JsonArray offers() {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(data, "offers")) {
            JsonObject offer = e.getAsJsonObject();
            JsonObject cat = new JsonObject();
            cat.addProperty("id", integer(offer, "id", 0));
            cat.addProperty("name", str(offer, "name", ""));
            JsonArray items = new JsonArray();
            for (JsonElement id : arr(offer, "productIds")) {
                JsonObject product = products.get(id.getAsInt());
                if (product == null) continue;
                JsonObject item = new JsonObject();
                item.addProperty("id", id.getAsInt());
                item.addProperty("name", str(product, "name", ""));
                item.add("price", number(unitPrice(product)));
                item.addProperty("priceDescription", money(unitPrice(product)));
                item.addProperty("originalPrice", fmt(number(product, "price", 0)));
                item.addProperty("imgUrl", str(product, "imgUrl", ""));
                item.addProperty("weight", str(product, "weight", ""));
                item.addProperty("count", 1);
                items.add(item);
            }
            cat.add("productItems", items);
            out.add(cat);
        }
        return out;
    }

    private int earned(double sum) {
        return integer(settings(), "isBonusEnabled", 0) == 1 ? (int) Math.floor(sum * integer(settings(), "bonusPercent", 0) / 100.0) : 0;
    }

    private static double unitPrice(JsonObject product) {
        double discounted = number(product, "discounted_price", 0);
        return discounted > 0 ? discounted : number(product, "price", 0);
    }

    private static boolean sharesGroup(JsonObject product, JsonObject mod) {
        for (JsonElement g : arr(product, "modGroups")) {
            for (JsonElement mg : arr(mod, "groups")) if (g.getAsInt() == mg.getAsInt()) return true;
        }
        return false;
    }

    private static JsonObject findCell(JsonObject constructor, int id) {
        for (JsonElement s : arr(constructor, "categoryItems")) {
            for (JsonElement c : arr(s.getAsJsonObject(), "cells")) {
                if (integer(c.getAsJsonObject(), "id", -2) == id) return c.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray slots(JsonArray names) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < names.size(); i++) {
            JsonObject s = new JsonObject();
            s.addProperty("id", i + 1);
            s.addProperty("name", names.get(i).getAsString());
            out.add(s);
        }
        return out;
    }

    private static JsonObject list(String key, JsonArray items) {
        JsonObject r = ok();
        r.add(key, items);
        return r;
    }

    private static JsonObject merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) into.add(e.getKey(), e.getValue());
        return into;
    }

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        return r;
    }

    private static JsonObject fail(int code, String text) {
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        r.addProperty("err_code", code);
        r.addProperty("err_description", text);
        return r;
    }

    private void index(Map<Integer, JsonObject> map, JsonElement e) {
        map.put(integer(e.getAsJsonObject(), "id", -1), e.getAsJsonObject());
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String str(JsonObject o, String key, String def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Numbers may come as JSON numbers, digit strings ("150", "150.0") or booleans. */
    private static double number(JsonObject o, String key, double def) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonPrimitive()) return def;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean() ? 1 : 0;
        try {
            return Double.parseDouble(p.getAsString().trim().replace(',', '.'));
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    private static int integer(JsonObject o, String key, int def) {
        return (int) Math.round(number(o, key, def));
    }

    /** Whole values as integral JSON numbers (the legacy json-simple parser needs them), others with 2 decimals. */
    private static JsonPrimitive number(double v) {
        double r = Math.round(v * 100) / 100.0;
        return r == Math.rint(r) ? new JsonPrimitive((long) r) : new JsonPrimitive(r);
    }

    private static String fmt(double v) {
        return number(v).getAsString();
    }

    private String money(double v) {
        return fmt(v) + " " + str(data, "currencySign", "₽");
    }

    /** Digits of a phone; a Russian 11-digit number starting with 8 becomes 7..., and the 10 national digits (the checkout's phone field) get the 7. */
    static String digits(String phone) {
        String d = phone == null ? "" : phone.replaceAll("\\D", "");
        // 8XXXXXXXXXX and the 10 national digits the order form sends are the same +7 number
        if (d.length() == 10) return "7" + d;
        return d.length() == 11 && d.startsWith("8") ? "7" + d.substring(1) : d;
    }
}
