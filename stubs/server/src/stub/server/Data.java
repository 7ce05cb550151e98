// Part of the server stand-in (stubs/server): the seed (data.json) read into plain objects, and the orders made from it.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/** Seed data and the generated orders. Everything mutable lives in the server's other classes or in these objects, in memory. */
final class Data {
    final JsonObject seed;
    final long randomSeed;
    final int days;
    final Map<String, Channel> channels = new LinkedHashMap<>();
    final Map<String, Klass> classes = new LinkedHashMap<>();
    final Map<String, String> attrs = new LinkedHashMap<>();
    final Map<String, Commodity> commodities = new LinkedHashMap<>();
    final Map<String, Node> nodes = new LinkedHashMap<>();
    final Map<String, Node> stores = new LinkedHashMap<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Node root;

    /** Orders of each day, oldest first: index 0 is today - days. */
    private List<List<Order>> orderDays = new ArrayList<>();
    private LocalDate generatedFor;

    Data(String file) throws IOException {
        Reader r = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8);
        try {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        } finally {
            r.close();
        }
        randomSeed = seed.get("seed").getAsLong();
        days = seed.get("days").getAsInt();
        for (JsonElement e : seed.getAsJsonArray("channels")) {
            JsonObject o = e.getAsJsonObject();
            channels.put(Json.text(o, "code"), new Channel(Json.text(o, "code"), Json.text(o, "name"), o.get("weight").getAsInt(),
                    o.get("delivery").getAsBoolean(), o.get("fee").getAsLong()));
        }
        for (JsonElement e : seed.getAsJsonArray("classes")) {
            JsonObject o = e.getAsJsonObject();
            classes.put(Json.text(o, "code"), new Klass(Json.text(o, "code"), Json.text(o, "name"), Json.text(o, "group")));
        }
        for (JsonElement e : seed.getAsJsonArray("attrs")) {
            attrs.put(Json.text(e.getAsJsonObject(), "code"), Json.text(e.getAsJsonObject(), "name"));
        }
        for (JsonElement e : seed.getAsJsonArray("commodities")) {
            JsonObject o = e.getAsJsonObject();
            Commodity c = new Commodity();
            c.code = Json.text(o, "code");
            c.name = Json.text(o, "name");
            c.cls = Json.text(o, "cls");
            c.attr = Json.text(o, "attr");
            c.price = o.get("price").getAsLong();
            c.v1 = o.get("v1").getAsLong();
            c.v20 = o.get("v20").getAsLong();
            c.min = o.get("min").getAsLong();
            c.cost = o.get("cost").getAsLong();
            c.spike = o.get("spike").getAsFloat();
            commodities.put(c.code, c);
        }
        root = readNode(seed.getAsJsonObject("org"), null, 0);
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsLong();
            u.userName = Json.text(o, "userName");
            u.mobile = Json.text(o, "mobile");
            u.tel = Json.text(o, "tel");
            u.roleName = Json.text(o, "roleName");
            u.company = Json.text(o, "company");
            u.jobNumber = Json.text(o, "jobNumber");
            u.openBank = o.has("openBank") ? o.get("openBank").getAsInt() : 0;
            u.accessToken = Json.text(o, "accessToken");
            u.gestureSwitch = o.has("gestureSwitch") ? o.get("gestureSwitch").getAsInt() : 2;
            u.gestureHash = Json.text(o, "gesturePwdHash");
            for (JsonElement c : o.getAsJsonArray("orgCodes")) {
                Node n = nodes.get(c.getAsString());
                if (n == null) throw new IllegalArgumentException("user " + u.id + ": unknown org code " + c);
                u.orgNodes.add(n);
                n.collectStores(u.storeCodes);
            }
            users.put(u.id, u);
        }
    }

    private Node readNode(JsonObject o, Node parent, int order) {
        Node n = new Node();
        n.code = Json.text(o, "code");
        n.name = Json.text(o, "name");
        n.unitType = Json.text(o, "unitType");
        n.order = order;
        n.parent = parent;
        n.size = o.has("size") ? o.get("size").getAsDouble() : 1;
        n.bank = o.has("bank") ? Json.text(o, "bank") : "NONACTIVATED";
        n.merchantBank = o.has("merchantBank") ? Json.text(o, "merchantBank") : "";
        n.closedDaysAgo = o.has("closedDaysAgo") ? o.get("closedDaysAgo").getAsInt() : -1;
        nodes.put(n.code, n);
        JsonArray ch = o.getAsJsonArray("children");
        if (ch != null) {
            int i = 1;
            for (JsonElement c : ch) n.children.add(readNode(c.getAsJsonObject(), n, i++));
        }
        if (n.isStore()) {
            n.index = stores.size();
            stores.put(n.code, n);
        }
        return n;
    }

    User userByPhone(String phone) {
        for (User u : users.values()) if (u.mobile.equals(phone)) return u;
        return null;
    }

    // ------------------------------------------------------------------ orders

    /** Makes (again) the orders of the last {@code days} days up to {@code today}; each day's orders depend only on the seed and the date. */
    synchronized void ensureOrders(LocalDate today) {
        if (today.equals(generatedFor)) return;
        List<List<Order>> all = new ArrayList<>();
        for (int i = days; i >= 0; i--) all.add(generateDay(today.minusDays(i), today));
        orderDays = all;
        generatedFor = today;
    }

    /** Orders from {@code from} to {@code to} inclusive (clipped to the generated window), oldest first. */
    synchronized List<Order> orders(LocalDate from, LocalDate to) {
        List<Order> out = new ArrayList<>();
        LocalDate first = generatedFor.minusDays(days);
        for (LocalDate d = from.isBefore(first) ? first : from; !d.isAfter(to) && !d.isAfter(generatedFor); d = d.plusDays(1)) {
            out.addAll(orderDays.get((int) (d.toEpochDay() - first.toEpochDay())));
        }
        return out;
    }

    private List<Order> generateDay(LocalDate d, LocalDate today) {
        JsonObject cfg = seed.getAsJsonObject("orders");
        double perDay = cfg.get("perStorePerDay").getAsDouble();
        double weekend = cfg.get("weekendFactor").getAsDouble();
        double growth = cfg.get("yearlyGrowth").getAsDouble();
        int maxLines = cfg.get("maxLines").getAsInt();
        int pool = cfg.get("customersPerStore").getAsInt();
        List<Commodity> goods = new ArrayList<>(commodities.values());
        int totalWeight = 0;
        for (Channel c : channels.values()) totalWeight += c.weight;
        List<Order> out = new ArrayList<>();
        String ymd = d.toString().replace("-", "");
        for (Node s : stores.values()) {
            if (s.closedDaysAgo >= 0 && !d.isBefore(today.minusDays(s.closedDaysAgo))) continue;
            Random rnd = new Random(randomSeed * 31 + d.toEpochDay() * 1000003L + s.index * 7919L);
            int dow = d.getDayOfWeek().getValue();
            double mean = perDay * s.size * (dow >= 6 ? weekend : 1) * (1 + growth * (d.toEpochDay() - 18000) / 365.0);
            int n = Math.max(0, (int) Math.round(mean * (0.6 + 0.8 * rnd.nextDouble())));
            List<Order> day = new ArrayList<>();
            for (int k = 0; k < n; k++) {
                Order o = new Order();
                o.store = s;
                o.date = d;
                o.time = d.atTime(8, 0).plusMinutes(rnd.nextInt(14 * 60)).plusSeconds(rnd.nextInt(60));
                int w = rnd.nextInt(totalWeight);
                for (Channel c : channels.values()) {
                    if ((w -= c.weight) < 0) {
                        o.channel = c;
                        break;
                    }
                }
                o.orderType = o.channel.delivery ? 2 : 1;
                o.dispatching = o.channel.fee;
                o.customer = s.index * 10000L + rnd.nextInt(pool);
                o.member = isMember(o.customer);
                int lines = 1 + rnd.nextInt(rnd.nextInt(3) == 0 ? maxLines : 2);
                List<Commodity> pick = new ArrayList<>(goods);
                Collections.shuffle(pick, rnd);
                for (int l = 0; l < lines; l++) {
                    Commodity c = pick.get(l);
                    Line line = new Line();
                    line.commodity = c;
                    line.qty = 1 + rnd.nextInt(c.price > 50000 ? 1 : 3);
                    line.price = o.member ? c.v1 : c.price;
                    line.amount = line.price * line.qty;
                    line.profit = (line.price - c.cost) * line.qty;
                    o.lines.add(line);
                }
                day.add(o);
            }
            Collections.sort(day, (a, b) -> a.time.compareTo(b.time));
            for (int k = 0; k < day.size(); k++) day.get(k).orderNo = String.format("SO%s%s%03d", ymd, s.code.substring(1), k + 1);
            out.addAll(day);
        }
        return out;
    }

    boolean isMember(long customer) {
        int pct = seed.getAsJsonObject("orders").get("memberPercent").getAsInt();
        return (new Random(randomSeed ^ (customer * 0x9E3779B97F4A7C15L)).nextInt(100)) < pct;
    }

    /** Stock of a commodity at a store at the end of day {@code d} before today's sales: a deterministic level from the seed. */
    int stockLevel(Node store, Commodity c, LocalDate d) {
        Random r = new Random(randomSeed + store.index * 131L + c.code.hashCode() * 17L + d.toEpochDay() * 7L);
        return 20 + r.nextInt(120);
    }

    // ------------------------------------------------------------------ entity classes

    static final class Channel {
        final String code, name;
        final int weight;
        final boolean delivery;
        final long fee;

        Channel(String code, String name, int weight, boolean delivery, long fee) {
            this.code = code;
            this.name = name;
            this.weight = weight;
            this.delivery = delivery;
            this.fee = fee;
        }
    }

    static final class Klass {
        final String code, name, group;

        Klass(String code, String name, String group) {
            this.code = code;
            this.name = name;
            this.group = group;
        }
    }

    static final class Commodity {
        String code, name, cls, attr;
        long price, v1, v20, min, cost;
        float spike;
    }

    /** A node of the org tree; leaves of unitType STORE are the terminals that orders belong to. */
    static final class Node {
        String code, name, unitType, bank, merchantBank;
        int order, index, closedDaysAgo;
        double size;
        Node parent;
        final List<Node> children = new ArrayList<>();

        boolean isStore() {
            return "STORE".equals(unitType);
        }

        void collectStores(Set<String> out) {
            if (isStore()) out.add(code);
            for (Node c : children) c.collectStores(out);
        }
    }

    static final class User {
        long id;
        String userName, mobile, tel, roleName, company, jobNumber, accessToken, gestureHash;
        int openBank, gestureSwitch;
        final List<Node> orgNodes = new ArrayList<>();
        /** Codes of the stores this user may see, in tree order. */
        final Set<String> storeCodes = new LinkedHashSet<>();
    }

    static final class Order {
        String orderNo;
        Node store;
        LocalDate date;
        LocalDateTime time;
        Channel channel;
        int orderType;
        long customer, dispatching;
        boolean member;
        final List<Line> lines = new ArrayList<>();
    }

    static final class Line {
        Commodity commodity;
        int qty;
        long price, amount, profit;
    }
}
