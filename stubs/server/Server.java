// Local stand-in for the app's backend and for the Google web APIs it calls (geocoding, places,
// directions). It works on stubs/server/data.json and keeps what devices send in memory.
// Start it from the repository root with: java stubs/server/Server.java
// It listens on 127.0.0.1 port 80 (http) and 443 (https, key store stubs/server/server.p12).
// API.md next to this file lists the endpoints and the JSON they return.

import com.sun.net.httpserver.*;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.*;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.*;

/**
 * Answers the app's backend paths and the Google-style geocoding, place and directions paths from
 * data.json. Each device's state is held in memory and is lost when the process stops. Every
 * request runs route under one lock on the class, so handlers read and change the shared maps one
 * at a time. Handlers signal errors by throwing Fail, whose reply handle sends as it is. The
 * Google-style answers cover only the addresses and coordinates in data.json, never places outside
 * it.
 */
public class Server {
    static final ZoneId ZONE = ZoneId.of("Asia/Tbilisi");
    static final char[] PASS = "changeit".toCharArray();
    static final DateTimeFormatter CREATED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] DAYS_KA = {"ორშაბათი", "სამშაბათი", "ოთხშაბათი", "ხუთშაბათი", "პარასკევი", "შაბათი", "კვირა"};
    static final String[] DAYS_EN = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    static final String[] DAYS_RU = {"понедельник", "вторник", "среда", "четверг", "пятница", "суббота", "воскресенье"};
    // Settings a device starts with; POST /api/user/settings overwrites them.
    static final String[] SETTING_KEYS = {"volume", "radar", "radar_notification", "radar_first_radius", "radar_second_radius",
            "map_rotation", "zoom_buttons", "3d_map", "traffic", "weather", "layer"};
    static final int[] SETTING_DEFAULTS = {50, 1, 0, 200, 100, 0, 1, 0, 0, 1, 1};

    static Path dir;
    static Map<String, Object> data;
    static String appVersion, catalogVersion, radarsVersion;
    static final Map<Integer, Cat> cats = new LinkedHashMap<>();
    static final List<Org> orgs = new ArrayList<>();
    static final List<Addr> addrs = new ArrayList<>();
    static final Map<String, Device> devices = new LinkedHashMap<>();
    static final Map<String, List<Map<String, Object>>> comments = new HashMap<>();
    static final List<Photo> photos = new ArrayList<>();
    static final Map<String, byte[]> images = new HashMap<>();
    static int nextOrgId = 1001;

    static class Cat {
        int id, order; Integer parent; String color; Map<String, String> name, shortName;
    }

    static class Addr {
        int index; Map<String, String> street, city; String no; double lat, lng;
    }

    static class Org {
        String id, brand, web = "", email = "", addrText, hint, addedBy, tempId;
        int cat; Map<String, String> title, desc; Addr addr; double lat, lng; List<String> phones = new ArrayList<>(), hours;
    }

    static class Photo {
        int id; String udid, tempId, name, lat, lng; byte[] bytes;
    }

    static class Hist {
        long at; String search, orgId;
    }

    static class Device {
        String udid, os, model, token, appVersion, plate = "";
        int langId = 2;
        long lastTs, feedbackSeen;
        Map<String, Integer> settings = new LinkedHashMap<>();
        List<Map<String, Object>> favourites = new ArrayList<>();
        List<Hist> history = new ArrayList<>();
        Map<String, Map<String, Object>> rates = new LinkedHashMap<>();
        List<Map<String, Object>> feedback = new ArrayList<>();
        Map<String, Object> fineResults = new LinkedHashMap<>();
        Map<String, List<Object>> fines = new LinkedHashMap<>();

        Device(String udid) {
            this.udid = udid;
            for (int i = 0; i < SETTING_KEYS.length; i++) settings.put(SETTING_KEYS[i], SETTING_DEFAULTS[i]);
        }

        String lang() {
            return langId == 1 ? "ka" : langId == 3 ? "ru" : "en";
        }

        // Feedback timestamps are unix seconds and must differ, since the app drops equal ones.
        long nextTs() {
            lastTs = Math.max(lastTs + 1, System.currentTimeMillis() / 1000);
            return lastTs;
        }
    }

    static class Req {
        String method, host, path, body;
        Map<String, String> p = new HashMap<>();
    }

    record Reply(int code, String type, byte[] body) {
    }

    static class Fail extends RuntimeException {
        final Reply reply;

        Fail(Reply reply) {
            this.reply = reply;
        }

        Fail(int code, String msg) {
            this(err(code, msg));
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        for (String d : new String[]{args.length > 0 ? args[0] : "stubs/server", "stubs/server", "."}) {
            if (Files.exists(Path.of(d, "data.json"))) {
                dir = Path.of(d);
                break;
            }
        }
        if (dir == null) throw new IllegalStateException("data.json not found; run from the repository root");
        load();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("server.p12"))) {
            ks.load(in, PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", Server::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.out.println("Local server on http://127.0.0.1:80 and https://127.0.0.1:443 with " + orgs.size()
                + " organisations, " + addrs.size() + " addresses");
    }

    // ---------------------------------------------------------------- data

    static void load() throws Exception {
        data = m(Json.parse(Files.readString(dir.resolve("data.json"))));
        Map<String, Object> v = m(data.get("versions"));
        appVersion = (String) v.get("app_android");
        catalogVersion = (String) v.get("catalog");
        radarsVersion = (String) v.get("radars");
        Map<String, Object> cities = m(data.get("cities")), streets = m(data.get("streets"));
        for (Object o : l(data.get("categories"))) {
            Map<String, Object> j = m(o);
            Cat c = new Cat();
            c.id = (int) num(j.get("id"));
            c.parent = j.get("parent") == null ? null : (int) num(j.get("parent"));
            c.order = (int) num(j.get("order"));
            c.color = (String) (j.get("color") != null ? j.get("color") : cats.get(c.parent).color);
            c.name = names(j.get("name"));
            c.shortName = j.get("short") == null ? c.name : names(j.get("short"));
            cats.put(c.id, c);
        }
        for (Object o : l(data.get("addresses"))) address(m(o), streets, cities);
        for (Object o : l(data.get("organisations"))) {
            Map<String, Object> j = m(o);
            Org g = new Org();
            g.id = (String) j.get("id");
            g.cat = (int) num(j.get("cat"));
            g.brand = (String) j.get("brand");
            g.title = names(j.get("title"));
            g.desc = j.get("desc") == null ? null : names(j.get("desc"));
            g.lat = num(j.get("lat"));
            g.lng = num(j.get("lng"));
            g.addr = address(j, streets, cities);
            for (Object p : l(j.get("phone"))) g.phones.add((String) p);
            Object h = j.get("hours");
            g.hours = h instanceof String ? Collections.nCopies(7, (String) h) : l(h).stream().map(String::valueOf).collect(Collectors.toList());
            g.web = (String) j.getOrDefault("web", "");
            g.email = (String) j.getOrDefault("email", "");
            orgs.add(g);
        }
    }

    // Addresses come from the list and from every organisation; the same street and number is kept once.
    static Addr address(Map<String, Object> j, Map<String, Object> streets, Map<String, Object> cities) {
        Map<String, Object> st = m(streets.get(j.get("street")));
        Map<String, String> street = names(st);
        String no = (String) j.get("no");
        for (Addr a : addrs) if (a.street.equals(street) && a.no.equals(no)) return a;
        Addr a = new Addr();
        a.index = addrs.size();
        a.street = street;
        a.city = names(cities.get(st.get("city")));
        a.no = no;
        a.lat = num(j.get("lat"));
        a.lng = num(j.get("lng"));
        addrs.add(a);
        return a;
    }

    // ---------------------------------------------------------------- http

    static void handle(HttpExchange ex) {
        Reply out;
        Req r = new Req();
        try {
            r.method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.host = host == null ? "" : host.replaceAll(":\\d+$", "");
            r.path = ex.getRequestURI().getPath();
            parse(ex.getRequestURI().getRawQuery(), r.p);
            r.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("x-www-form-urlencoded")) parse(r.body, r.p);
            synchronized (Server.class) {
                out = route(r);
            }
        } catch (Fail f) {
            out = f.reply;
        } catch (Exception e) {
            e.printStackTrace();
            out = err(500, String.valueOf(e));
        }
        System.out.println(r.method + " " + r.host + r.path + " -> " + out.code());
        try (OutputStream os = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", out.type());
            boolean empty = out.body().length == 0 || r.method.equals("HEAD");
            ex.sendResponseHeaders(out.code(), empty ? -1 : out.body().length);
            if (!empty) os.write(out.body());
        } catch (Exception e) {
            System.out.println("write failed: " + e);
        }
    }

    static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            into.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    static Reply route(Req r) {
        String p = r.path;
        switch (p) {
            case "/": return index(r);
            case "/api/user/register": return register(r);
            case "/api/user/token": return token(r);
            case "/api/user/settings": return r.method.equals("POST") ? saveSettings(r) : settings(r);
            case "/api/user/change": return change(r);
            case "/api/categories/upgrade": return version(catalogVersion);
            case "/api/radars/upgrade": return version(radarsVersion);
            case "/api/weather/upgrade": return version(LocalDate.now(ZONE).format(DateTimeFormatter.BASIC_ISO_DATE));
            case "/api/items/search": return search(r);
            case "/api/items/near": return near(r);
            case "/api/user/favorites": return favourites(r);
            case "/api/user/favorite": return favouritePoint(r);
            case "/api/user/history": return history(r);
            case "/api/items/add": return addOrganisation(r);
            case "/api/itemphotofiles/upload": return upload(r);
            case "/api/user/feedback": return sendFeedback(r);
            case "/api/user/get_feedback": return feedback(r);
            case "/api/cars/send_responses": return fineResults(r);
            case "/maps/api/geocode/json": return geocode(r);
            case "/maps/api/place/autocomplete/json": return autocomplete(r);
            case "/maps/api/place/details/json": return placeDetails(r);
            case "/maps/api/directions/json": return directions(r);
            case "/fines/check": return checkFines(r);
            case "/fines/push": return finesPush(r);
            case "/fines": return finesPage(r);
            case "/privacy": return privacy();
            case "/debug/state": return devices.containsKey(r.p.get("udid")) ? json(200, state(device(r))) : err(404, "unknown udid");
            case "/debug/config": return config(r);
            default:
        }
        Matcher x;
        if ((x = match("/api/items/category/(\\d+)", p)) != null) return category(r, Integer.parseInt(x.group(1)));
        if ((x = match("/api/items/branches/(\\w+)", p)) != null) return branches(r, x.group(1));
        if ((x = match("/api/items/show/(\\w+)", p)) != null) return show(r, x.group(1));
        if ((x = match("/api/items/favorite/([^/]+)", p)) != null) return favouriteOrg(r, x.group(1));
        if ((x = match("/api/items/comment/(\\w+)", p)) != null) return comment(r, x.group(1));
        if ((x = match("/api/items/rate/(\\w+)", p)) != null) return rate(r, x.group(1));
        if ((x = match("/catalog/(.+)\\.json", p)) != null) return catalogFile(x.group(1));
        if ((x = match("/img/(\\w+)\\.png", p)) != null) return image(x.group(1));
        if ((x = match("/photos/(\\d+)\\.jpg", p)) != null) return photo(Integer.parseInt(x.group(1)));
        if ((x = match("/places/(\\d+)", p)) != null) return placePage(x.group(1));
        if ((x = match("/(\\w+)/point/([-\\d.]+)/([-\\d.]+)/([\\d.]+)/([go])", p)) != null) return pointPage(x);
        return err(404, "no such path: " + p);
    }

    static Matcher match(String regex, String path) {
        Matcher x = Pattern.compile(regex).matcher(path);
        return x.matches() ? x : null;
    }

    // ---------------------------------------------------------------- device and settings

    static Device device(Req r) {
        String udid = r.p.get("udid");
        if (udid == null || udid.isBlank()) throw new Fail(400, "udid is required");
        return devices.computeIfAbsent(udid, Device::new);
    }

    static Reply register(Req r) {
        Device d = device(r);
        if (r.p.containsKey("lang_id")) d.langId = integer(r, "lang_id");
        d.os = r.p.getOrDefault("device_os", d.os);
        d.model = r.p.getOrDefault("device_model", d.model);
        return ok("registered", d.udid);
    }

    static Reply token(Req r) {
        Device d = device(r);
        String token = r.p.get("token");
        if (token == null || token.isBlank()) throw new Fail(400, "token is required");
        d.token = token;
        d.os = r.p.getOrDefault("device_os", d.os);
        d.model = r.p.getOrDefault("device_model", d.model);
        d.appVersion = r.p.getOrDefault("app_version", d.appVersion);
        return ok("token saved", null);
    }

    static Reply settings(Req r) {
        return ok("", settingsData(device(r)));
    }

    static Map<String, Object> settingsData(Device d) {
        Map<String, Object> s = new LinkedHashMap<>(d.settings);
        s.put("language_id", d.langId);
        s.put("active_fines", activeFines(d));
        s.put("unread_feedback", d.feedback.stream().filter(f -> num(f.get("from_admin")) == 1 && num(f.get("timestamp")) > d.feedbackSeen).count());
        s.put("plate", d.plate);
        s.put("share_app", "https://citymaps.example/" + d.lang() + "/app");
        return s;
    }

    static Reply saveSettings(Req r) {
        Device d = device(r);
        for (String k : SETTING_KEYS) if (r.p.containsKey(k)) d.settings.put(k, integer(r, k));
        if (r.p.containsKey("lang_id")) d.langId = integer(r, "lang_id");
        return ok("saved", null);
    }

    static Reply change(Req r) {
        String from = r.p.get("old_udid"), to = r.p.get("new_udid");
        if (from == null || to == null || to.isBlank()) throw new Fail(400, "old_udid and new_udid are required");
        Device d = devices.remove(from);
        if (d == null) return err(404, "unknown old_udid");
        d.udid = to;
        devices.put(to, d);
        for (Org o : orgs) if (from.equals(o.addedBy)) o.addedBy = to;
        for (Photo ph : photos) if (from.equals(ph.udid)) ph.udid = to;
        for (List<Map<String, Object>> list : comments.values())
            for (Map<String, Object> c : list) if (from.equals(c.get("udid"))) c.put("udid", to);
        return ok("changed", null);
    }

    static Reply version(String v) {
        return json(200, obj("data", obj("last_version", v), "app_last_updates", obj("android", appVersion)));
    }

    static Reply config(Req r) {
        if (r.p.containsKey("app_android")) appVersion = r.p.get("app_android");
        if (r.p.containsKey("catalog")) catalogVersion = r.p.get("catalog");
        if (r.p.containsKey("radars")) radarsVersion = r.p.get("radars");
        return ok("", obj("app_android", appVersion, "catalog", catalogVersion, "radars", radarsVersion));
    }

    // ---------------------------------------------------------------- catalog, radars, weather

    static Reply catalogFile(String name) {
        if (name.equals(catalogVersion)) return json(200, catalog());
        if (name.equals(radarsVersion)) return json(200, radars());
        Matcher x = match("weather_(\\d{8})", name);
        if (x != null) return json(200, weather(LocalDate.parse(x.group(1), DateTimeFormatter.BASIC_ISO_DATE)));
        return err(404, "no catalog file " + name);
    }

    static List<Object> catalog() {
        List<Object> out = new ArrayList<>();
        for (Cat c : cats.values()) {
            boolean leaf = cats.values().stream().noneMatch(k -> Objects.equals(k.parent, c.id));
            out.add(obj("id", c.id, "type", leaf ? "category" : "group", "parentId", c.parent, "name", catalogName(c.name),
                    "shortName", catalogName(c.shortName), "showOnCatalog", c.parent == null, "order", c.order, "last", leaf,
                    "image", img("cat_" + c.id), "marker_file", img("marker_" + c.id)));
        }
        return out;
    }

    static List<Object> radars() {
        List<Object> out = new ArrayList<>();
        for (Object o : l(data.get("radars"))) {
            Map<String, Object> j = m(o);
            List<Object> at = l(j.get("at")), facing = l(j.get("facing"));
            out.add(obj("id", j.get("id"), "name", catalogName(names(j.get("name"))), "icon_url", "http://geo-catalog.example/img/radar.png",
                    "radar_first_radius", j.get("first_radius"), "radar_second_radius", j.get("second_radius"), "speed_limit", j.get("speed_limit"),
                    "coordinates", List.of(coords(num(at.get(0)), num(at.get(1))), coords(num(facing.get(0)), num(facing.get(1)))),
                    "view_zoom", "10", "view_zoom_osm", "10"));
        }
        return out;
    }

    // Seven days around the given date (the day before to five days after), so "today" is there in
    // any time zone. Temperatures follow each city's monthly means with a day-to-day spread.
    static List<Object> weather(LocalDate date) {
        Map<String, Object> w = m(data.get("weather")), conditions = m(w.get("conditions")), cities = m(data.get("cities"));
        List<Object> out = new ArrayList<>();
        for (Object o : l(w.get("cities"))) {
            Map<String, Object> c = m(o);
            List<Object> days = new ArrayList<>();
            for (int i = -1; i <= 5; i++) {
                LocalDate day = date.plusDays(i);
                Random rnd = new Random((c.get("city") + day.toString()).hashCode());
                int month = day.getMonthValue() - 1;
                long high = Math.round(num(l(c.get("day")).get(month)) + rnd.nextDouble() * 6 - 3);
                long low = Math.min(high - 2, Math.round(num(l(c.get("night")).get(month)) + rnd.nextDouble() * 4 - 2));
                double sky = rnd.nextDouble(), rain = num(c.get("rain_share"));
                String cond = sky < rain ? (high < 3 ? "snow" : "rain") : sky < rain + 0.2 ? "cloudy" : sky < rain + 0.45 ? "partly_cloudy" : "sunny";
                days.add(obj("date", day.format(DateTimeFormatter.ofPattern("dd/MM/yy")), "temperature", String.valueOf(high),
                        "temperature_day", String.valueOf(high), "temperature_night", String.valueOf(low),
                        "icon", "http://geo-catalog.example/img/weather_" + cond + ".png", "weather_description", conditions.get(cond),
                        "point", obj("lat", c.get("lat"), "lng", c.get("lng"))));
            }
            out.add(obj("city_name", cities.get(c.get("city")), "view_zoom", c.get("view_zoom"), "view_title_zoom", c.get("view_title_zoom"),
                    "view_zoom_osm", c.get("view_zoom"), "view_title_zoom_osm", c.get("view_title_zoom"), "days", days));
        }
        return out;
    }

    // ---------------------------------------------------------------- organisations

    static List<Org> visible(Device d) {
        return orgs.stream().filter(o -> o.addedBy == null || o.addedBy.equals(d.udid)).collect(Collectors.toList());
    }

    static Org org(Device d, String id) {
        for (Org o : visible(d)) if (o.id.equals(id)) return o;
        throw new Fail(404, "no organisation " + id);
    }

    static boolean inCategory(int cat, int root) {
        for (Cat c = cats.get(cat); c != null; c = c.parent == null ? null : cats.get(c.parent)) if (c.id == root) return true;
        return false;
    }

    // Nearest first when lat and lng are given, else by title.
    static Reply orgList(Req r, Device d, List<Org> list) {
        Double lat = dbl(r, "lat"), lng = dbl(r, "lng");
        String lang = d.lang();
        Comparator<Org> order = lat != null && lng != null ? Comparator.comparingDouble(o -> dist(lat, lng, o.lat, o.lng))
                : Comparator.comparing(o -> pick(o.title, lang));
        return ok("", list.stream().sorted(order).map(o -> orgJson(o, lang, lat, lng)).collect(Collectors.toList()));
    }

    static Reply category(Req r, int id) {
        Device d = device(r);
        return orgList(r, d, visible(d).stream().filter(o -> inCategory(o.cat, id)).collect(Collectors.toList()));
    }

    // Every word of the keyword must occur in a name, brand, category, address or phone, in any language.
    static Reply search(Req r) {
        Device d = device(r);
        String keyword = r.p.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
        if (keyword.length() >= 3) recordSearch(d, keyword);
        String[] words = keyword.split("\\s+");
        List<Org> found = keyword.isEmpty() ? List.of() : visible(d).stream().filter(o -> {
            String text = haystack(o);
            return Arrays.stream(words).allMatch(text::contains);
        }).collect(Collectors.toList());
        return orgList(r, d, found);
    }

    static String haystack(Org o) {
        StringBuilder sb = new StringBuilder(String.join(" ", o.title.values())).append(' ').append(Objects.toString(o.brand, "")).append(' ');
        for (Cat c = cats.get(o.cat); c != null; c = c.parent == null ? null : cats.get(c.parent))
            sb.append(String.join(" ", c.name.values())).append(' ').append(String.join(" ", c.shortName.values())).append(' ');
        for (String lang : new String[]{"ka", "en", "ru"}) sb.append(address(o, lang)).append(' ');
        sb.append(Objects.toString(o.hint, "")).append(' ').append(String.join(" ", o.phones));
        return sb.toString().toLowerCase(Locale.ROOT);
    }

    static Reply near(Req r) {
        Device d = device(r);
        Double lat = dbl(r, "lat"), lng = dbl(r, "lng");
        if (lat == null || lng == null) throw new Fail(400, "lat and lng are required");
        return orgList(r, d, visible(d).stream().filter(o -> dist(lat, lng, o.lat, o.lng) <= 500)
                .sorted(Comparator.comparingDouble(o -> dist(lat, lng, o.lat, o.lng))).limit(30).collect(Collectors.toList()));
    }

    // Other organisations of the same brand, or with the same English title when there is no brand.
    static List<Org> branchesOf(Device d, Org o) {
        return visible(d).stream().filter(k -> k != o && (o.brand != null ? o.brand.equals(k.brand)
                : k.brand == null && k.title.get("en").equalsIgnoreCase(o.title.get("en")))).collect(Collectors.toList());
    }

    static Reply branches(Req r, String id) {
        Device d = device(r);
        return orgList(r, d, branchesOf(d, org(d, id)));
    }

    static Reply show(Req r, String id) {
        Device d = device(r);
        Org o = org(d, id);
        d.history.removeIf(h -> id.equals(h.orgId));
        Hist h = new Hist();
        h.at = System.currentTimeMillis();
        h.orgId = id;
        addHistory(d, h);
        return ok("", details(o, d));
    }

    static Map<String, Object> orgJson(Org o, String lang, Double lat, Double lng) {
        ZonedDateTime now = ZonedDateTime.now(ZONE);
        Map<String, Object> j = obj("id", o.id, "title", pick(o.title, lang), "category", categoryName(o, lang), "category_id", o.cat == 0 ? null : o.cat,
                "address", address(o, lang), "phone", o.phones, "coordinates", coords(o.lat, o.lng), "marker_file", img("marker_" + o.cat),
                "is_opened", openRange(o, now) != null, "work_status", workStatus(o, now, lang));
        if (lat != null && lng != null) j.put("distance", Math.round(dist(lat, lng, o.lat, o.lng)));
        return j;
    }

    static Map<String, Object> details(Org o, Device d) {
        String lang = d.lang();
        Map<String, Object> j = orgJson(o, lang, null, null);
        List<Object> hours = new ArrayList<>();
        for (int i = 0; o.hours != null && i < 7; i++)
            hours.add(obj("day", t(lang, DAYS_KA[i], DAYS_EN[i], DAYS_RU[i]), "hours", o.hours.get(i).isEmpty() ? t(lang, "დაკეტილია", "Closed", "Закрыто") : o.hours.get(i)));
        List<Object> images = new ArrayList<>();
        if (o.addedBy == null) images.add(img("photo_" + o.id));
        for (Photo ph : photos) if (ph.tempId != null && ph.tempId.equals(o.tempId) && ph.udid.equals(o.addedBy)) images.add(photoUrl(ph));
        long likes = 0, dislikes = 0;
        for (Device k : devices.values()) {
            Map<String, Object> rate = k.rates.get(o.id);
            if (rate != null && rate.get("action").equals("like")) likes++;
            if (rate != null && rate.get("action").equals("dislike")) dislikes++;
        }
        List<Object> said = new ArrayList<>();
        for (Map<String, Object> c : comments.getOrDefault(o.id, List.of())) said.add(0, obj("name", c.get("name"), "comment", c.get("comment"), "created", c.get("created")));
        j.putAll(obj("brand", o.brand, "branches", branchesOf(d, o).size(), "website", o.web, "email", o.email,
                "description", o.desc == null ? "" : pick(o.desc, lang), "working_hours", hours, "images", images, "likes", likes, "dislikes", dislikes,
                "my_rate", d.rates.containsKey(o.id) ? d.rates.get(o.id).get("action") : "",
                "is_favourite", d.favourites.stream().anyMatch(f -> o.id.equals(f.get("id"))), "comments", said, "pending", o.addedBy != null));
        return j;
    }

    static String categoryName(Org o, String lang) {
        Cat c = cats.get(o.cat);
        return c != null ? pick(c.name, lang) : o.hint == null ? "" : o.hint;
    }

    static String address(Org o, String lang) {
        return o.addr == null ? o.addrText : line(o.addr, lang) + ", " + pick(o.addr.city, lang);
    }

    // ---------------------------------------------------------------- opening hours (Tbilisi time)

    static int[] range(Org o, int day) {
        if (o.hours == null || o.hours.get(day).isEmpty()) return null;
        String[] ft = o.hours.get(day).split("-");
        int from = minutes(ft[0]), to = minutes(ft[1]);
        return new int[]{from, to <= from ? to + 1440 : to};
    }

    static int minutes(String hhmm) {
        String[] hm = hhmm.trim().split(":");
        return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
    }

    static String hhmm(int min) {
        return String.format("%02d:%02d", min / 60 % 24, min % 60);
    }

    // The opening range that holds the moment (yesterday's range may run past midnight), or null.
    static int[] openRange(Org o, ZonedDateTime t) {
        int min = t.getHour() * 60 + t.getMinute(), day = t.getDayOfWeek().getValue() - 1;
        int[] today = range(o, day), before = range(o, (day + 6) % 7);
        if (today != null && min >= today[0] && min < today[1]) return today;
        if (before != null && before[1] > 1440 && min < before[1] - 1440) return new int[]{before[0] - 1440, before[1] - 1440};
        return null;
    }

    static String workStatus(Org o, ZonedDateTime t, String lang) {
        if (o.hours == null) return t(lang, "სამუშაო საათები უცნობია", "Opening hours unknown", "Часы работы неизвестны");
        int[] open = openRange(o, t);
        int min = t.getHour() * 60 + t.getMinute(), day = t.getDayOfWeek().getValue() - 1;
        if (open != null && open[1] - open[0] >= 1440) return t(lang, "ღიაა 24 საათი", "Open 24 hours", "Открыто круглосуточно");
        if (open != null) return String.format(t(lang, "ღიაა %s-მდე", "Open until %s", "Открыто до %s"), hhmm(open[1]));
        for (int k = 0; k < 7; k++) {
            int[] next = range(o, (day + k) % 7);
            if (next == null || k == 0 && next[0] <= min) continue;
            int d = (day + k) % 7;
            return k == 0 ? String.format(t(lang, "დაკეტილია, გაიხსნება %s-ზე", "Closed, opens at %s", "Закрыто, откроется в %s"), hhmm(next[0]))
                    : String.format(t(lang, "დაკეტილია, გაიხსნება %s, %s-ზე", "Closed, opens %s at %s", "Закрыто, откроется: %s, %s"),
                    t(lang, DAYS_KA[d], DAYS_EN[d], DAYS_RU[d]), hhmm(next[0]));
        }
        return t(lang, "დაკეტილია", "Closed", "Закрыто");
    }

    // ---------------------------------------------------------------- favourites, history, comments, rates

    static Reply favouriteOrg(Req r, String id) {
        Device d = device(r);
        String action = r.p.getOrDefault("action", "add");
        if (action.equals("remove")) {
            if (!d.favourites.removeIf(f -> id.equals(f.get("id")))) return err(404, "not in favourites");
            return ok("removed", null);
        }
        Org o = org(d, id);
        String title = r.p.getOrDefault("title", "").isBlank() ? pick(o.title, d.lang()) : r.p.get("title");
        d.favourites.removeIf(f -> id.equals(f.get("id")));
        d.favourites.add(0, obj("id", id, "title", title, "lat", String.valueOf(o.lat), "lng", String.valueOf(o.lng)));
        return ok("added", null);
    }

    static Reply favouritePoint(Req r) {
        Device d = device(r);
        Double lat = dbl(r, "lat"), lng = dbl(r, "lng");
        if (lat == null || lng == null) throw new Fail(400, "lat and lng are required");
        String la = String.valueOf(lat), ln = String.valueOf(lng);
        if ("remove".equals(r.p.get("action"))) {
            if (!d.favourites.removeIf(f -> f.get("id") == null && la.equals(f.get("lat")) && ln.equals(f.get("lng")))) return err(404, "not in favourites");
            return ok("removed", null);
        }
        String title = r.p.getOrDefault("title", "");
        if (title.isBlank()) title = nearest(lat, lng).map(a -> format(a, d.lang())).orElse(la + ", " + ln);
        d.favourites.add(0, obj("id", null, "title", title, "lat", la, "lng", ln));
        return ok("added", null);
    }

    static Reply favourites(Req r) {
        Device d = device(r);
        String get = r.p.getOrDefault("get", "all");
        return ok("", d.favourites.stream().filter(f -> get.equals("all") || get.equals("points") == (f.get("id") == null)).collect(Collectors.toList()));
    }

    // Typing sends a search per letter: a keyword that extends or shortens the newest entry within
    // two minutes replaces it instead of adding another.
    static void recordSearch(Device d, String keyword) {
        long now = System.currentTimeMillis();
        Hist last = d.history.isEmpty() ? null : d.history.get(0);
        if (last != null && last.search != null && now - last.at < 120_000 && (keyword.startsWith(last.search) || last.search.startsWith(keyword)))
            d.history.remove(0);
        d.history.removeIf(h -> keyword.equals(h.search));
        Hist h = new Hist();
        h.at = now;
        h.search = keyword;
        addHistory(d, h);
    }

    static void addHistory(Device d, Hist h) {
        d.history.add(0, h);
        while (d.history.size() > 50) d.history.remove(50);
    }

    static Reply history(Req r) {
        return ok("", historyData(device(r)));
    }

    static List<Object> historyData(Device d) {
        List<Object> out = new ArrayList<>();
        for (Hist h : d.history) {
            String created = CREATED.format(java.time.Instant.ofEpochMilli(h.at).atZone(ZONE));
            if (h.search != null) out.add(obj("created", created, "search", h.search));
            else visible(d).stream().filter(o -> o.id.equals(h.orgId)).findFirst().ifPresent(o ->
                    out.add(obj("created", created, "id", o.id, "title", pick(o.title, d.lang()), "category", categoryName(o, d.lang()))));
        }
        return out;
    }

    static Reply comment(Req r, String id) {
        Device d = device(r);
        org(d, id);
        String text = r.p.getOrDefault("comment", "").trim(), name = r.p.getOrDefault("name", "").trim();
        if (text.isEmpty()) throw new Fail(400, "comment is empty");
        Map<String, Object> c = obj("name", name.isEmpty() ? t(d.lang(), "სტუმარი", "Guest", "Гость") : name, "comment", text,
                "created", CREATED.format(ZonedDateTime.now(ZONE)), "udid", d.udid);
        comments.computeIfAbsent(id, k -> new ArrayList<>()).add(c);
        return ok("saved", obj("name", c.get("name"), "comment", text, "created", c.get("created")));
    }

    static Reply rate(Req r, String id) {
        Device d = device(r);
        org(d, id);
        String action = r.p.getOrDefault("action", "");
        if (action.equals("remove")) d.rates.remove(id);
        else if (action.equals("like") || action.equals("dislike")) d.rates.put(id, obj("action", action, "cause_key", integer(r, "cause_key")));
        else throw new Fail(400, "action must be like, dislike or remove");
        Map<String, Object> j = details(org(d, id), d);
        return ok("saved", obj("likes", j.get("likes"), "dislikes", j.get("dislikes"), "my_rate", j.get("my_rate")));
    }

    // ---------------------------------------------------------------- adding organisations and photos

    // A new organisation waits for moderation: only the device that added it sees it.
    static Reply addOrganisation(Req r) {
        Device d = device(r);
        String title = r.p.getOrDefault("title", "").trim();
        if (title.length() < 3) throw new Fail(400, "title must have at least 3 characters");
        Double lat = dbl(r, "lat"), lng = dbl(r, "lng");
        if (lat == null || lng == null) throw new Fail(400, "lat and lng are required");
        Org o = new Org();
        o.id = String.valueOf(nextOrgId++);
        o.title = Map.of("ka", title, "en", title, "ru", title);
        o.lat = lat;
        o.lng = lng;
        o.hint = r.p.getOrDefault("category_hint", "").trim();
        if (r.p.containsKey("category_id") && cats.containsKey(integer(r, "category_id"))) o.cat = integer(r, "category_id");
        for (Cat c : cats.values()) if (o.cat == 0 && c.name.values().stream().anyMatch(n -> n.equalsIgnoreCase(o.hint))) o.cat = c.id;
        o.addrText = (r.p.getOrDefault("street", "") + " " + r.p.getOrDefault("number", "")).trim();
        if (o.addrText.isEmpty()) o.addrText = nearest(lat, lng).map(a -> format(a, d.lang())).orElse("");
        for (String k : new String[]{"phone_1", "phone_2"}) if (!r.p.getOrDefault(k, "").isBlank()) o.phones.add(r.p.get(k).trim());
        o.web = r.p.getOrDefault("url", "").trim();
        o.email = r.p.getOrDefault("email", "").trim();
        String desc = r.p.getOrDefault("description", "").trim();
        o.desc = Map.of("ka", desc, "en", desc, "ru", desc);
        o.addedBy = d.udid;
        o.tempId = r.p.get("temp_id");
        orgs.add(o);
        return ok("added", obj("id", o.id, "pending", true));
    }

    static Reply upload(Req r) {
        Device d = device(r);
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(r.p.getOrDefault("base64file", ""));
        } catch (IllegalArgumentException e) {
            throw new Fail(400, "base64file is not base64");
        }
        if (bytes.length == 0) throw new Fail(400, "base64file is empty");
        Photo ph = new Photo();
        ph.id = photos.size() + 1;
        ph.udid = d.udid;
        ph.tempId = r.p.get("temp_id");
        String file = r.p.getOrDefault("filename", "photo.jpg");
        ph.name = file.substring(file.lastIndexOf('/') + 1);
        ph.lat = r.p.get("lat");
        ph.lng = r.p.get("lng");
        ph.bytes = bytes;
        photos.add(ph);
        return ok("uploaded", obj("id", ph.id, "url", photoUrl(ph), "temp_id", ph.tempId));
    }

    static String photoUrl(Photo ph) {
        return "http://placefinder.example/photos/" + ph.id + ".jpg";
    }

    static Reply photo(int id) {
        if (id < 1 || id > photos.size()) return err(404, "no photo " + id);
        byte[] b = photos.get(id - 1).bytes;
        return new Reply(200, b.length > 3 && b[1] == 'P' && b[2] == 'N' ? "image/png" : "image/jpeg", b);
    }

    // ---------------------------------------------------------------- feedback

    static Reply sendFeedback(Req r) {
        Device d = device(r);
        String message = r.p.getOrDefault("message", "").trim(), email = r.p.getOrDefault("email", "").trim(), name = r.p.getOrDefault("name", "").trim();
        if (message.length() <= 5) return json(200, obj("status", "error", "msg", "message is too short"));
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return json(200, obj("status", "error", "msg", "bad email"));
        d.feedback.add(obj("message", message, "from_admin", 0, "timestamp", d.nextTs(), "name", name, "email", email));
        d.feedback.add(obj("message", operator(d, name, message), "from_admin", 1, "timestamp", d.nextTs()));
        return json(200, obj("status", "ok", "msg", "sent"));
    }

    // The operator answers from what the message mentions: known organisations, radars, fines.
    static String operator(Device d, String name, String message) {
        String lang = message.matches("(?s).*[\\u10D0-\\u10FF].*") ? "ka" : message.matches("(?s).*[\\u0400-\\u04FF].*") ? "ru" : "en";
        String low = message.toLowerCase(Locale.ROOT);
        String hello = name.isEmpty() ? t(lang, "გამარჯობა!", "Hello!", "Здравствуйте!")
                : String.format(t(lang, "გამარჯობა, %s!", "Hello, %s!", "Здравствуйте, %s!"), name);
        ZonedDateTime now = ZonedDateTime.now(ZONE);
        Set<String> seen = new HashSet<>();
        List<String> found = new ArrayList<>();
        // Organisations in a city the message names come first ("ბათუმში" names ბათუმი).
        List<Org> all = new ArrayList<>(visible(d));
        all.sort(Comparator.comparing(o -> o.addr == null || o.addr.city.values().stream().noneMatch(c -> low.contains(c.toLowerCase(Locale.ROOT).substring(0, c.length() - 1)))));
        for (Org o : all)
            if (found.size() < 2 && o.title.values().stream().anyMatch(title -> title.length() > 2 && low.contains(title.toLowerCase(Locale.ROOT))) && seen.add(o.title.get("en")))
                found.add(pick(o.title, lang) + ": " + address(o, lang) + (o.phones.isEmpty() ? "" : ", " + o.phones.get(0)) + " (" + workStatus(o, now, lang) + ")");
        if (!found.isEmpty()) return hello + " " + t(lang, "აი, რა ვიცით:", "Here is what we know:", "Вот что мы знаем:") + " " + String.join("; ", found) + ".";
        if (Arrays.stream(new String[]{"radar", "camera", "радар", "камер", "რადარ", "კამერ"}).anyMatch(low::contains)) {
            IntSummaryStatistics s = l(data.get("radars")).stream().mapToInt(o -> (int) num(m(o).get("speed_limit"))).summaryStatistics();
            return hello + " " + String.format(t(lang, "ბაზაში %d რადარია, სიჩქარის ლიმიტით %d-დან %d კმ/სთ-მდე.",
                    "We know %d speed cameras, with limits from %d to %d km/h.", "В базе %d камер, ограничения от %d до %d км/ч."), s.getCount(), s.getMin(), s.getMax());
        }
        if (Arrays.stream(new String[]{"fine", "штраф", "ჯარიმ"}).anyMatch(low::contains))
            return hello + " " + String.format(t(lang, "თქვენს მანქანებზე %d გადაუხდელი ჯარიმაა.", "Your cars have %d unpaid fines.",
                    "На ваших машинах неоплаченных штрафов: %d."), activeFines(d));
        long n = d.feedback.stream().filter(f -> num(f.get("from_admin")) == 0).count();
        return hello + " " + String.format(t(lang, "თქვენი მე-%d შეტყობინება მიღებულია, მადლობა! მალე განვიხილავთ.",
                "We received your message No. %d, thank you! We will look into it soon.", "Ваше сообщение № %d получено, спасибо! Мы скоро его рассмотрим."), n);
    }

    // Newest first, five a page. Reading page 1 marks the answers as seen for unread_feedback.
    static Reply feedback(Req r) {
        Device d = device(r);
        int page = r.p.containsKey("page") ? integer(r, "page") : 1, size = 5, count = d.feedback.size();
        List<Object> items = new ArrayList<>();
        for (int i = count - 1 - (page - 1) * size; i >= 0 && i > count - 1 - page * size; i--) {
            Map<String, Object> f = d.feedback.get(i);
            items.add(obj("message", f.get("message"), "from_admin", f.get("from_admin"), "timestamp", f.get("timestamp")));
        }
        if (page == 1) d.feedbackSeen = d.lastTs;
        return json(200, obj("status", "ok", "msg", "", "data", obj("feedback", items, "feedback_total_pages", (count + size - 1) / size,
                "feedback_on_page", size, "feedback_count", count)));
    }

    // ---------------------------------------------------------------- fines

    // The page the fines push's request templates point at: fines by plate or personal number,
    // from the query or from a form or JSON body.
    static Reply checkFines(Req r) {
        Map<String, String> q = new HashMap<>(r.p);
        String body = r.body.trim();
        if (body.startsWith("{")) m(Json.parse(body)).forEach((k, v) -> q.put(k, String.valueOf(v)));
        else parse(body, q);
        String plate = q.getOrDefault("plate", "").trim(), pn = q.getOrDefault("personal_number", "").trim();
        if (plate.isEmpty() && pn.isEmpty()) return json(400, obj("error", "plate or personal_number is required"));
        List<Object> found = new ArrayList<>();
        Map<String, Object> streets = m(data.get("streets"));
        for (Object o : l(data.get("fines"))) {
            Map<String, Object> f = m(o);
            if (!plate.isEmpty() && plate.equalsIgnoreCase((String) f.get("plate")) || !pn.isEmpty() && pn.equals(f.get("personal_number")))
                found.add(obj("id", f.get("id"), "plate", f.get("plate"), "date", f.get("date"), "amount", f.get("amount"), "paid", f.get("paid"),
                        "violation", f.get("violation"), "place", names(streets.get(f.get("place")))));
        }
        return json(200, obj("plate", plate, "personal_number", pn, "count", found.size(), "fines", found));
    }

    // The "message" of an update_fines push for one car, with both template forms (GET and POST).
    static Reply finesPush(Req r) {
        return json(200, obj("cars", List.of(obj("id", r.p.getOrDefault("car_id", "1"), "plate", r.p.getOrDefault("plate", ""),
                        "personal_number", r.p.getOrDefault("personal_number", ""))),
                "requests", List.of(
                        obj("name", "police", "url", "http://server.example/fines/check?plate=${plate}", "content-type", "application/json", "method", "get", "body", ""),
                        obj("name", "patrol", "url", "http://server.example/fines/check", "content-type", "application/x-www-form-urlencoded", "method", "post",
                                "body", "personal_number=${personal_number}"))));
    }

    static Reply fineResults(Req r) {
        Device d = device(r);
        Map<String, Object> results;
        try {
            results = m(Json.parse(r.p.getOrDefault("data", "")));
        } catch (RuntimeException e) {
            return json(400, obj("status", "error", "msg", "data is not a JSON object"));
        }
        for (Map.Entry<String, Object> e : results.entrySet()) {
            Map<String, Object> res = m(e.getValue());
            d.fineResults.put(e.getKey(), obj("http_status", res.get("http_status"), "response", res.get("response"), "received", CREATED.format(ZonedDateTime.now(ZONE))));
            if (!"200".equals(String.valueOf(res.get("http_status"))) || !(res.get("response") instanceof String)) continue;
            try {
                Map<String, Object> page = m(Json.parse((String) res.get("response")));
                d.fines.put(e.getKey(), l(page.get("fines")));
                for (Object f : l(page.get("fines"))) d.plate = (String) m(f).get("plate");
            } catch (RuntimeException notJson) {
                System.out.println("fines response " + e.getKey() + " is not the fines page JSON");
            }
        }
        return json(200, obj("status", "ok", "msg", results.size() + " results stored, " + activeFines(d) + " unpaid fines"));
    }

    static List<Map<String, Object>> fineList(Device d) {
        Map<Object, Map<String, Object>> byId = new LinkedHashMap<>();
        for (List<Object> list : d.fines.values()) for (Object f : list) byId.put(m(f).get("id"), m(f));
        return new ArrayList<>(byId.values());
    }

    static int activeFines(Device d) {
        return (int) fineList(d).stream().filter(f -> Boolean.FALSE.equals(f.get("paid"))).count();
    }

    // ---------------------------------------------------------------- Google web APIs

    static void requireKey(Req r) {
        // Any non-blank key passes here, whereas the Google web services check that the key is
        // valid and enabled for the API and answer REQUEST_DENIED otherwise.
        if (r.p.getOrDefault("key", "").isBlank())
            throw new Fail(json(200, obj("error_message", "The provided API key is invalid.", "results", List.of(), "status", "REQUEST_DENIED")));
    }

    static Reply geocode(Req r) {
        requireKey(r);
        String lang = lang(r.p.get("language"));
        List<Addr> found;
        // A reverse lookup gives at most the three nearest known addresses within 30 km. Every
        // result is a street address or route with location_type ROOFTOP. The Google Geocoding API
        // instead returns results of many types and precisions for any point, such as localities
        // and regions.
        Matcher x = r.p.get("latlng") == null ? null : match("\\s*(-?[\\d.]+)\\s*,\\s*(-?[\\d.]+)\\s*", r.p.get("latlng"));
        if (x != null) {
            double lat = Double.parseDouble(x.group(1)), lng = Double.parseDouble(x.group(2));
            found = addrs.stream().filter(a -> dist(lat, lng, a.lat, a.lng) < 30_000)
                    .sorted(Comparator.comparingDouble(a -> dist(lat, lng, a.lat, a.lng))).limit(3).collect(Collectors.toList());
        } else if (r.p.get("address") != null) {
            // A forward lookup matches only addresses from data.json whose street, number and city
            // text contains every word. The Google Geocoding API resolves free text to any place
            // it knows.
            found = findAddresses(r.p.get("address"), 5);
        } else {
            return json(200, obj("results", List.of(), "status", "INVALID_REQUEST"));
        }
        return json(200, obj("results", found.stream().map(a -> place(a, lang)).collect(Collectors.toList()), "status", found.isEmpty() ? "ZERO_RESULTS" : "OK"));
    }

    static Reply autocomplete(Req r) {
        requireKey(r);
        String input = r.p.getOrDefault("input", "");
        if (input.isBlank()) return json(200, obj("predictions", List.of(), "status", "INVALID_REQUEST"));
        String lang = r.p.containsKey("language") ? lang(r.p.get("language")) : script(input);
        List<Object> out = new ArrayList<>();
        // Predictions are only known street addresses containing every input word, with no
        // businesses, cities or regions, unlike Places Autocomplete. Their place ids are readable
        // addr_<index>_<language> strings that only this server understands, where Google's are
        // opaque tokens.
        for (Addr a : findAddresses(input, 5))
            out.add(obj("description", format(a, lang), "place_id", placeId(a, lang), "reference", placeId(a, lang),
                    "structured_formatting", obj("main_text", line(a, lang), "secondary_text", pick(a.city, lang) + ", " + t(lang, "საქართველო", "Georgia", "Грузия")),
                    "types", List.of(a.no.isEmpty() ? "route" : "street_address", "geocode")));
        return json(200, obj("predictions", out, "status", out.isEmpty() ? "ZERO_RESULTS" : "OK"));
    }

    static Reply placeDetails(Req r) {
        requireKey(r);
        String id = r.p.getOrDefault("placeid", r.p.getOrDefault("place_id", ""));
        if (id.isBlank()) return json(200, obj("status", "INVALID_REQUEST"));
        Matcher x = match("addr_(\\d+)_(ka|en|ru)", id);
        // Only ids of this server's addr_ form resolve. The result carries just the address fields
        // and a name, so callers that read other Place Details fields get nothing for them.
        if (x == null || Integer.parseInt(x.group(1)) >= addrs.size()) return json(200, obj("status", "NOT_FOUND"));
        Addr a = addrs.get(Integer.parseInt(x.group(1)));
        Map<String, Object> res = place(a, x.group(2));
        res.put("name", line(a, x.group(2)));
        return json(200, obj("html_attributions", List.of(), "result", res, "status", "OK"));
    }

    // A straight segment from origin to destination, timed at 5 km/h walking, 15 cycling, 40 otherwise.
    static Reply directions(Req r) {
        // No key is checked on this path, though the Google Directions API rejects requests
        // without one.
        double[] a = point(r.p.get("origin")), b = point(r.p.get("destination"));
        if (a == null || b == null) return json(200, obj("geocoded_waypoints", List.of(), "routes", List.of(), "status", "NOT_FOUND"));
        String mode = r.p.getOrDefault("mode", "driving").toLowerCase(Locale.ROOT), lang = lang(r.p.get("language"));
        // The route is one straight step from origin to destination rather than a road path. Any
        // mode other than walking or bicycling, transit included, is timed at 40 km/h. For
        // example, 10 km driving gives 10000 / (40 / 3.6) = 900 s.
        double metres = dist(a[0], a[1], b[0], b[1]), kmh = mode.equals("walking") ? 5 : mode.equals("bicycling") ? 15 : 40;
        long secs = Math.round(metres / (kmh / 3.6));
        Map<String, Object> distance = obj("text", metres >= 1000 ? String.format(Locale.ROOT, "%.1f km", metres / 1000) : Math.round(metres) + " m", "value", Math.round(metres));
        // The text always says "mins", so one minute reads "1 mins" where Google writes "1 min".
        Map<String, Object> duration = obj("text", Math.max(1, Math.round(secs / 60.0)) + " mins", "value", secs);
        Map<String, Object> from = obj("lat", a[0], "lng", a[1]), to = obj("lat", b[0], "lng", b[1]);
        String line = encode(a, b), endAddress = nearest(b[0], b[1]).map(x -> format(x, lang)).orElse(b[0] + "," + b[1]);
        Map<String, Object> step = obj("distance", distance, "duration", duration, "start_location", from, "end_location", to,
                "html_instructions", "Head to <b>" + endAddress + "</b>", "polyline", obj("points", line), "travel_mode", mode.toUpperCase(Locale.ROOT));
        Map<String, Object> leg = obj("distance", distance, "duration", duration, "start_address", nearest(a[0], a[1]).map(x -> format(x, lang)).orElse(a[0] + "," + a[1]),
                "end_address", endAddress, "start_location", from, "end_location", to, "steps", List.of(step), "via_waypoint", List.of());
        Map<String, Object> route = obj("bounds", obj("northeast", obj("lat", Math.max(a[0], b[0]), "lng", Math.max(a[1], b[1])),
                        "southwest", obj("lat", Math.min(a[0], b[0]), "lng", Math.min(a[1], b[1]))),
                "copyrights", "Local stand-in", "legs", List.of(leg), "overview_polyline", obj("points", line), "summary", "",
                "warnings", List.of(), "waypoint_order", List.of());
        // geocoded_waypoints is always empty, while Google lists a geocoding entry for the origin,
        // the destination and each waypoint when the status is OK.
        return json(200, obj("geocoded_waypoints", List.of(), "routes", List.of(route), "status", "OK"));
    }

    // "lat,lng", "place_id:<id>" or text naming a known address.
    static double[] point(String s) {
        if (s == null || s.isBlank()) return null;
        Matcher x = match("\\s*(-?[\\d.]+)\\s*,\\s*(-?[\\d.]+)\\s*", s);
        if (x != null) return new double[]{Double.parseDouble(x.group(1)), Double.parseDouble(x.group(2))};
        Matcher id = match("place_id:addr_(\\d+)_\\w+", s);
        List<Addr> found = id != null && Integer.parseInt(id.group(1)) < addrs.size() ? List.of(addrs.get(Integer.parseInt(id.group(1)))) : findAddresses(s, 1);
        return found.isEmpty() ? null : new double[]{found.get(0).lat, found.get(0).lng};
    }

    static String encode(double[]... points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] pt : points) {
            long lat = Math.round(pt[0] * 1e5), lng = Math.round(pt[1] * 1e5);
            for (long v : new long[]{lat - lastLat, lng - lastLng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                sb.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    static List<Addr> findAddresses(String text, int limit) {
        String[] words = text.toLowerCase(Locale.ROOT).replace(",", " ").trim().split("\\s+");
        return addrs.stream().filter(a -> {
            String all = (String.join(" ", a.street.values()) + " " + a.no + " " + String.join(" ", a.city.values())).toLowerCase(Locale.ROOT);
            return Arrays.stream(words).allMatch(all::contains);
        }).limit(limit).collect(Collectors.toList());
    }

    static Optional<Addr> nearest(double lat, double lng) {
        return addrs.stream().filter(a -> dist(lat, lng, a.lat, a.lng) < 30_000).min(Comparator.comparingDouble(a -> dist(lat, lng, a.lat, a.lng)));
    }

    static Map<String, Object> place(Addr a, String lang) {
        List<Object> parts = new ArrayList<>();
        if (!a.no.isEmpty()) parts.add(obj("long_name", a.no, "short_name", a.no, "types", List.of("street_number")));
        parts.add(obj("long_name", pick(a.street, lang), "short_name", pick(a.street, lang), "types", List.of("route")));
        parts.add(obj("long_name", pick(a.city, lang), "short_name", pick(a.city, lang), "types", List.of("locality", "political")));
        parts.add(obj("long_name", t(lang, "საქართველო", "Georgia", "Грузия"), "short_name", "GE", "types", List.of("country", "political")));
        return obj("address_components", parts, "formatted_address", format(a, lang),
                "geometry", obj("location", obj("lat", a.lat, "lng", a.lng), "location_type", "ROOFTOP"),
                "place_id", placeId(a, lang), "types", List.of(a.no.isEmpty() ? "route" : "street_address"));
    }

    static String placeId(Addr a, String lang) {
        return "addr_" + a.index + "_" + lang;
    }

    static String line(Addr a, String lang) {
        String street = pick(a.street, lang);
        return a.no.isEmpty() ? street : lang.equals("en") ? a.no + " " + street : lang.equals("ru") ? street + ", " + a.no : street + " " + a.no;
    }

    static String format(Addr a, String lang) {
        return line(a, lang) + ", " + pick(a.city, lang) + ", " + t(lang, "საქართველო", "Georgia", "Грузия");
    }

    // ---------------------------------------------------------------- pages

    static Reply index(Req r) {
        return page(r.host, "<p>Local stand-in for " + esc(r.host) + ". The endpoints are listed in stubs/server/API.md.</p>");
    }

    static Reply privacy() {
        return page("Privacy policy", "<p>The app sends the server a device id, the chosen language, the map settings, "
                + "favourites, searches, feedback messages and, for the fines check, the responses of the fine pages. "
                + "Positions are sent only with the requests that need them (nearby search, routes, added organisations).</p>"
                + "<p lang=\"ka\">აპლიკაცია სერვერს უგზავნის მოწყობილობის იდენტიფიკატორს, ენას, რუკის პარამეტრებს, რჩეულებს, ძიებებს და შეტყობინებებს.</p>"
                + "<p lang=\"ru\">Приложение отправляет на сервер идентификатор устройства, язык, настройки карты, избранное, поиски и сообщения.</p>");
    }

    static Reply pointPage(Matcher x) {
        String lang = lang(x.group(1));
        double lng = Double.parseDouble(x.group(2)), lat = Double.parseDouble(x.group(3));
        StringBuilder sb = new StringBuilder("<p>" + lat + ", " + lng + " (zoom " + esc(x.group(4)) + ", "
                + (x.group(5).equals("g") ? "Google" : "OpenStreetMap") + ")</p>");
        nearest(lat, lng).ifPresent(a -> sb.append("<p>").append(esc(format(a, lang))).append("</p>"));
        sb.append("<ul>");
        for (Org o : orgs) if (o.addedBy == null && dist(lat, lng, o.lat, o.lng) < 300) sb.append("<li>").append(esc(pick(o.title, lang))).append("</li>");
        return page(t(lang, "წერტილი რუკაზე", "Point on the map", "Точка на карте"), sb.append("</ul>").toString());
    }

    // The web site the data gives some organisations.
    static Reply placePage(String id) {
        Org o = orgs.stream().filter(k -> k.id.equals(id) && k.addedBy == null).findFirst().orElseThrow(() -> new Fail(404, "no place " + id));
        return page(pick(o.title, "en"), "<p>" + esc(pick(o.title, "ka")) + " / " + esc(pick(o.title, "ru")) + "</p><p>" + esc(address(o, "en"))
                + "</p><p>" + esc(String.join(", ", o.phones)) + "</p>");
    }

    static Reply finesPage(Req r) {
        Device d = device(r);
        String lang = d.lang();
        StringBuilder sb = new StringBuilder("<table border=\"1\"><tr><th>id</th><th>plate</th><th>date</th><th>amount</th><th>violation</th><th>paid</th></tr>");
        for (Map<String, Object> f : fineList(d))
            sb.append("<tr><td>").append(esc(String.valueOf(f.get("id")))).append("</td><td>").append(esc(String.valueOf(f.get("plate"))))
                    .append("</td><td>").append(esc(String.valueOf(f.get("date")))).append("</td><td>").append(f.get("amount"))
                    .append(" GEL</td><td>").append(esc(pick(names(f.get("violation")), lang))).append("</td><td>")
                    .append(Boolean.TRUE.equals(f.get("paid")) ? "✓" : "✗").append("</td></tr>");
        sb.append("</table><p>").append(activeFines(d)).append(" unpaid</p>");
        return page(t(lang, "ჯარიმები", "Fines", "Штрафы"), sb.toString());
    }

    static Reply page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title)
                + "</h1>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- images drawn on request

    static String img(String name) {
        return "http://mapservice.example/img/" + name + ".png";
    }

    static Reply image(String name) {
        byte[] png = images.computeIfAbsent(name, Server::draw);
        return png == null ? err(404, "no image " + name) : new Reply(200, "image/png", png);
    }

    static byte[] draw(String name) {
        String[] kind = name.split("_", 2);
        Cat cat = kind.length == 2 && kind[1].matches("\\d+") ? cats.get(Integer.parseInt(kind[1])) : null;
        Color color = Color.decode(cat != null ? cat.color : "#757575");
        BufferedImage im;
        Graphics2D g;
        switch (kind[0]) {
            case "marker" -> {
                if (cat == null && !kind[1].equals("0")) return null;
                g = (im = new BufferedImage(48, 64, BufferedImage.TYPE_INT_ARGB)).createGraphics();
                aa(g);
                g.setColor(color);
                g.fillOval(4, 2, 40, 40);
                g.fillPolygon(new int[]{9, 39, 24}, new int[]{32, 32, 62}, 3);
                g.setColor(Color.WHITE);
                g.fillOval(15, 13, 18, 18);
            }
            case "cat" -> {
                if (cat == null) return null;
                g = (im = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB)).createGraphics();
                aa(g);
                g.setColor(color);
                g.fillRoundRect(0, 0, 128, 128, 36, 36);
                g.setColor(Color.WHITE);
                g.fillOval(34, 34, 60, 60);
                g.setColor(color);
                g.fillOval(52, 52, 24, 24);
            }
            case "radar" -> {
                g = (im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB)).createGraphics();
                aa(g);
                g.setColor(Color.WHITE);
                g.fillOval(2, 2, 60, 60);
                g.setColor(new Color(0xD32F2F));
                g.setStroke(new BasicStroke(6));
                g.drawOval(5, 5, 54, 54);
                g.setColor(Color.DARK_GRAY);
                g.fillRect(18, 24, 28, 18);
                g.fillOval(40, 28, 10, 10);
            }
            case "weather" -> {
                String c = kind.length == 2 ? kind[1] : "";
                if (!m(m(data.get("weather")).get("conditions")).containsKey(c)) return null;
                g = (im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB)).createGraphics();
                aa(g);
                if (c.equals("sunny") || c.equals("partly_cloudy")) {
                    g.setColor(new Color(0xFFC107));
                    g.fillOval(c.equals("sunny") ? 12 : 4, c.equals("sunny") ? 12 : 4, 40, 40);
                }
                if (!c.equals("sunny")) {
                    g.setColor(c.equals("partly_cloudy") ? new Color(0xECEFF1) : new Color(0x90A4AE));
                    g.fillOval(10, 22, 30, 24);
                    g.fillOval(24, 16, 32, 30);
                    g.fillRect(18, 34, 34, 12);
                }
                g.setColor(c.equals("rain") ? new Color(0x1E88E5) : new Color(0xB3E5FC));
                for (int i = 0; i < 3 && (c.equals("rain") || c.equals("snow")); i++)
                    if (c.equals("rain")) g.fillRect(20 + i * 10, 50, 3, 10);
                    else g.fillOval(18 + i * 10, 50, 7, 7);
            }
            case "photo" -> {
                Org o = orgs.stream().filter(k -> k.addedBy == null && k.id.equals(kind.length == 2 ? kind[1] : "")).findFirst().orElse(null);
                if (o == null) return null;
                color = Color.decode(cats.get(o.cat).color);
                g = (im = new BufferedImage(480, 320, BufferedImage.TYPE_INT_RGB)).createGraphics();
                g.setPaint(new GradientPaint(0, 0, color.brighter(), 0, 320, color.darker()));
                g.fillRect(0, 0, 480, 320);
                Random rnd = new Random(o.id.hashCode());
                g.setColor(new Color(255, 255, 255, 170));
                for (int x = 20; x < 460; x += 60 + rnd.nextInt(20)) {
                    int h = 80 + rnd.nextInt(160);
                    g.fillRect(x, 320 - h, 40 + rnd.nextInt(15), h);
                }
            }
            default -> {
                return null;
            }
        }
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(im, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void aa(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }

    // ---------------------------------------------------------------- debug

    // Everything the server holds for one device, for tests to read back.
    static Map<String, Object> state(Device d) {
        String lang = d.lang();
        List<Object> added = new ArrayList<>(), sentPhotos = new ArrayList<>(), said = new ArrayList<>();
        for (Org o : orgs) if (d.udid.equals(o.addedBy)) added.add(details(o, d));
        for (Photo ph : photos)
            if (d.udid.equals(ph.udid)) sentPhotos.add(obj("id", ph.id, "temp_id", ph.tempId, "filename", ph.name, "lat", ph.lat, "lng", ph.lng, "bytes", ph.bytes.length, "url", photoUrl(ph)));
        comments.forEach((id, list) -> list.stream().filter(c -> d.udid.equals(c.get("udid")))
                .forEach(c -> said.add(obj("id", id, "name", c.get("name"), "comment", c.get("comment"), "created", c.get("created")))));
        return obj("udid", d.udid, "language", lang, "device_os", d.os, "device_model", d.model, "token", d.token, "app_version", d.appVersion,
                "settings", settingsData(d), "favourites", d.favourites, "history", historyData(d), "rates", d.rates, "comments", said, "feedback", d.feedback,
                "fine_results", d.fineResults, "fines", fineList(d), "added_organisations", added, "photos", sentPhotos);
    }

    // ---------------------------------------------------------------- helpers

    static Reply json(int code, Object o) {
        return new Reply(code, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    static Reply ok(String msg, Object data) {
        return json(200, obj("status", "ok", "msg", msg, "data", data));
    }

    static Reply err(int code, String msg) {
        return json(code, obj("status", "error", "msg", msg, "data", null));
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> m(Object o) {
        if (!(o instanceof Map)) throw new IllegalArgumentException("not a JSON object");
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> l(Object o) {
        return o == null ? List.of() : (List<Object>) o;
    }

    static double num(Object o) {
        return ((Number) o).doubleValue();
    }

    static Map<String, String> names(Object o) {
        Map<String, String> n = new LinkedHashMap<>();
        for (String k : new String[]{"ka", "en", "ru"}) if (m(o).get(k) != null) n.put(k, (String) m(o).get(k));
        return n;
    }

    // The app's CatalogName calls Georgian "ge".
    static Map<String, Object> catalogName(Map<String, String> n) {
        return obj("ge", n.get("ka"), "ru", n.get("ru"), "en", n.get("en"));
    }

    static Map<String, Object> coords(double lat, double lng) {
        return obj("lat", String.valueOf(lat), "lng", String.valueOf(lng));
    }

    static String pick(Map<String, String> n, String lang) {
        return n.getOrDefault(lang, n.getOrDefault("en", n.values().iterator().next()));
    }

    static String t(String lang, String ka, String en, String ru) {
        return lang.equals("ka") ? ka : lang.equals("ru") ? ru : en;
    }

    // "ka", "ge", "ru", "en_US" and the like to ka, ru or en.
    static String lang(String code) {
        String c = code == null ? "" : code.toLowerCase(Locale.ROOT);
        return c.startsWith("ka") || c.startsWith("ge") ? "ka" : c.startsWith("ru") ? "ru" : "en";
    }

    static String script(String s) {
        return s.matches("(?s).*[\\u10D0-\\u10FF].*") ? "ka" : s.matches("(?s).*[\\u0400-\\u04FF].*") ? "ru" : "en";
    }

    static Double dbl(Req r, String k) {
        String v = r.p.get(k);
        if (v == null || v.isBlank()) return null;
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, k + " is not a number");
        }
    }

    static int integer(Req r, String k) {
        try {
            return Integer.parseInt(r.p.get(k).trim());
        } catch (RuntimeException e) {
            throw new Fail(400, k + " is not an integer");
        }
    }

    static double dist(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(h));
    }

    // A small JSON reader and writer: objects become LinkedHashMaps, whole numbers Longs.
    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        static Object parse(String s) {
            Json j = new Json(s);
            Object v = j.value();
            if (j.skip() != s.length()) throw new IllegalArgumentException("JSON has text after the value at " + j.i);
            return v;
        }

        int skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            return i;
        }

        Object value() {
            char c = s.charAt(skip());
            if (c == '{' || c == '[') {
                Map<String, Object> map = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                i++;
                while (s.charAt(skip()) != (c == '{' ? '}' : ']')) {
                    if (c == '[') list.add(value());
                    else {
                        String key = (String) value();
                        if (s.charAt(skip()) != ':') throw new IllegalArgumentException("JSON expected ':' at " + i);
                        i++;
                        map.put(key, value());
                    }
                    if (s.charAt(skip()) == ',') i++;
                }
                i++;
                return c == '{' ? map : list;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; (c = s.charAt(i++)) != '"'; sb.append(c)) {
                    if (c != '\\') continue;
                    c = s.charAt(i++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else if ("bfnrt".indexOf(c) >= 0) c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                }
                return sb.toString();
            }
            for (String word : new String[]{"true", "false", "null"})
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("JSON unexpected '" + c + "' at " + start);
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        static String write(Object o) {
            if (o == null || o instanceof Boolean || o instanceof Integer || o instanceof Long) return String.valueOf(o);
            if (o instanceof Number n) return n.doubleValue() == Math.rint(n.doubleValue()) ? String.valueOf(n.longValue()) : String.valueOf(n);
            if (o instanceof Map<?, ?> map)
                return map.entrySet().stream().map(e -> write(String.valueOf(e.getKey())) + ":" + write(e.getValue())).collect(Collectors.joining(",", "{", "}"));
            if (o instanceof Collection<?> list) return list.stream().map(Json::write).collect(Collectors.joining(",", "[", "]"));
            StringBuilder sb = new StringBuilder("\"");
            for (char c : String.valueOf(o).toCharArray())
                sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            return sb.append('"').toString();
        }
    }
}
