/*
 * The data and the answers of the server stand-in (see LektzServer), written for this project.
 * It reads the JSON files in stubs/server/data/ once, keeps every change (users, libraries,
 * devices, orders, sync data) in memory, and builds each SOAP method's JSON reply in the shape
 * the app's callers read: {"Output":{"Result":{"Status":..,"ErrorMessage":..}, ...}} with nested
 * objects and every scalar as a string ("output"/"status" in lower case for GetDataSync,
 * UpdateDataSync and DefaultCountry).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class StoreData {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private final File dir;
    private String baseUrl = "";
    private String imageBaseUrl = "";

    private JsonArray books;
    private JsonArray categories;
    private JsonArray sliders;
    private JsonArray stores;
    private JsonArray reviews;
    private JsonArray users;
    private JsonArray redeemCodes;
    private JsonObject settings;

    /** orderNo -> order {orderNo, userId, bookId, amount, currency, status} */
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    /** userId + "/" + bookId -> the UpdateDataSync JSON */
    private final Map<String, JsonObject> syncData = new HashMap<>();
    private final List<String> events = new ArrayList<>();
    private final List<JsonObject> complaints = new ArrayList<>();
    private long nextOrder;
    private int nextUser;

    StoreData(File dir) throws IOException {
        this.dir = dir;
        reload();
    }

    synchronized void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** Base of the image addresses (covers, logos, banners): the HTTPS listener, as the app asks https. */
    synchronized void setImageBaseUrl(String imageBaseUrl) {
        this.imageBaseUrl = imageBaseUrl;
    }

    synchronized void reload() throws IOException {
        books = readArray("books.json");
        categories = readArray("categories.json");
        sliders = readArray("sliders.json");
        stores = readArray("stores.json");
        reviews = readArray("reviews.json");
        users = readArray("users.json");
        redeemCodes = readArray("redeem.json");
        settings = JsonParser.parseString(read("settings.json")).getAsJsonObject();
        orders.clear();
        syncData.clear();
        events.clear();
        complaints.clear();
        nextOrder = 90100;
        nextUser = 300;
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    private JsonArray readArray(String name) throws IOException {
        return JsonParser.parseString(read(name)).getAsJsonArray();
    }

    synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    synchronized void record(String event) {
        events.add(event);
    }

    /** Test switch: marks the user's library entry for the book refunded; false if there is none. */
    synchronized boolean refund(String userId, String bookId) {
        JsonObject u = user(userId);
        JsonObject entry = u == null ? null : libraryEntry(u, bookId);
        if (entry == null) {
            return false;
        }
        entry.addProperty("refund", "true");
        record("refund " + userId + " " + bookId);
        return true;
    }

    synchronized String orderStatus(String orderNo) {
        JsonObject order = orders.get(orderNo);
        return order == null ? null : s(order, "status");
    }

    /** A file under data/files or data/covers, or null. */
    File file(String relative) {
        if (relative.contains("..")) {
            return null;
        }
        File f = new File(dir, relative);
        return f.isFile() ? f : null;
    }

    /** The JSON reply of one SOAP method, or null for a method this server does not know. */
    synchronized String answer(String method, Map<String, String> p, String remoteIp) {
        JsonObject reply;
        switch (method) {
            case "GetIP": reply = getIp(remoteIp); break;
            case "StoreTimestamp": reply = storeTimestamp(); break;
            case "ServerTime": reply = serverTime(); break;
            case "CategoryList": reply = categoryList(); break;
            case "GetCategory": reply = getCategory(p); break;
            case "HomepageContent": reply = homepageContent(p); break;
            case "StorePageContent": reply = storePageContent(p); break;
            case "SliderBooks": reply = sliderBooks(p); break;
            case "CategoryBooks": reply = categoryBooks(p); break;
            case "SearchBooks": reply = searchBooks(p); break;
            case "StoreList": reply = storeList(null, null); break;
            case "TopStoreList": reply = storeList(p.get("Page"), p.get("Size")); break;
            case "FullStoreList": reply = storeList(p.get("page"), p.get("size")); break;
            case "GetBookInfo": reply = getBookInfo(p); break;
            case "AddFreeBookToLibrary": reply = addFreeBook(p); break;
            case "Login": reply = login(p); break;
            case "GoogleAuthentication": reply = googleAuthentication(p); break;
            case "Signup": reply = signup(p); break;
            case "ForgetPassword": reply = forgetPassword(p); break;
            case "UserBooks": reply = userBooks(p); break;
            case "UserCollectionBooks": reply = userCollectionBooks(p); break;
            case "UserSync": reply = userSync(p); break;
            case "deleteBookSync": reply = deleteBookSync(p); break;
            case "BookRedemption": reply = bookRedemption(p); break;
            case "BillingDetailInfo": reply = billingDetailInfo(p); break;
            case "SaveBillingDetail": reply = saveBillingDetail(p); break;
            case "DefaultCountry": reply = defaultCountry(); break;
            case "OrderSummaryNew":
            case "OrderSummary": reply = orderSummary(p); break;
            case "InitiateOrderNew": reply = initiateOrder(p); break;
            case "ResponseOrder": reply = responseOrder(p); break;
            case "ContentManagement": reply = contentManagement(p); break;
            case "DefaultBooks": reply = defaultBooks(); break;
            case "GetDataSync": reply = getDataSync(p); break;
            case "UpdateDataSync": reply = updateDataSync(p); break;
            case "NatureComplaints": reply = natureComplaints(); break;
            case "TypesComplaints": reply = typesComplaints(p); break;
            case "RegisterComplaint": reply = registerComplaint(p); break;
            default: return null;
        }
        return GSON.toJson(reply);
    }

    // ---------------------------------------------------------------- reply helpers

    /** {"Output":{"Result":{"Status":status,"ErrorMessage":message}}}; output() gives Output. */
    private static JsonObject reply(String status, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("Status", status);
        result.addProperty("ErrorMessage", message);
        JsonObject output = new JsonObject();
        output.add("Result", result);
        JsonObject root = new JsonObject();
        root.add("Output", output);
        return root;
    }

    private static JsonObject output(JsonObject reply) {
        return reply.getAsJsonObject("Output");
    }

    private static JsonObject result(JsonObject reply) {
        return output(reply).getAsJsonObject("Result");
    }

    private static JsonObject error(String message) {
        return reply("error", message);
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String v(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value.trim();
    }

    private static String now() {
        return new SimpleDateFormat(DATE_TIME, Locale.US).format(new Date());
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static double num(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static int intOr(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private String url(String relative) {
        return relative == null || relative.isEmpty() ? "" : (imageBaseUrl.isEmpty() ? baseUrl : imageBaseUrl) + "/" + relative;
    }

    private String fileUrl(String name) {
        return name == null || name.isEmpty() ? "" : baseUrl + "/files/" + name;
    }

    /** Rows of one page; page starts at 1, and a missing or bad page/limit gives page 1 / 100. */
    private static <T> List<T> page(List<T> all, String page, String limit) {
        int pg = Math.max(1, intOr(page, 1));
        int lim = intOr(limit, 100);
        if (lim <= 0) {
            lim = 100;
        }
        int from = (pg - 1) * lim;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + lim)));
    }

    // ---------------------------------------------------------------- data lookups

    private JsonObject book(String id) {
        for (JsonElement e : books) {
            if (s(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private List<JsonObject> allBooks() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : books) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private JsonObject category(String id) {
        for (JsonElement e : categories) {
            if (s(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private String categoryName(String id) {
        JsonObject c = category(id);
        return c == null ? "" : s(c, "name");
    }

    /** True when category id is catId or lies below it. */
    private boolean inCategory(String id, String catId) {
        for (int depth = 0; depth < 10 && !id.isEmpty(); depth++) {
            if (id.equals(catId)) {
                return true;
            }
            JsonObject c = category(id);
            id = c == null ? "" : s(c, "parent");
        }
        return false;
    }

    private List<JsonObject> booksIn(String catId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : allBooks()) {
            if (inCategory(s(b, "category"), catId)) {
                list.add(b);
            }
        }
        return list;
    }

    private JsonObject user(String userId) {
        if (userId == null || userId.isEmpty()) {
            return null;
        }
        for (JsonElement e : users) {
            if (s(e.getAsJsonObject(), "userId").equals(userId.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject userByEmail(String email) {
        for (JsonElement e : users) {
            if (s(e.getAsJsonObject(), "email").equalsIgnoreCase(email.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonArray library(JsonObject user) {
        return user.getAsJsonArray("library");
    }

    private JsonObject libraryEntry(JsonObject user, String bookId) {
        for (JsonElement e : library(user)) {
            if (s(e.getAsJsonObject(), "bookId").equals(bookId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject entryByOrder(JsonObject user, String orderId) {
        for (JsonElement e : library(user)) {
            if (s(e.getAsJsonObject(), "orderId").equals(orderId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Owned = in the library and not refunded. */
    private boolean owns(JsonObject user, String bookId) {
        JsonObject entry = user == null ? null : libraryEntry(user, bookId);
        return entry != null && !"true".equals(s(entry, "refund"));
    }

    private String newOrderId() {
        return String.valueOf(nextOrder++);
    }

    private JsonObject addToLibrary(JsonObject user, String bookId, String orderId, String showType) {
        JsonObject entry = new JsonObject();
        entry.addProperty("bookId", bookId);
        entry.addProperty("orderId", orderId);
        entry.addProperty("showType", showType);
        entry.addProperty("dateAdded", now());
        entry.addProperty("refund", "false");
        entry.addProperty("timeBoundStart", "");
        entry.add("devices", new JsonArray());
        library(user).add(entry);
        return entry;
    }

    private static boolean isFree(JsonObject b) {
        return s(b, "type").equalsIgnoreCase("free");
    }

    private static boolean isCollection(JsonObject b) {
        return s(b, "type").equalsIgnoreCase("collection");
    }

    private static double discountedPrice(JsonObject b) {
        double price = num(s(b, "price"));
        return price - price * num(s(b, "discount")) / 100.0;
    }

    private String bookStatus(JsonObject b, String userId) {
        JsonObject u = user(userId);
        if (u == null) {
            return "login_to_continue";
        }
        return owns(u, s(b, "id")) ? "in_library" : "not_in_library";
    }

    /** The file a store row offers: the sample, or the book itself for a free book. */
    private String storeFile(JsonObject b) {
        String sample = s(b, "sample");
        return fileUrl(sample.isEmpty() && isFree(b) ? s(b, "file") : sample);
    }

    private static String storeBookType(JsonObject b) {
        String type = s(b, "type");
        return type.equalsIgnoreCase("free") || type.equalsIgnoreCase("collection") ? type.toLowerCase(Locale.US) : s(b, "fileType");
    }

    private static void addPrice(JsonObject row, JsonObject b) {
        if (isFree(b)) {
            return;
        }
        double price = num(s(b, "price"));
        double now = discountedPrice(b);
        row.addProperty("BookAmount", money(now));
        row.addProperty("OrgBookAmount", money(price));
        row.addProperty("Discount", s(b, "discount"));
        row.addProperty("DiscountAmount", money(price - now));
        row.addProperty("Currency", s(b, "currency"));
        row.addProperty("CurrencyCode", s(b, "currencyCode"));
    }

    /** A book as the store lists read it (category, slider and search lists). */
    private JsonObject storeRow(JsonObject b, String userId) {
        JsonObject row = new JsonObject();
        row.addProperty("Id", s(b, "id"));
        row.addProperty("Title", s(b, "title"));
        row.addProperty("Author", s(b, "author"));
        row.addProperty("ThumbnailUrl", url(s(b, "cover")));
        row.addProperty("Description", s(b, "description"));
        row.addProperty("Category", categoryName(s(b, "category")));
        row.addProperty("Action", s(b, "sale"));
        row.addProperty("LaunchDate", s(b, "launchDate"));
        row.addProperty("BookStatus", bookStatus(b, userId));
        row.addProperty("SampleBookStatus", s(b, "sample").isEmpty() ? "false" : "true");
        row.addProperty("BookType", storeBookType(b));
        row.addProperty("SampleFileType", s(b, "fileType"));
        row.addProperty("FilePath", storeFile(b));
        row.addProperty("StarCount", s(b, "rating"));
        addPrice(row, b);
        return row;
    }

    /** A member of a collection, with the fields of the app's CollectionBookBean. */
    private JsonObject collectionMember(JsonObject m, String orderId, String dateAdded) {
        JsonObject row = new JsonObject();
        row.addProperty("Id", s(m, "id"));
        row.addProperty("Title", s(m, "title"));
        row.addProperty("Author", s(m, "author"));
        row.addProperty("ThumbnailUrl", url(s(m, "cover")));
        row.addProperty("FilePath", fileUrl(s(m, "file")));
        row.addProperty("FileType", s(m, "fileType"));
        row.addProperty("BookType", s(m, "fileType"));
        row.addProperty("OrderId", orderId);
        row.addProperty("DateAdded", dateAdded);
        row.addProperty("LaunchDate", s(m, "launchDate"));
        row.addProperty("Description", s(m, "description"));
        row.addProperty("Category", categoryName(s(m, "category")));
        row.addProperty("DrmStatus", s(m, "drm"));
        row.addProperty("DrmId", "");
        row.addProperty("Action", s(m, "sale"));
        row.addProperty("ISBN", s(m, "isbn"));
        return row;
    }

    private JsonArray members(JsonObject b, String orderId, String dateAdded) {
        JsonArray list = new JsonArray();
        if (b.has("members")) {
            for (JsonElement id : b.getAsJsonArray("members")) {
                JsonObject m = book(id.getAsString());
                if (m != null) {
                    list.add(collectionMember(m, orderId, dateAdded));
                }
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- store methods

    private JsonObject getIp(String remoteIp) {
        JsonObject r = reply("success", "");
        result(r).addProperty("IP", remoteIp);
        return r;
    }

    private JsonObject storeTimestamp() {
        JsonObject r = reply("success", "");
        result(r).addProperty("StoreTimestamp", s(settings, "storeTimestamp"));
        return r;
    }

    private JsonObject serverTime() {
        JsonObject r = reply("success", "");
        JsonObject server = new JsonObject();
        server.addProperty("Time", now());
        output(r).add("Server", server);
        return r;
    }

    private JsonObject categoryList() {
        JsonArray list = new JsonArray();
        for (JsonElement e : categories) {
            JsonObject c = e.getAsJsonObject();
            if (s(c, "parent").isEmpty()) {
                JsonObject row = new JsonObject();
                row.addProperty("CategoryId", s(c, "id"));
                row.addProperty("CategoryName", s(c, "name"));
                row.addProperty("CategoryGroup", s(c, "group"));
                list.add(row);
            }
        }
        JsonObject r = reply(list.size() > 0 ? "success" : "error", list.size() > 0 ? "" : "No categories");
        output(r).add("Categories", list);
        return r;
    }

    private JsonObject storeByUserId(String userId) {
        for (JsonElement e : stores) {
            if (s(e.getAsJsonObject(), "userId").equals(userId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Top categories with their book counts; with Storeid only that store's books count. */
    private JsonObject getCategory(Map<String, String> p) {
        String storeId = p.containsKey("Storeid") ? v(p, "Storeid") : null;
        if (storeId != null && storeByUserId(storeId) == null) {
            return error("Invalid store");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : categories) {
            JsonObject c = e.getAsJsonObject();
            if (!s(c, "parent").isEmpty()) {
                continue;
            }
            int count = 0;
            for (JsonObject b : booksIn(s(c, "id"))) {
                if (storeId == null || s(b, "store").equals(storeId)) {
                    count++;
                }
            }
            if (storeId != null && count == 0) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("CategoryId", s(c, "id"));
            row.addProperty("categoryGroup", s(c, "group"));
            row.addProperty("CategoryName", s(c, "name"));
            row.addProperty("BooksCount", String.valueOf(count));
            list.add(row);
        }
        JsonObject r = reply(list.size() > 0 ? "success" : "error", list.size() > 0 ? "" : "No categories");
        output(r).add("Categories", list);
        return r;
    }

    private JsonObject slider(String id) {
        for (JsonElement e : sliders) {
            if (s(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private List<JsonObject> sliderBookList(JsonObject slider) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : slider.getAsJsonArray("books")) {
            JsonObject b = book(id.getAsString());
            if (b != null) {
                list.add(b);
            }
        }
        return list;
    }

    /** Every slider with up to count books ("100S" counts as 100, the leading digits). */
    private JsonObject homepageContent(Map<String, String> p) {
        String digits = v(p, "count").replaceAll("[^0-9].*$", "");
        int count = intOr(digits, 100);
        JsonArray list = new JsonArray();
        for (JsonElement e : sliders) {
            JsonObject sl = e.getAsJsonObject();
            JsonArray rows = new JsonArray();
            for (JsonObject b : page(sliderBookList(sl), "1", String.valueOf(count))) {
                JsonObject row = new JsonObject();
                row.addProperty("Id", s(b, "id"));
                row.addProperty("Title", s(b, "title"));
                row.addProperty("ThumbnailUrl", url(s(b, "cover")));
                row.addProperty("Author", s(b, "author"));
                rows.add(row);
            }
            JsonObject slRow = new JsonObject();
            slRow.addProperty("Id", s(sl, "id"));
            slRow.addProperty("SliderName", s(sl, "name"));
            slRow.add("BookInfo", rows);
            list.add(slRow);
        }
        JsonObject r = reply("success", "");
        output(r).add("SliderDetails", list);
        return r;
    }

    /** A publisher's page: its banners and the sliders that hold its books. */
    private JsonObject storePageContent(Map<String, String> p) {
        JsonObject store = storeByUserId(v(p, "id"));
        if (store == null) {
            return error("Invalid store");
        }
        int count = intOr(v(p, "count"), 100);
        JsonObject r = reply("success", "");
        JsonArray banners = new JsonArray();
        int n = 1;
        for (JsonElement e : store.getAsJsonArray("banners")) {
            JsonObject row = new JsonObject();
            row.addProperty("Id", String.valueOf(n++));
            row.addProperty("Url", url(e.getAsString()));
            banners.add(row);
        }
        result(r).addProperty("StoreBannerStatus", banners.size() > 0 ? "success" : "error");
        output(r).add("StoreBanner", banners);
        JsonArray menu = new JsonArray();
        JsonArray details = new JsonArray();
        for (JsonElement e : sliders) {
            JsonObject sl = e.getAsJsonObject();
            List<JsonObject> own = new ArrayList<>();
            for (JsonObject b : sliderBookList(sl)) {
                if (s(b, "store").equals(s(store, "userId"))) {
                    own.add(b);
                }
            }
            if (own.isEmpty()) {
                continue;
            }
            JsonObject m = new JsonObject();
            m.addProperty("Id", s(sl, "id"));
            m.addProperty("StoreSliderName", s(sl, "name"));
            menu.add(m);
            JsonArray rows = new JsonArray();
            for (JsonObject b : page(own, "1", String.valueOf(count))) {
                JsonObject row = new JsonObject();
                row.addProperty("Id", s(b, "id"));
                row.addProperty("Title", s(b, "title"));
                row.addProperty("ThumbImage", url(s(b, "cover")));
                row.addProperty("Author", s(b, "author"));
                row.addProperty("Rating", s(b, "rating"));
                row.addProperty("Price", isFree(b) ? "0" : money(discountedPrice(b)));
                rows.add(row);
            }
            JsonObject d = new JsonObject();
            d.addProperty("Id", s(sl, "id"));
            d.addProperty("StoreSliderName", s(sl, "name"));
            d.add("StoreSliderBooks", rows);
            details.add(d);
        }
        output(r).add("StoreSliderMenu", menu);
        output(r).add("StoreSliderDetails", details);
        return r;
    }

    private JsonObject sliderBooks(Map<String, String> p) {
        JsonObject sl = slider(v(p, "silderId"));
        if (sl == null) {
            JsonObject r = error("Invalid slider");
            output(r).add("BookInfo", new JsonArray());
            return r;
        }
        JsonArray rows = new JsonArray();
        for (JsonObject b : page(sliderBookList(sl), v(p, "page"), v(p, "limit"))) {
            rows.add(storeRow(b, v(p, "userid")));
        }
        JsonObject r = reply(rows.size() > 0 ? "success" : "error", rows.size() > 0 ? "" : "No books found");
        output(r).add("BookInfo", rows);
        return r;
    }

    private static List<String> ids(String commaList) {
        List<String> list = new ArrayList<>();
        for (String part : commaList.split(",")) {
            if (!part.trim().isEmpty()) {
                list.add(part.trim());
            }
        }
        return list;
    }

    private boolean inPriceRange(JsonObject b, String rangeId) {
        for (JsonElement e : settings.getAsJsonArray("prices")) {
            JsonObject range = e.getAsJsonObject();
            if (s(range, "id").equals(rangeId)) {
                double price = isFree(b) ? 0 : discountedPrice(b);
                boolean aboveMin = price >= num(s(range, "min"));
                boolean belowMax = s(range, "max").isEmpty() || price <= num(s(range, "max"));
                return aboveMin && belowMax;
            }
        }
        return false;
    }

    private static boolean matches(JsonObject b, String key) {
        String k = key.toLowerCase(Locale.ROOT);
        return s(b, "title").toLowerCase(Locale.ROOT).contains(k)
                || s(b, "author").toLowerCase(Locale.ROOT).contains(k)
                || s(b, "description").toLowerCase(Locale.ROOT).contains(k)
                || s(b, "isbn").equals(key);
    }

    /** Filter rows {Id, Name, TotalBooks} of one group, counted over the category's books. */
    private JsonArray filterInfo(List<JsonObject> inCategory, String group, String field) {
        JsonArray list = new JsonArray();
        for (JsonElement e : settings.getAsJsonArray(group)) {
            JsonObject option = e.getAsJsonObject();
            int count = 0;
            for (JsonObject b : inCategory) {
                boolean hit = field == null ? inPriceRange(b, s(option, "id")) : s(b, field).equals(s(option, "id"));
                if (hit) {
                    count++;
                }
            }
            if (count > 0) {
                JsonObject row = new JsonObject();
                row.addProperty("Id", s(option, "id"));
                row.addProperty("Name", s(option, "name"));
                row.addProperty("TotalBooks", String.valueOf(count));
                list.add(row);
            }
        }
        return list;
    }

    private JsonObject categoryBooks(Map<String, String> p) {
        String catId = v(p, "categoryId");
        JsonObject cat = category(catId);
        JsonObject r;
        if (cat == null) {
            r = error("Invalid category");
            for (String key : new String[]{"PriceStatus", "SortStatus", "LanguageStatus", "AgeStatus", "BookStatus", "SubCategoryStatus"}) {
                result(r).addProperty(key, "error");
            }
            output(r).add("BookInfo", new JsonArray());
            output(r).add("SubCategoryInfo", new JsonArray());
            return r;
        }
        List<JsonObject> inCategory = booksIn(catId);
        List<String> languages = ids(v(p, "language"));
        List<String> prices = ids(v(p, "price"));
        List<String> ages = ids(v(p, "age"));
        String search = v(p, "search");
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonObject b : inCategory) {
            if (!languages.isEmpty() && !languages.contains(s(b, "language"))) {
                continue;
            }
            if (!ages.isEmpty() && !ages.contains(s(b, "age"))) {
                continue;
            }
            if (!prices.isEmpty()) {
                boolean any = false;
                for (String range : prices) {
                    any |= inPriceRange(b, range);
                }
                if (!any) {
                    continue;
                }
            }
            if (!search.isEmpty() && !matches(b, search)) {
                continue;
            }
            chosen.add(b);
        }
        switch (v(p, "sort")) {
            case "1": chosen.sort(Comparator.comparingDouble(b -> isFree(b) ? 0 : discountedPrice(b))); break;
            case "2": chosen.sort(Comparator.comparingDouble((JsonObject b) -> isFree(b) ? 0 : discountedPrice(b)).reversed()); break;
            case "3": chosen.sort(Comparator.comparing((JsonObject b) -> s(b, "launchDate")).reversed()); break;
            case "4": chosen.sort(Comparator.comparing((JsonObject b) -> s(b, "title"))); break;
            default: break;
        }
        JsonArray rows = new JsonArray();
        for (JsonObject b : page(chosen, v(p, "page"), v(p, "limit"))) {
            rows.add(storeRow(b, v(p, "userid")));
        }

        r = reply("success", "");
        JsonObject res = result(r);
        JsonObject out = output(r);
        JsonArray sorts = new JsonArray();
        for (JsonElement e : settings.getAsJsonArray("sorts")) {
            JsonObject row = new JsonObject();
            row.addProperty("Id", s(e.getAsJsonObject(), "id"));
            row.addProperty("Name", s(e.getAsJsonObject(), "name"));
            sorts.add(row);
        }
        res.addProperty("SortStatus", "success");
        out.add("SortInfo", sorts);
        JsonArray langInfo = filterInfo(inCategory, "languages", "language");
        res.addProperty("LanguageStatus", langInfo.size() > 0 ? "success" : "error");
        out.add("LanguageInfo", langInfo);
        JsonArray priceInfo = filterInfo(inCategory, "prices", null);
        res.addProperty("PriceStatus", priceInfo.size() > 0 ? "success" : "error");
        out.add("PriceInfo", priceInfo);
        JsonArray ageInfo = filterInfo(inCategory, "ages", "age");
        res.addProperty("AgeStatus", ageInfo.size() > 0 ? "success" : "error");
        out.add("AgeInfo", ageInfo);
        JsonArray subs = new JsonArray();
        for (JsonElement e : categories) {
            JsonObject c = e.getAsJsonObject();
            if (s(c, "parent").equals(catId)) {
                JsonObject row = new JsonObject();
                row.addProperty("Id", s(c, "id"));
                row.addProperty("Name", s(c, "name"));
                row.addProperty("TotalBooks", String.valueOf(booksIn(s(c, "id")).size()));
                subs.add(row);
            }
        }
        res.addProperty("SubCategoryStatus", subs.size() > 0 ? "success" : "error");
        out.add("SubCategoryInfo", subs);
        res.addProperty("BookStatus", rows.size() > 0 ? "success" : "error");
        if (rows.size() == 0) {
            res.addProperty("ErrorMessage", "No books found");
        }
        out.add("BookInfo", rows);
        return r;
    }

    private JsonObject searchBooks(Map<String, String> p) {
        String key = v(p, "key");
        List<JsonObject> found = new ArrayList<>();
        if (!key.isEmpty()) {
            for (JsonObject b : allBooks()) {
                if (matches(b, key)) {
                    found.add(b);
                }
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonObject b : page(found, v(p, "page"), v(p, "limit"))) {
            rows.add(storeRow(b, ""));
        }
        JsonObject r = reply(rows.size() > 0 ? "success" : "error", rows.size() > 0 ? "" : "No books found");
        output(r).add("BookInfo", rows);
        return r;
    }

    private JsonObject storeList(String page, String size) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : stores) {
            all.add(e.getAsJsonObject());
        }
        JsonArray rows = new JsonArray();
        for (JsonObject st : page(all, page, size)) {
            int count = 0;
            for (JsonObject b : allBooks()) {
                if (s(b, "store").equals(s(st, "userId"))) {
                    count++;
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("Id", s(st, "id"));
            row.addProperty("Name", s(st, "name"));
            row.addProperty("StoreUrl", baseUrl + "/store/" + s(st, "url"));
            row.addProperty("StoreLogo", url(s(st, "logo")));
            row.addProperty("BooksCount", String.valueOf(count));
            row.addProperty("UserId", s(st, "userId"));
            rows.add(row);
        }
        JsonObject r = reply(rows.size() > 0 ? "success" : "error", rows.size() > 0 ? "" : "No stores");
        output(r).add("StoreDetails", rows);
        return r;
    }

    private JsonObject getBookInfo(Map<String, String> p) {
        JsonObject b = book(v(p, "bookId"));
        if (b == null) {
            JsonObject r = error("Invalid book");
            output(r).add("BookInfo", new JsonObject());
            return r;
        }
        JsonObject info = new JsonObject();
        JsonArray revs = new JsonArray();
        for (JsonElement e : reviews) {
            JsonObject rv = e.getAsJsonObject();
            if (s(rv, "bookId").equals(s(b, "id"))) {
                JsonObject row = new JsonObject();
                row.addProperty("Time", s(rv, "time"));
                row.addProperty("Rating", s(rv, "rating"));
                row.addProperty("ReviewTitle", s(rv, "title"));
                row.addProperty("Review", s(rv, "text"));
                row.addProperty("UserName", s(rv, "user"));
                revs.add(row);
            }
        }
        info.addProperty("ReviewBookInfoStatus", revs.size() > 0 ? "success" : "error");
        info.add("ReviewBookInfo", revs);
        for (Map.Entry<String, JsonElement> e : storeRow(b, v(p, "userId")).entrySet()) {
            info.add(e.getKey(), e.getValue());
        }
        if (isCollection(b)) {
            info.add("CollectionInfo", members(b, "", ""));
        }
        // StarCount is read last by the app; keep it last here as well.
        JsonElement stars = info.remove("StarCount");
        info.add("StarCount", stars);
        JsonObject r = reply("success", "");
        output(r).add("BookInfo", info);
        return r;
    }

    private JsonObject addFreeBook(Map<String, String> p) {
        JsonObject u = user(v(p, "userId"));
        JsonObject b = book(v(p, "bookId"));
        if (u == null) {
            return error("Invalid user");
        }
        if (b == null) {
            return error("Invalid book");
        }
        if (!isFree(b)) {
            return error("This book is not free");
        }
        if (owns(u, s(b, "id"))) {
            return error("Already in Library");
        }
        JsonObject refunded = libraryEntry(u, s(b, "id"));
        if (refunded != null) {
            library(u).remove(refunded);
        }
        addToLibrary(u, s(b, "id"), newOrderId(), "Free");
        record("free " + s(u, "userId") + " " + s(b, "id"));
        return reply("success", "Added to Library");
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject userInfoReply(JsonObject u) {
        JsonObject r = reply("success", "");
        JsonObject info = new JsonObject();
        info.addProperty("UserId", s(u, "userId"));
        info.addProperty("Email", s(u, "email"));
        info.addProperty("Name", s(u, "name"));
        output(r).add("UserInfo", info);
        return r;
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject u = userByEmail(v(p, "Email"));
        String password = p.get("Password") == null ? "" : p.get("Password");
        if (u == null || !u.has("password") || !s(u, "password").equals(password)) {
            return error("Invalid email or password");
        }
        record("login " + s(u, "userId"));
        return userInfoReply(u);
    }

    private JsonObject newUser(String email, String name) {
        JsonObject u = new JsonObject();
        u.addProperty("userId", String.valueOf(nextUser++));
        u.addProperty("email", email);
        u.addProperty("name", name);
        for (String key : new String[]{"firstName", "lastName", "address", "city", "pincode", "country", "mobileCode", "phone"}) {
            u.addProperty(key, "null");
        }
        u.addProperty("deviceLimit", s(settings, "deviceLimit"));
        u.addProperty("wallet", "0");
        u.addProperty("loyalty", "0");
        u.add("vouchers", new JsonArray());
        u.add("library", new JsonArray());
        users.add(u);
        return u;
    }

    private JsonObject googleAuthentication(Map<String, String> p) {
        String googleId = v(p, "authenticationId");
        String email = v(p, "email");
        if (googleId.isEmpty() || !email.contains("@")) {
            return error("Invalid Google account");
        }
        JsonObject u = userByEmail(email);
        if (u == null) {
            u = newUser(email, v(p, "username"));
            u.addProperty("googleId", googleId);
            record("google signup " + email + " " + s(u, "userId"));
        } else if (!s(u, "googleId").equals(googleId)) {
            return error("Already registered");
        }
        return userInfoReply(u);
    }

    private static boolean validEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** Creates the account with a generated password, which is "mailed" (recorded in events). */
    private JsonObject signup(Map<String, String> p) {
        String email = v(p, "email");
        if (!validEmail(email)) {
            return error("Please check your email");
        }
        if (userByEmail(email) != null) {
            return error("Already registered");
        }
        JsonObject u = newUser(email, email.substring(0, email.indexOf('@')));
        String password = Long.toString(Math.abs((long) (Math.random() * Long.MAX_VALUE)), 36).substring(0, 8);
        u.addProperty("password", password);
        record("mail " + email + " signup password " + password);
        return reply("success", "Please check your email");
    }

    private JsonObject forgetPassword(Map<String, String> p) {
        String email = v(p, "email");
        JsonObject u = validEmail(email) ? userByEmail(email) : null;
        if (u == null || !u.has("password")) {
            return error("Email not registered");
        }
        record("mail " + email + " password reminder");
        return reply("success", "Please check your email");
    }

    private JsonObject billingDetailInfo(Map<String, String> p) {
        JsonObject u = user(v(p, "userId"));
        if (u == null) {
            return error("Invalid user");
        }
        JsonObject r = reply("success", "");
        JsonObject info = new JsonObject();
        info.addProperty("Email", s(u, "email"));
        info.addProperty("FirstName", s(u, "firstName"));
        info.addProperty("LastName", s(u, "lastName"));
        info.addProperty("Address", s(u, "address"));
        info.addProperty("City", s(u, "city"));
        info.addProperty("Pincode", s(u, "pincode"));
        info.addProperty("Country", s(u, "country"));
        info.addProperty("MobileCode", s(u, "mobileCode"));
        info.addProperty("Phone", s(u, "phone"));
        output(r).add("UserInfo", info);
        return r;
    }

    private JsonObject saveBillingDetail(Map<String, String> p) {
        JsonObject u = user(v(p, "userId"));
        if (u == null) {
            return error("Invalid user");
        }
        JsonObject info;
        try {
            info = JsonParser.parseString(v(p, "BillingInfo")).getAsJsonObject();
        } catch (Exception e) {
            return error("Invalid billing details");
        }
        String[][] keys = {{"FirstName", "firstName"}, {"LastName", "lastName"}, {"Address", "address"}, {"City", "city"},
                {"Pincode", "pincode"}, {"Country", "country"}, {"MobileCode", "mobileCode"}, {"Phone", "phone"}};
        for (String[] k : keys) {
            if (info.has(k[0])) {
                u.addProperty(k[1], s(info, k[0]));
            }
        }
        return reply("success", "Billing details saved");
    }

    private JsonObject defaultCountry() {
        JsonArray list = new JsonArray();
        for (JsonElement e : settings.getAsJsonArray("countries")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("code", s(c, "code"));
            row.addProperty("id", s(c, "id"));
            row.addProperty("name", s(c, "name"));
            row.addProperty("calling_code", s(c, "callingCode"));
            list.add(row);
        }
        return lowerCase("success", "", "Country", list);
    }

    /** {"output":{"Result":{"status":..,"ErrorMessage":..}, key: value}} */
    private static JsonObject lowerCase(String status, String message, String key, JsonElement value) {
        JsonObject result = new JsonObject();
        result.addProperty("status", status);
        result.addProperty("ErrorMessage", message);
        JsonObject output = new JsonObject();
        output.add("Result", result);
        if (key != null) {
            output.add(key, value);
        }
        JsonObject root = new JsonObject();
        root.add("output", output);
        return root;
    }

    private JsonObject contentManagement(Map<String, String> p) {
        JsonObject content = settings.getAsJsonObject("content");
        String id = v(p, "id");
        if (!content.has(id)) {
            return error("No content");
        }
        JsonObject r = reply("success", "");
        JsonObject cm = new JsonObject();
        cm.addProperty("id", id);
        cm.addProperty("content", s(content, id));
        output(r).add("ContentManagement", cm);
        return r;
    }

    // ---------------------------------------------------------------- library and devices

    private JsonObject libraryRow(JsonObject entry, JsonObject b) {
        JsonObject row = new JsonObject();
        row.addProperty("Id", s(b, "id"));
        row.addProperty("ISBN", s(b, "isbn"));
        row.addProperty("BookType", isFree(b) ? "Free" : isCollection(b) ? "collection" : "Paid");
        row.addProperty("BookShowType", s(entry, "showType"));
        row.addProperty("Title", s(b, "title"));
        row.addProperty("ThumbnailUrl", url(s(b, "cover")));
        row.addProperty("Author", s(b, "author"));
        row.addProperty("Description", s(b, "description"));
        row.addProperty("LaunchDate", s(b, "launchDate"));
        row.addProperty("Category", categoryName(s(b, "category")));
        row.addProperty("DateAdded", s(entry, "dateAdded"));
        // The app marks a collection row by the file type "unknown".
        row.addProperty("FileType", isCollection(b) ? "unknown" : s(b, "fileType"));
        row.addProperty("FilePath", fileUrl(s(b, "file")));
        row.addProperty("OrderId", s(entry, "orderId"));
        row.addProperty("RefundStatus", s(entry, "refund"));
        row.addProperty("TimeBound", s(b, "timeBound"));
        row.addProperty("TimeBoundStartDate", s(entry, "timeBoundStart"));
        if (isCollection(b)) {
            JsonArray m = members(b, s(entry, "orderId"), s(entry, "dateAdded"));
            row.addProperty("CollectionBookStatus", m.size() > 0 ? "success" : "error");
            row.add("CollectionBookInfo", m);
        } else {
            row.addProperty("CollectionBookStatus", "error");
            row.add("CollectionBookInfo", new JsonArray());
        }
        return row;
    }

    private JsonObject userBooks(Map<String, String> p) {
        JsonObject u = user(v(p, "UserId"));
        if (u == null) {
            return error("Invalid user");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : library(u)) {
            JsonObject entry = e.getAsJsonObject();
            JsonObject b = book(s(entry, "bookId"));
            if (b != null) {
                rows.add(libraryRow(entry, b));
            }
        }
        JsonObject r = reply(rows.size() > 0 ? "success" : "error", rows.size() > 0 ? "" : "No books in library");
        output(r).add("BookInfo", rows);
        return r;
    }

    private JsonObject userCollectionBooks(Map<String, String> p) {
        JsonObject u = user(v(p, "userId"));
        if (u == null) {
            return error("Invalid user");
        }
        JsonObject entry = entryByOrder(u, v(p, "orderId"));
        JsonObject b = book(v(p, "collectionBookId"));
        if (entry == null || b == null || !isCollection(b) || !s(entry, "bookId").equals(s(b, "id"))) {
            return error("Collection not in library");
        }
        JsonObject r = reply("success", "");
        output(r).add("BookInfo", members(b, s(entry, "orderId"), s(entry, "dateAdded")));
        return r;
    }

    private static JsonObject syncReply(String status, String message) {
        return reply(status, message);
    }

    /**
     * Download authorisation. sync 0 asks: "1" this device may download, "0" it is new and must
     * register (sync 1), "2" device limit reached. sync 1 registers the device ("1" or "2").
     * Refunded books answer "4" ("7" for a collection). sync 2 starts or reports the rental
     * period ("5" started now, "6" started before, with TimeBoundStart). A book the user does
     * not own (a store sample: orderId is the book id) may be fetched when it has a sample or is
     * free.
     */
    private JsonObject userSync(Map<String, String> p) {
        JsonObject u = user(v(p, "userId"));
        if (u == null) {
            return error("Invalid user");
        }
        String bookId = v(p, "Id");
        String orderId = v(p, "orderId");
        String mac = v(p, "macId");
        int sync = intOr(v(p, "sync"), 0);
        JsonObject b = book(bookId);
        if (b == null) {
            return error("Invalid book");
        }
        JsonObject entry = entryByOrder(u, orderId);
        if (entry != null && !s(entry, "bookId").equals(bookId)) {
            JsonObject parent = book(s(entry, "bookId"));
            boolean member = false;
            if (parent != null && parent.has("members")) {
                for (JsonElement m : parent.getAsJsonArray("members")) {
                    member |= m.getAsString().equals(bookId);
                }
            }
            if (!member) {
                entry = null;
            }
        }
        if (entry == null) {
            if (sync == 2) {
                return syncReply("3", "Not in your library");
            }
            if (!s(b, "sample").isEmpty() || isFree(b)) {
                record("sample " + s(u, "userId") + " " + bookId + " " + mac);
                return syncReply("1", "Sample download");
            }
            return syncReply("3", "Not in your library");
        }
        JsonObject owned = book(s(entry, "bookId"));
        if ("true".equals(s(entry, "refund"))) {
            return syncReply(owned != null && isCollection(owned) ? "7" : "4",
                    "This book has been refunded and can no longer be downloaded.");
        }
        if (sync == 2) {
            String timeBound = owned == null ? "0" : s(owned, "timeBound");
            if (timeBound.isEmpty() || timeBound.equals("0")) {
                return syncReply("8", "No time limit");
            }
            JsonObject r;
            if (s(entry, "timeBoundStart").isEmpty()) {
                entry.addProperty("timeBoundStart", now());
                r = syncReply("5", "Time bound started");
            } else {
                r = syncReply("6", "Time bound already started");
            }
            result(r).addProperty("TimeBoundStart", s(entry, "timeBoundStart"));
            return r;
        }
        JsonArray devices = entry.getAsJsonArray("devices");
        boolean known = false;
        for (JsonElement d : devices) {
            known |= d.getAsString().equalsIgnoreCase(mac);
        }
        int limit = intOr(s(u, "deviceLimit"), intOr(s(settings, "deviceLimit"), 2));
        if (known) {
            record("download " + s(u, "userId") + " " + bookId + " " + mac);
            return syncReply("1", "Download authorised");
        }
        if (devices.size() >= limit) {
            record("refused " + s(u, "userId") + " " + bookId + " " + mac);
            return syncReply("2", "Device limit exceeded. This book is already on " + devices.size() + " devices.");
        }
        if (sync == 0) {
            return syncReply("0", "New device");
        }
        devices.add(mac);
        record("device " + s(u, "userId") + " " + bookId + " " + mac + " " + v(p, "deviceName"));
        record("download " + s(u, "userId") + " " + bookId + " " + mac);
        return syncReply("1", "Download authorised");
    }

    /** Releases devices; a refunded book also leaves the library. */
    private JsonObject deleteBookSync(Map<String, String> p) {
        JsonArray ids;
        try {
            ids = JsonParser.parseString(v(p, "jsonData")).getAsJsonObject().getAsJsonArray("IdInfo");
        } catch (Exception e) {
            return error("Invalid data");
        }
        int done = 0;
        for (JsonElement e : ids) {
            JsonObject item = e.getAsJsonObject();
            JsonObject u = user(s(item, "userId"));
            if (u == null) {
                continue;
            }
            JsonObject entry = entryByOrder(u, s(item, "orderId"));
            if (entry == null) {
                entry = libraryEntry(u, s(item, "Id"));
            }
            if (entry == null) {
                continue;
            }
            if ("true".equals(s(entry, "refund"))) {
                library(u).remove(entry);
            } else {
                JsonArray devices = entry.getAsJsonArray("devices");
                for (int i = devices.size() - 1; i >= 0; i--) {
                    if (devices.get(i).getAsString().equalsIgnoreCase(s(item, "macId"))) {
                        devices.remove(i);
                    }
                }
            }
            record("delete " + s(u, "userId") + " " + s(entry, "bookId") + " " + s(item, "macId"));
            done++;
        }
        return done > 0 ? reply("success", "Deleted") : error("Nothing to delete");
    }

    private JsonObject bookRedemption(Map<String, String> p) {
        JsonObject u = user(v(p, "userid"));
        if (u == null) {
            return error("Please login to redeem");
        }
        JsonObject code = null;
        for (JsonElement e : redeemCodes) {
            JsonObject c = e.getAsJsonObject();
            if (s(c, "code").equals(v(p, "code")) && s(c, "pin").equals(v(p, "pin"))) {
                code = c;
            }
        }
        if (code == null) {
            return error("Invalid code or pin");
        }
        if ("true".equals(s(code, "used"))) {
            return error("This code has already been redeemed");
        }
        JsonObject b = book(s(code, "bookId"));
        if (b == null) {
            return error("Invalid book");
        }
        if (owns(u, s(b, "id"))) {
            return error("This book is already in your library");
        }
        code.addProperty("used", "true");
        JsonObject refunded = libraryEntry(u, s(b, "id"));
        if (refunded != null) {
            library(u).remove(refunded);
        }
        addToLibrary(u, s(b, "id"), newOrderId(), "Gift");
        record("redeem " + s(u, "userId") + " " + s(code, "code") + " " + s(b, "id"));
        return reply("success", s(b, "title") + " has been added to your library");
    }

    private JsonObject defaultBooks() {
        JsonArray rows = new JsonArray();
        for (JsonElement id : settings.getAsJsonArray("defaultBooks")) {
            JsonObject b = book(id.getAsString());
            if (b == null) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("Id", s(b, "id"));
            row.addProperty("Title", s(b, "title"));
            row.addProperty("ThumbnailUrl", url(s(b, "cover")));
            row.addProperty("Author", s(b, "author"));
            row.addProperty("Drm", s(b, "drm"));
            row.addProperty("Public", "1");
            row.addProperty("DateAdded", s(b, "launchDate"));
            row.addProperty("FileType", s(b, "fileType"));
            row.addProperty("FilePath", fileUrl(s(b, "file")));
            rows.add(row);
        }
        JsonObject r = reply(rows.size() > 0 ? "success" : "error", "");
        output(r).add("BookInfo", rows);
        return r;
    }

    private JsonObject getDataSync(Map<String, String> p) {
        JsonObject stored = syncData.get(v(p, "UserId") + "/" + v(p, "BookId"));
        if (user(v(p, "UserId")) == null || stored == null) {
            return lowerCase("error", "No data", null, null);
        }
        JsonObject r = lowerCase("success", "", "bookmarkInfo",
                stored.has("bookmarkInfo") ? stored.get("bookmarkInfo") : new JsonArray());
        r.getAsJsonObject("output").add("noteInfo", stored.has("noteInfo") ? stored.get("noteInfo") : new JsonArray());
        return r;
    }

    private JsonObject updateDataSync(Map<String, String> p) {
        JsonObject data;
        try {
            data = JsonParser.parseString(v(p, "JsonData")).getAsJsonObject();
        } catch (Exception e) {
            return lowerCase("error", "Invalid data", null, null);
        }
        String userId = s(data, "User_Id");
        if (user(userId) == null) {
            return lowerCase("error", "Invalid user", null, null);
        }
        syncData.put(userId + "/" + s(data, "book_Id"), data);
        return lowerCase("success", "Synced", null, null);
    }

    private JsonObject natureComplaints() {
        JsonObject r = reply("success", "");
        output(r).add("NatureInfo", idNameRows(settings.getAsJsonArray("complaintNatures")));
        return r;
    }

    private JsonObject typesComplaints(Map<String, String> p) {
        JsonObject types = settings.getAsJsonObject("complaintTypes");
        if (!types.has(v(p, "feedbackId"))) {
            return error("Invalid feedback type");
        }
        JsonObject r = reply("success", "");
        output(r).add("TypeInfo", idNameRows(types.getAsJsonArray(v(p, "feedbackId"))));
        return r;
    }

    private static JsonArray idNameRows(JsonArray source) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : source) {
            JsonObject row = new JsonObject();
            row.addProperty("Id", s(e.getAsJsonObject(), "id"));
            row.addProperty("Name", s(e.getAsJsonObject(), "name"));
            rows.add(row);
        }
        return rows;
    }

    private JsonObject registerComplaint(Map<String, String> p) {
        JsonObject complaint;
        try {
            complaint = JsonParser.parseString(v(p, "JsonData")).getAsJsonObject();
        } catch (Exception e) {
            return error("Invalid data");
        }
        complaints.add(complaint);
        record("complaint " + complaints.size());
        JsonObject r = reply("success", "Complaint registered");
        result(r).addProperty("ComplaintId", String.valueOf(complaints.size()));
        return r;
    }

    // ---------------------------------------------------------------- orders and payment

    /** Why this user may not buy this book, or null. */
    private String cannotBuy(JsonObject u, JsonObject b) {
        if (u == null) {
            return "Invalid user";
        }
        if (b == null) {
            return "Invalid book";
        }
        if (!"buy_it_now".equals(s(b, "sale"))) {
            return "This book is not for sale";
        }
        if (isFree(b)) {
            return "This book is free";
        }
        if (owns(u, s(b, "id"))) {
            return "This book is already in your library";
        }
        return null;
    }

    private JsonObject orderSummary(Map<String, String> p) {
        JsonObject u = user(v(p, "userId"));
        JsonObject b = book(v(p, "bookId"));
        String why = cannotBuy(u, b);
        JsonObject r = why == null ? reply("success", "") : error(why);
        JsonObject tax = new JsonObject();
        tax.addProperty("Tax1", s(settings, "tax1"));
        tax.addProperty("Tax2", s(settings, "tax2"));
        output(r).add("TaxInfo", tax);
        JsonObject show = new JsonObject();
        show.addProperty("OfferDisplay", s(settings, "offerDisplay"));
        show.addProperty("LoyaltyDisplay", s(settings, "loyaltyDisplay"));
        show.addProperty("WalletDisplay", s(settings, "walletDisplay"));
        output(r).add("ShowInfo", show);
        if (why != null) {
            return r;
        }
        JsonArray offers = new JsonArray();
        for (JsonElement e : u.getAsJsonArray("vouchers")) {
            JsonObject vch = e.getAsJsonObject();
            if (num(s(vch, "amount")) > 0) {
                offers.add(offer("Voucher", s(vch, "expiry"), s(vch, "amount"), s(vch, "id")));
            }
        }
        if (num(s(u, "loyalty")) > 0) {
            offers.add(offer("Loyalty", "", s(u, "loyalty"), ""));
        }
        if (num(s(u, "wallet")) > 0) {
            offers.add(offer("Wallet", "", s(u, "wallet"), ""));
        }
        if (offers.size() > 0) {
            output(r).add("OfferInfo", offers);
        }
        return r;
    }

    private static JsonObject offer(String type, String expiry, String amount, String id) {
        JsonObject o = new JsonObject();
        o.addProperty("Type", type);
        o.addProperty("Expiry", expiry);
        o.addProperty("AmountPresent", amount);
        o.addProperty("Id", id);
        return o;
    }

    /**
     * Creates a pending order. The amount is worked out here from the catalogue price, the
     * user's real balances (offers are capped by them) and the server's tax rates; the amounts
     * the app sends are not trusted. Never "finished": payment goes through the gateway stand-in.
     */
    private JsonObject initiateOrder(Map<String, String> p) {
        JsonObject u = user(v(p, "userId"));
        JsonObject b = book(v(p, "bookId"));
        String why = cannotBuy(u, b);
        if (why != null) {
            JsonObject r = error(why);
            result(r).addProperty("PaymentStatus", "unpaid");
            return r;
        }
        double remaining = discountedPrice(b);
        double loyaltyUse = 0, walletUse = 0;
        Map<String, Double> voucherUse = new LinkedHashMap<>();
        JsonObject use = null;
        try {
            use = JsonParser.parseString(v(p, "OfferUseData")).getAsJsonObject();
        } catch (Exception e) {
            // no offers
        }
        if (use != null) {
            if (use.has("vouchers_use") && use.get("vouchers_use").isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : use.getAsJsonObject("vouchers_use").entrySet()) {
                    for (JsonElement ve : u.getAsJsonArray("vouchers")) {
                        JsonObject vch = ve.getAsJsonObject();
                        if (s(vch, "id").equals(e.getKey())) {
                            double amt = Math.min(Math.min(num(e.getValue().getAsString()), num(s(vch, "amount"))), remaining);
                            voucherUse.put(e.getKey(), amt);
                            remaining -= amt;
                        }
                    }
                }
            }
            if (use.has("loyality_use")) {
                loyaltyUse = Math.min(Math.min(num(s(use, "loyality_use")), num(s(u, "loyalty"))), remaining);
                remaining -= loyaltyUse;
            }
            if (use.has("wallet_use")) {
                walletUse = Math.min(Math.min(num(s(use, "wallet_use")), num(s(u, "wallet"))), remaining);
                remaining -= walletUse;
            }
        }
        remaining = Math.max(0, remaining);
        double total = remaining + remaining * (num(s(settings, "tax1")) + num(s(settings, "tax2"))) / 100.0;

        String orderNo = newOrderId();
        JsonObject order = new JsonObject();
        order.addProperty("orderNo", orderNo);
        order.addProperty("userId", s(u, "userId"));
        order.addProperty("bookId", s(b, "id"));
        order.addProperty("amount", money(total));
        order.addProperty("currency", s(b, "currencyCode"));
        order.addProperty("loyaltyUse", money(loyaltyUse));
        order.addProperty("walletUse", money(walletUse));
        order.add("voucherUse", GSON.toJsonTree(voucherUse));
        order.addProperty("status", "pending");
        orders.put(orderNo, order);
        record("order " + orderNo + " " + s(u, "userId") + " " + s(b, "id") + " " + money(total));

        // Never "finished": every order goes on to the gateway, and only ResponseOrder can report
        // it paid.
        JsonObject r = reply("success", "");
        result(r).addProperty("PaymentStatus", "unpaid");
        JsonArray payInfo = new JsonArray();
        JsonObject pay = new JsonObject();
        pay.addProperty("Url", baseUrl + LektzServer.GATEWAY_PATH);
        payInfo.add(pay);
        output(r).add("PaymentInfo", payInfo);
        JsonObject item = new JsonObject();
        item.addProperty("currency", s(b, "currencyCode"));
        item.addProperty("return_url", baseUrl + LektzServer.GATEWAY_RESULT_PATH);
        item.addProperty("reference_no", orderNo);
        item.addProperty("amount", money(total));
        item.addProperty("email", s(u, "email"));
        item.addProperty("description", s(b, "title"));
        item.addProperty("name", (s(u, "firstName") + " " + s(u, "lastName")).trim());
        item.addProperty("address", s(u, "address"));
        item.addProperty("city", s(u, "city"));
        item.addProperty("postal_code", s(u, "pincode"));
        item.addProperty("country", s(u, "country"));
        item.addProperty("phone", s(u, "phone"));
        JsonArray items = new JsonArray();
        items.add(item);
        output(r).add("PaymentItemInfo", items);
        return r;
    }

    private void markPaid(JsonObject order) {
        if ("paid".equals(s(order, "status"))) {
            return;
        }
        JsonObject u = user(s(order, "userId"));
        order.addProperty("status", "paid");
        if (u == null) {
            return;
        }
        u.addProperty("loyalty", money(Math.max(0, num(s(u, "loyalty")) - num(s(order, "loyaltyUse")))));
        u.addProperty("wallet", money(Math.max(0, num(s(u, "wallet")) - num(s(order, "walletUse")))));
        JsonObject vu = order.getAsJsonObject("voucherUse");
        for (JsonElement ve : u.getAsJsonArray("vouchers")) {
            JsonObject vch = ve.getAsJsonObject();
            if (vu.has(s(vch, "id"))) {
                vch.addProperty("amount", money(Math.max(0, num(s(vch, "amount")) - vu.get(s(vch, "id")).getAsDouble())));
            }
        }
        if (!owns(u, s(order, "bookId"))) {
            JsonObject refunded = libraryEntry(u, s(order, "bookId"));
            if (refunded != null) {
                library(u).remove(refunded);
            }
            addToLibrary(u, s(order, "bookId"), s(order, "orderNo"), "Purchased");
        }
        record("paid " + s(order, "orderNo"));
    }

    /** The gateway's answer for an order: paid only when LektzServer.paymentsSucceed. */
    private JsonObject responseOrder(Map<String, String> p) {
        JsonObject order = orders.get(v(p, "orderNo"));
        if (order == null || !s(order, "userId").equals(v(p, "userId"))) {
            return error("Invalid order");
        }
        if (LektzServer.paymentsSucceed || "paid".equals(s(order, "status"))) {
            markPaid(order);
            return reply("success", "Payment successful");
        }
        return error("Payment not completed");
    }
}
