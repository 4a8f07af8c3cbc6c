/*
 * Stands in for the exchange's back end and for the third-party international indices page, which
 * cannot be reached here. It serves them on loopback only, for tests and local runs: the API under
 * /mobile/v1/mob-api/<endpoint> (see SERVER.md), logos and images, disclosure files and the indices
 * page, from the data file /standin/exchange.json and from the state it keeps per device.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class ExchangeServer {
    private static final String API = "/mobile/v1/mob-api/", DOCS = "/uploads/docs/disclosure/";
    private static final int UNREGISTERED = -1, INVALID = -2, NOT_FOUND = -3, EXISTS = -521;
    private static final String MONEY = "#,##0.00", COUNT = "#,##0", PLAIN = "0.00";
    private static final String UP = "#1E9E4A", DOWN = "#D32F2F", EQUAL = "#F57C00";
    private static ExchangeServer instance;

    // The data file's shapes.
    record Company(String id, String symbol, String name_en, String name_ar, String logo, double last,
                   double avg, double bid, double ask, double prev_close, long volume, int trades) {
        double value() { return avg * volume; }

        /** Change of the average price against the previous close, in percent, to 2 decimals. */
        double change() { return Math.round((avg - prev_close) * 10000 / prev_close) / 100.0; }
    }

    /** Points are [time "HH:mm:ss" or date "yyyy-MM-dd", value]. */
    record Index(String id, String code, double prev_close, long prev_volume, List<List<String>> day,
                 List<List<String>> month, List<List<String>> year) {}

    /** measure: "last", "volume" or "change", the company figure a price alert compares. */
    record Factor(String id, String factor_en, String factor_ar, String measure) {}

    record News(String id, String company_id, String date, String image, String title_en, String title_ar,
                String desc_en, String desc_ar) {}

    record Disclosure(String id, String company_id, String date, String file, String name_en, String name_ar) {}

    record World(String name, String country, double value, double change) {}

    record Region(String region, List<World> indices) {}

    record Data(int force_update, int maintenance_mode, boolean version_status, String app_url, String open,
                String close, Map<String, String> contact, List<Company> companies, List<Index> indices,
                List<Factor> factors, List<News> market_news, List<News> company_news,
                List<Disclosure> disclosures, List<Region> world) {}

    /** What the server keeps for one registered device. */
    private static final class Device {
        String token;
        boolean news = true;
        final Set<String> watched = new LinkedHashSet<>(), followed = new LinkedHashSet<>();
        final List<Alert> alerts = new ArrayList<>();
    }

    private record Alert(String id, String company, String factor, String condition, BigDecimal value,
                         String created) {}

    /** An error answer: status false, its code and a message in both languages. */
    private static final class Fail extends RuntimeException {
        final int code;
        final String ar;

        Fail(int code, String en, String ar) {
            super(en);
            this.code = code;
            this.ar = ar;
        }
    }

    /** One API call: its form fields (body and query) and whether it asked for Arabic. */
    private record Req(Map<String, String> form, boolean ar) {
        String t(String en, String arabic) { return ar ? arabic : en; }

        String need(String key) {
            String v = form.get(key);
            if (v == null || v.isBlank()) throw invalid(key);
            return v.trim();
        }
    }

    private record Reply(int status, String type, byte[] body) {}

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Device> devices = new HashMap<>();
    private final List<Map<String, String>> contacts = new ArrayList<>();
    private final HttpServer http;
    private Data data;
    private int forceUpdate, maintenanceMode, nextAlert;
    private boolean versionStatus, indicesBroken;

    private ExchangeServer() {
        reset();
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "exchange-stand-in");
            t.setDaemon(true);
            return t;
        }));
        // Started from a daemon thread, so that its dispatcher thread is one too and never keeps the
        // JVM alive (main keeps it running by hand).
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the server once per JVM, on a free loopback port, and returns it. */
    public static synchronized ExchangeServer start() {
        if (instance == null) instance = new ExchangeServer();
        return instance;
    }

    /** Starts the server and points the app's settings (dse.protocol, dse.host, dse.indices) at it. */
    public static ExchangeServer startAndPoint() {
        ExchangeServer s = start();
        System.setProperty("dse.protocol", "http");
        System.setProperty("dse.host", s.host());
        System.setProperty("dse.indices", "http://" + s.host() + "/international-indices");
        return s;
    }

    public static void main(String[] args) throws InterruptedException {
        ExchangeServer s = start();
        System.out.println("Exchange stand-in on http://" + s.host() + "/ port " + s.port());
        Thread.currentThread().join();
    }

    public int port() { return http.getAddress().getPort(); }

    public String host() { return "127.0.0.1:" + port(); }

    /** Reloads the data file and forgets every device, alert, contact message and switch. */
    public synchronized void reset() {
        try (Reader in = new InputStreamReader(Objects.requireNonNull(
                ExchangeServer.class.getResourceAsStream("/standin/exchange.json"),
                "/standin/exchange.json is not on the class path"), UTF_8)) {
            data = gson.fromJson(in, Data.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        devices.clear();
        contacts.clear();
        nextAlert = 0;
        indicesBroken = false;
        setVersion(data.force_update(), data.maintenance_mode(), data.version_status());
    }

    /** The routing switches register_hash reports (version_status goes in every envelope). */
    public synchronized void setVersion(int forceUpdate, int maintenanceMode, boolean versionStatus) {
        this.forceUpdate = forceUpdate;
        this.maintenanceMode = maintenanceMode;
        this.versionStatus = versionStatus;
    }

    /** With true, the indices page holds no parsable array. */
    public synchronized void setIndicesPageBroken(boolean broken) { indicesBroken = broken; }

    /** The accepted contactus messages, oldest first: email, message. */
    public synchronized List<Map<String, String>> contactMessages() { return List.copyOf(contacts); }

    // HTTP

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            Reply r = reply(ex.getRequestURI(), body, ex.getRequestHeaders().getFirst("lang"));
            ex.getResponseHeaders().set("Content-Type", r.type());
            ex.sendResponseHeaders(r.status(), r.body().length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(r.body());
            }
        }
    }

    private synchronized Reply reply(URI uri, String body, String lang) throws IOException {
        String path = uri.getPath();
        if (path.startsWith(API)) {
            Map<String, String> form = form(uri.getRawQuery(), form(body, new HashMap<>()));
            String json = api(path.substring(API.length()), new Req(form, "ar".equalsIgnoreCase(lang)));
            if (json != null) return new Reply(200, "application/json; charset=utf-8", json.getBytes(UTF_8));
        } else if (path.equals("/international-indices")) {
            return new Reply(200, "text/html; charset=utf-8", indicesPage().getBytes(UTF_8));
        } else if (path.startsWith(DOCS)) {
            for (Disclosure x : data.disclosures())
                if (path.equals(DOCS + x.file()))
                    return new Reply(200, "application/pdf", pdf(company(x.company_id()).name_en() + ": "
                            + x.name_en() + " (" + x.date() + ")"));
        } else if (path.endsWith(".png")) {
            return new Reply(200, "image/png", png(path));
        }
        return new Reply(404, "text/plain; charset=utf-8", "Not found".getBytes(UTF_8));
    }

    private static Map<String, String> form(String encoded, Map<String, String> into) {
        if (encoded != null)
            for (String kv : encoded.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        return into;
    }

    /** The envelope for one endpoint, or null for an unknown one. */
    private String api(String name, Req r) {
        JsonObject out;
        try {
            out = switch (name) {
                case "register_hash" -> register(r);
                case "marketsummary" -> summary(r);
                case "companyperformance" -> performance();
                case "average_price" -> obj("avg", arr(data.companies().stream()
                        .map(c -> obj("id_company", c.id(), "average_price", c.avg()))));
                case "market_codes" -> obj(
                        "codes", arr(data.companies().stream().map(c -> obj("id", c.id(), "code", c.symbol()))),
                        "factors", arr(data.factors().stream()
                                .map(f -> obj("id", f.id(), "factor", r.t(f.factor_en(), f.factor_ar())))));
                case "my_subscription_list" ->
                        obj("result", arr(device(r).watched.stream().map(id -> watched(company(id)))));
                case "add_to_subscription_list" -> {
                    Device d = device(r);
                    Company c = company(r.need("company_id"));
                    if (!d.watched.add(c.id())) throw exists();
                    yield watched(c);
                }
                case "remove_from_subscription_list" -> {
                    device(r).watched.remove(r.need("company_id"));
                    yield new JsonObject();
                }
                case "get_store_mob_notification" -> notifications(r);
                case "my_notification_list" -> {
                    Device d = device(r);
                    yield obj("companies", arr(d.followed.stream().map(id -> followed(company(id), r))),
                            "message", arr(d.alerts.stream().map(a -> alert(a, r))));
                }
                case "add_to_notification_list" -> addAlert(r);
                case "remove_from_notification_list" -> {
                    Device d = device(r);
                    String id = r.need("notification_id");
                    d.alerts.removeIf(a -> a.id().equals(id));
                    yield new JsonObject();
                }
                case "notify_to_company" -> {
                    Device d = device(r);
                    Company c = company(r.need("company_id"));
                    if (!d.followed.add(c.id())) throw exists();
                    yield obj("row", followed(c, r), "logo", c.logo(), "name", r.t(c.name_en(), c.name_ar()));
                }
                case "unnotify_to_company" -> {
                    device(r).followed.remove(r.need("company_id"));
                    yield new JsonObject();
                }
                case "unnotify_all" -> {
                    Device d = device(r);
                    d.alerts.clear();
                    d.followed.clear();
                    d.news = false;
                    yield new JsonObject();
                }
                case "notify_to_news" -> {
                    Device d = device(r);
                    String off = r.need("off");
                    if (!off.equals("0") && !off.equals("1")) throw invalid("off");
                    d.news = off.equals("0");
                    yield new JsonObject();
                }
                case "contactus" -> {
                    String email = r.need("email"), message = r.need("message");
                    if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw invalid("email");
                    contacts.add(Map.of("email", email, "message", message));
                    yield new JsonObject();
                }
                case "issuer_disclosures" -> disclosures(r);
                case "newslist" -> obj("news_list", arr(news(r).stream()
                                .sorted(Comparator.comparing(News::date).reversed()).map(n -> news(n, r))),
                        "def_img", "uploads/news/default.png", "img_path", "uploads/news/");
                case "newsDetails" -> {
                    String id = r.need("newsId");
                    yield news(news(r).stream().filter(n -> n.id().equals(id)).findFirst().orElseThrow(
                            () -> new Fail(NOT_FOUND, "News item not found.", "الخبر غير موجود.")), r);
                }
                case "contact" -> {
                    JsonObject c = new JsonObject();
                    data.contact().forEach((k, v) -> { if (!k.startsWith("address_")) c.addProperty(k, v); });
                    c.addProperty("address", r.t(data.contact().get("address_en"), data.contact().get("address_ar")));
                    yield obj("contact", c);
                }
                default -> null;
            };
        } catch (Fail e) {
            return envelope(false, e.code, r.t(e.getMessage(), e.ar), new JsonObject());
        }
        if (out == null) return null;
        String message = name.equals("register_hash") && !versionStatus
                ? r.t("This version of the app is no longer supported.", "هذا الإصدار من التطبيق لم يعد مدعوماً.") : "";
        return envelope(true, 200, message, out);
    }

    private String envelope(boolean ok, int code, String message, JsonObject out) {
        return gson.toJson(obj("status", ok, "message", message, "code", code, "data", out,
                "time", Instant.now().getEpochSecond(), "version_status", versionStatus));
    }

    // Endpoints

    private JsonObject register(Req r) {
        devices.computeIfAbsent(r.need("hash"), h -> new Device()).token = r.form().getOrDefault("api_key", "");
        return obj("version", obj("force_update", forceUpdate, "app_url", data.app_url(),
                "maintenance_mode", maintenanceMode));
    }

    private JsonObject summary(Req r) {
        String id = r.form().getOrDefault("index_id", "").trim();
        Index ix = id.isEmpty() || id.equals("0") ? data.indices().get(0) : data.indices().stream()
                .filter(i -> i.id().equals(id)).findFirst()
                .orElseThrow(() -> new Fail(NOT_FOUND, "Unknown index.", "مؤشر غير معروف."));
        LocalDate today = LocalDate.now(), previous = today.minusDays(1);
        while (weekend(previous)) previous = previous.minusDays(1);
        double last = ix.day().isEmpty() ? ix.prev_close()
                : Double.parseDouble(ix.day().get(ix.day().size() - 1).get(1));
        int status = Double.compare(last, ix.prev_close());
        LocalTime now = LocalTime.now();
        boolean open = !weekend(today) && !now.isBefore(LocalTime.parse(data.open()))
                && now.isBefore(LocalTime.parse(data.close()));
        List<Company> cs = data.companies();
        return obj("daily_summery", obj("index_status", status == 0 ? 0 : status > 0 ? 1 : 2,
                        "index_value", fmt(MONEY, last),
                        "value_traded", fmt(MONEY, cs.stream().mapToDouble(Company::value).sum()),
                        "volume_traded", fmt(COUNT, cs.stream().mapToLong(Company::volume).sum()),
                        "num_trades", fmt(COUNT, cs.stream().mapToInt(Company::trades).sum())),
                "day", points(ix.day(), today + " "), "month", points(ix.month(), ""),
                "year", points(ix.year(), ""),
                "ticker_string", cs.stream().map(c -> "<b>" + c.symbol() + "</b> " + fmt(MONEY, c.last())
                        + " <span style='color:" + color(c.change()) + "'>" + fmt("+0.00;-0.00", c.change())
                        + "%</span>").collect(Collectors.joining(" &nbsp;&nbsp; ")),
                "market_status", obj("status", open ? r.t("Open", "مفتوح") : r.t("Closed", "مغلق")),
                "first_val", obj("value", fmt(PLAIN, ix.prev_close()), "close_val", fmt(PLAIN, ix.prev_close()),
                        "date", previous.toString(), "traded_volume", fmt(COUNT, ix.prev_volume())),
                "market_color", open ? UP : DOWN,
                "indeces", arr(data.indices().stream().map(i -> obj("Id", i.id(), "code", i.code()))),
                "previous_daily_index_date", previous.toString());
    }

    private JsonObject performance() {
        List<Company> cs = data.companies();
        return obj("most_active_by_value", top(cs.stream().sorted(Comparator.comparingDouble(Company::value).reversed())),
                "most_active_by_volume", top(cs.stream().sorted(Comparator.comparingLong(Company::volume).reversed())),
                "top_gainers", top(cs.stream().filter(c -> c.change() > 0)
                        .sorted(Comparator.comparingDouble(Company::change).reversed())),
                "top_loser", top(cs.stream().filter(c -> c.change() < 0)
                        .sorted(Comparator.comparingDouble(Company::change))));
    }

    private JsonArray top(Stream<Company> ranked) {
        return arr(ranked.limit(5).map(c -> obj("symbol", c.symbol(), "logo", c.logo(),
                "average_change_percent", fmt(PLAIN, c.change()), "average_price", fmt(MONEY, c.avg()),
                "value_traded", fmt(MONEY, c.value()), "volume_traded", fmt(COUNT, c.volume()))));
    }

    /** Market news while the news switch is on, news and disclosures of followed companies, and
     *  price alerts whose condition holds; newest first, 10 from pos. */
    private JsonObject notifications(Req r) {
        Device d = device(r);
        int pos = pos(r);
        List<JsonObject> all = new ArrayList<>();
        if (d.news)
            for (News n : data.market_news())
                all.add(note(n.id(), n.date(), "1", r.t(n.title_en(), n.title_ar()), n.image(), "", "", ""));
        for (String id : d.followed) {
            Company c = company(id);
            String name = r.t(c.name_en(), c.name_ar());
            for (News n : data.company_news())
                if (id.equals(n.company_id()))
                    all.add(note(n.id(), n.date(), "2", r.t(n.title_en(), n.title_ar()), n.image(), "", c.logo(), name));
            for (Disclosure x : data.disclosures())
                if (id.equals(x.company_id()))
                    all.add(note(x.id(), x.date(), "3", r.t(x.name_en(), x.name_ar()), "", x.file(), c.logo(), name));
        }
        for (Alert a : d.alerts) {
            Company c = company(a.company());
            Factor f = factor(a.factor());
            double now = switch (f.measure()) {
                case "volume" -> c.volume();
                case "change" -> c.change();
                default -> c.last();
            };
            int cmp = BigDecimal.valueOf(now).compareTo(a.value());
            boolean holds = switch (a.condition()) {
                case ">" -> cmp > 0;
                case ">=" -> cmp >= 0;
                case "<" -> cmp < 0;
                case "<=" -> cmp <= 0;
                default -> cmp == 0;
            };
            if (holds)
                all.add(note(a.id(), a.created(), "4", c.symbol() + ": " + r.t(f.factor_en(), f.factor_ar()) + " "
                                + fmt(f.measure().equals("volume") ? COUNT : MONEY, now) + " " + a.condition() + " "
                                + a.value().toPlainString(), "", "", c.logo(), r.t(c.name_en(), c.name_ar())));
        }
        all.sort(Comparator.comparing((JsonObject o) -> o.get("date").getAsString()).reversed());
        return obj("total", all.size(), "notifications", arr(all.stream().skip(pos).limit(10)));
    }

    private JsonObject addAlert(Req r) {
        Device d = device(r);
        Company c = company(r.need("company_id"));
        Factor f = factor(r.need("factor_id"));
        String condition = r.need("condition");
        if (!List.of(">", ">=", "<", "<=", "=").contains(condition)) throw invalid("condition");
        BigDecimal value;
        try {
            value = new BigDecimal(r.need("value"));
        } catch (NumberFormatException e) {
            throw invalid("value");
        }
        if (d.alerts.stream().anyMatch(a -> a.company().equals(c.id()) && a.factor().equals(f.id())
                && a.condition().equals(condition) && a.value().compareTo(value) == 0)) throw exists();
        Alert a = new Alert(String.valueOf(++nextAlert), c.id(), f.id(), condition, value,
                LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        d.alerts.add(a);
        return alert(a, r);
    }

    private JsonObject disclosures(Req r) {
        int pos = pos(r);
        List<Disclosure> all = data.disclosures();
        return obj("disclosures", arr(all.stream()
                        .sorted(Comparator.comparing(Disclosure::date).thenComparingInt(x -> Integer.parseInt(x.id()))
                                .reversed()).skip(pos).limit(20)
                        .map(x -> {
                            Company c = company(x.company_id());
                            return obj("id_disclosure", x.id(), "id_company", c.id(), "company_name",
                                    r.t(c.name_en(), c.name_ar()), "name", r.t(x.name_en(), x.name_ar()),
                                    "date", x.date(), "file", x.file(), "logo", c.logo());
                        })),
                "total_count", all.size());
    }

    private List<News> news(Req r) {
        return switch (r.need("newsType")) {
            case "Market" -> data.market_news();
            case "Company" -> data.company_news();
            default -> throw invalid("newsType");
        };
    }

    private JsonObject news(News n, Req r) {
        return obj("id_news", n.id(), "title", r.t(n.title_en(), n.title_ar()),
                "description", r.t(n.desc_en(), n.desc_ar()),
                "logo", n.company_id() == null ? "uploads/logos/dse.png" : company(n.company_id()).logo(),
                "image_name", n.image(), "date_news", n.date());
    }

    /** The international indices page: entries 2, 3 and 4 are Europe, America and Arab. */
    private String indicesPage() {
        String array = indicesBroken ? "unavailable" : gson.toJson(arr(data.world().stream().map(g -> obj(
                "region", g.region(), "indices", arr(g.indices().stream().map(w -> obj("name", w.name(),
                        "country", w.country(), "value", fmt(MONEY, w.value()), "change", fmt(PLAIN, w.change()),
                        "changePercentage", fmt(PLAIN, w.change() * 100 / (w.value() - w.change())),
                        "status", w.change() > 0 ? "up" : w.change() < 0 ? "down" : "")))))));
        return "<!DOCTYPE html>\n<html lang=\"ar\"><head><meta charset=\"utf-8\"><title>International indices"
                + "</title></head>\n<body><!-- Stand-in for the international indices page. -->\n<script>\n"
                + " midata.regionIndices = " + array + ";\n</script></body></html>\n";
    }

    // Helpers

    private Device device(Req r) {
        Device d = devices.get(r.need("hash"));
        if (d == null) throw new Fail(UNREGISTERED, "This device is not registered.", "هذا الجهاز غير مسجل.");
        return d;
    }

    private Company company(String id) {
        return data.companies().stream().filter(c -> c.id().equals(id)).findFirst()
                .orElseThrow(() -> new Fail(NOT_FOUND, "Unknown company.", "شركة غير معروفة."));
    }

    private Factor factor(String id) {
        return data.factors().stream().filter(f -> f.id().equals(id)).findFirst()
                .orElseThrow(() -> new Fail(NOT_FOUND, "Unknown factor.", "معيار غير معروف."));
    }

    private static Fail invalid(String field) {
        return new Fail(INVALID, "Missing or invalid field: " + field, "حقل ناقص أو غير صالح: " + field);
    }

    private static Fail exists() {
        return new Fail(EXISTS, "It is already in your list.", "موجود مسبقاً في قائمتك.");
    }

    private static int pos(Req r) {
        try {
            int pos = Integer.parseInt(r.form().getOrDefault("pos", "0").trim());
            if (pos >= 0) return pos;
        } catch (NumberFormatException ignored) {
        }
        throw invalid("pos");
    }

    private static boolean weekend(LocalDate d) {
        return d.getDayOfWeek() == DayOfWeek.FRIDAY || d.getDayOfWeek() == DayOfWeek.SATURDAY;
    }

    private static JsonObject watched(Company c) {
        return obj("id_company", c.id(), "symbol", c.symbol(), "best_bid", fmt(MONEY, c.bid()),
                "best_ask", fmt(MONEY, c.ask()), "last_price", fmt(MONEY, c.last()),
                "average_change_percent", fmt(PLAIN, c.change()), "volume_traded", fmt(COUNT, c.volume()));
    }

    private static JsonObject followed(Company c, Req r) {
        return obj("company_id", c.id(), "name", r.t(c.name_en(), c.name_ar()), "logo", c.logo());
    }

    private JsonObject alert(Alert a, Req r) {
        Factor f = factor(a.factor());
        return obj("id", a.id(), "company_id", a.company(), "factor_id", a.factor(), "condition", a.condition(),
                "value", a.value().toPlainString(), "code", company(a.company()).symbol(),
                "factor", r.t(f.factor_en(), f.factor_ar()));
    }

    private static JsonObject note(String id, String date, String type, String msg, String img, String file,
                                   String logo, String company) {
        return obj("id", id, "date", date, "type", type, "msg", msg, "img", img, "file", file, "logo", logo,
                "company_name", company);
    }

    private static JsonArray points(List<List<String>> points, String datePrefix) {
        return arr(points.stream().map(p -> obj("index_date", datePrefix + p.get(0), "index_value", p.get(1))));
    }

    private static String color(double change) { return change > 0 ? UP : change < 0 ? DOWN : EQUAL; }

    private static String fmt(String pattern, double v) {
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(v);
    }

    /** A JSON object from key, value pairs; null values become "". */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement e) o.add(k, e);
            else if (v instanceof Number n) o.addProperty(k, n);
            else if (v instanceof Boolean b) o.addProperty(k, b);
            else o.addProperty(k, v == null ? "" : v.toString());
        }
        return o;
    }

    private static JsonArray arr(Stream<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    /** A solid square whose colour follows the path. */
    private static byte[] png(String path) throws IOException {
        // Any path ending in .png gets a 64 by 64 square of a single colour made here, not a
        // stored image. The hue comes from the low byte of the path's hash, so the same path
        // always gives the same colour.
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.8f);
        for (int i = 0; i < 64 * 64; i++) img.setRGB(i % 64, i / 64, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A one-page PDF showing one line of text. */
    private static byte[] pdf(String text) {
        // Each disclosure file is made here as a one-page PDF holding a single line: the company's
        // English name, the disclosure's English name and its date. The uploaded document is not
        // served. Characters outside printable ASCII become "?", and parentheses and backslashes
        // are escaped so the PDF string stays well formed.
        String content = "BT /F1 12 Tf 50 780 Td (" + text.replaceAll("[^ -~]", "?")
                .replaceAll("([()\\\\])", "\\\\$1") + ") Tj ET";
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 5 0 R>>>>/Contents 4 0 R>>",
                "<</Length " + content.length() + ">>\nstream\n" + content + "\nendstream",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", b.length()));
            b.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = b.length();
        b.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return b.toString().getBytes(UTF_8);
    }
}
