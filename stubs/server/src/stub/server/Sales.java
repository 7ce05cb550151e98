// Part of the server stand-in (stubs/server): sales, goods, orders, period comparisons, org trees and settlement, all computed from the orders.
package stub.server;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Sales {
    private static final String SALES = "app/salesdata/tbnowstatusinfo/", HIST = "app/salesdatahistory/tbnowstatusinfohistory/",
            SETTLE = "app/salesdatahistory/tbsettle/";
    private final Server s;

    Sales(Server s) {
        this.s = s;
        s.route(SALES + "getNowStatusDatas", true, c -> summary(aggregate(today(), today(), filter(c.user, null, null, null))));
        s.route(HIST + "getHistoryNearly6Day", true, this::nearly6Days);
        s.route(SALES + "getNowStatus", true, c -> detail(aggregate(today(), today(), filter(c, "commodityClass", "commodityAttr"))));
        s.route(SALES + "getNowStatusChannel", true, c -> detail(aggregate(today(), today(), filter(c, "commodityClass", "commodityAttr"))));
        s.route(HIST + "getHistoryOrderData", true, this::historyOrderData);
        s.route(HIST + "getHistoryChannel", true, c -> {
            LocalDate[] r = range(c.body);
            return detail(aggregate(r[0], r[1], filter(c, "commodityClass", "commodityAttr")));
        });
        s.route("app/salesdataother/tbcommodity/getNowCommodity", true, this::nowCommodity);
        s.route("app/salesdataother/tborder/getNowOrder", true, this::nowOrder);
        s.route(HIST + "monthOnMonth", true, this::period);
        s.route(HIST + "yearOnYear", true, this::period);
        s.route("app/salesdatahistory/analysisSales/getAnalysisSales", true, this::analysisSales);
        s.route("app/userservice/terminal/terminalCombo", true, c -> tree(Collections.singletonList(s.data.root), c.user.storeCodes));
        s.route("app/userservice/terminal/terminalComboCompany", true, c -> tree(provinces(), c.user.storeCodes));
        s.route(SETTLE + "settlementPandect", true, this::settlementOverview);
        s.route(SETTLE + "settlementDetail", true, c -> settlement(c, false));
        s.route(SETTLE + "deliveryData", true, c -> settlement(c, true));
    }

    private LocalDate today() {
        return s.today();
    }

    // ------------------------------------------------------------------ filtering and aggregation

    /** Which order lines count: stores in scope, channels, commodity classes and attributes (null = all). */
    static final class Filter {
        Set<String> stores;
        Set<String> channels, classes, attrs;
        int orderType;
    }

    private Filter filter(Server.Call c, String classKey, String attrKey) {
        Filter f = filter(c.user, Json.text(c.body, "terminalCodes"), classKey == null ? null : Json.text(c.body, classKey),
                attrKey == null ? null : Json.text(c.body, attrKey));
        f.channels = set(Json.text(c.body, "channelCode"));
        return f;
    }

    /** The user's stores, narrowed to {@code terminalCodes} when given (codes outside the user's scope are ignored). */
    Filter filter(Data.User u, String terminalCodes, String cls, String attr) {
        Filter f = new Filter();
        f.stores = new LinkedHashSet<>(u.storeCodes);
        if (terminalCodes != null) f.stores.retainAll(Json.csv(terminalCodes));
        f.classes = set(cls);
        f.attrs = set(attr);
        return f;
    }

    private static Set<String> set(String csv) {
        List<String> l = Json.csv(csv);
        return l.isEmpty() ? null : new HashSet<>(l);
    }

    /** Totals of a set of orders (after filtering lines). */
    static final class Stat {
        long orders, sales, profit, goods, even, dispatching, deliveryOrders;
        final Set<Long> customers = new HashSet<>(), members = new HashSet<>();

        long unit() {
            return Json.div(sales, customers.size());
        }
    }

    static final class Agg {
        final Stat total = new Stat();
        final Map<Data.Channel, Stat> byChannel = new LinkedHashMap<>();
        final Map<String, Stat> byGroup = new HashMap<>();
        final Map<LocalDate, Stat> byDay = new LinkedHashMap<>();
    }

    Agg aggregate(LocalDate from, LocalDate to, Filter f) {
        Agg a = new Agg();
        for (Data.Order o : s.data.orders(from, to)) {
            if (!f.stores.contains(o.store.code) || f.channels != null && !f.channels.contains(o.channel.code)) continue;
            if (f.orderType != 0 && o.orderType != f.orderType) continue;
            long amount = 0, profit = 0;
            int goods = 0, lines = 0;
            for (Data.Line l : o.lines) {
                if (f.classes != null && !f.classes.contains(l.commodity.cls) || f.attrs != null && !f.attrs.contains(l.commodity.attr)) continue;
                amount += l.amount;
                profit += l.profit;
                goods += l.qty;
                lines++;
                Stat g = get(a.byGroup, s.data.classes.get(l.commodity.cls).group);
                g.sales += l.amount;
                g.profit += l.profit;
            }
            if (lines == 0) continue;
            for (Stat t : new Stat[]{a.total, get(a.byChannel, o.channel), get(a.byDay, o.date)}) {
                t.orders++;
                t.sales += amount;
                t.profit += profit;
                t.goods += goods;
                if (lines >= 2) t.even++;
                t.dispatching += o.dispatching;
                if (o.orderType == 2) t.deliveryOrders++;
                t.customers.add(o.customer);
                if (o.member) t.members.add(o.customer);
            }
        }
        return a;
    }

    private static <K> Stat get(Map<K, Stat> m, K k) {
        Stat st = m.get(k);
        if (st == null) m.put(k, st = new Stat());
        return st;
    }

    private LocalDate[] range(JsonObject body) {
        LocalDate from = Json.needDate(body, "startTime"), to = Json.needDate(body, "endTime");
        if (to.isBefore(from)) throw Json.fail("结束日期不能早于开始日期");
        return new LocalDate[]{from, to};
    }

    // ------------------------------------------------------------------ sales figures

    private Map<String, Object> summary(Agg a) {
        Stat t = a.total;
        return Json.map("orderNumSum", t.orders, "salesTotalSum", t.sales, "grossProfitSum", t.profit,
                "customerNumSum", (long) t.customers.size(), "memberNumSum", (long) t.members.size(), "customerUnit", t.unit());
    }

    /** SaleDetailEntity: totals plus per-channel order counts, customer counts and unit prices, each sorted by value, with shares of the list's sum. */
    private Map<String, Object> detail(Agg a) {
        Map<String, Object> m = summary(a);
        m.put("orderList", channelList(a, 0));
        m.put("customerList", channelList(a, 1));
        m.put("unitList", channelList(a, 2));
        return m;
    }

    private List<Map<String, Object>> channelList(Agg a, int kind) {
        List<Object[]> rows = new ArrayList<>();
        long sum = 0;
        for (Map.Entry<Data.Channel, Stat> e : a.byChannel.entrySet()) {
            Stat st = e.getValue();
            long v = kind == 0 ? st.orders : kind == 1 ? st.customers.size() : st.unit();
            rows.add(new Object[]{e.getKey(), v});
            sum += v;
        }
        rows.sort((x, y) -> Long.compare((Long) y[1], (Long) x[1]));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object[] r : rows) {
            long v = (Long) r[1];
            out.add(Json.map("channel", ((Data.Channel) r[0]).name, "value", v, "channelRatio", sum == 0 ? 0f : (float) (v / (double) sum)));
        }
        return out;
    }

    private Map<String, Object> history(Agg a, String channelCode, String dateConcat, boolean lists) {
        Stat t = a.total;
        Map<String, Object> m = Json.map("orderNumSumHistory", t.orders, "salesTotalSumHistory", t.sales, "grossProfitSumHistory", t.profit,
                "customerNumSumHistory", (long) t.customers.size(), "memberNumSumHistory", (long) t.members.size(),
                "customerUnitHistory", t.unit(), "channelCode", channelCode, "dateConcat", dateConcat);
        m.put("orderList", lists ? channelList(a, 0) : null);
        m.put("customerList", lists ? channelList(a, 1) : null);
        m.put("unitList", lists ? channelList(a, 2) : null);
        return m;
    }

    private Object historyOrderData(Server.Call c) {
        LocalDate[] r = range(c.body);
        return history(aggregate(r[0], r[1], filter(c, "commodityClass", "commodityAttr")), Json.text(c.body, "channelCode"), r[0] + "~" + r[1], true);
    }

    /** The 6 days before today, one entry per day, and year-on-year / period-on-period ratios of their totals. */
    private Object nearly6Days(Server.Call c) {
        Filter f = filter(c.user, null, null, null);
        LocalDate end = today().minusDays(1), start = end.minusDays(5);
        Agg cur = aggregate(start, end, f);
        Stat yoy = aggregate(start.minusYears(1), end.minusYears(1), f).total, qoq = aggregate(start.minusDays(6), start.minusDays(1), f).total;
        Stat t = cur.total;
        Map<String, Object> ratio = Json.map("orderYoy", Json.pct(t.orders, yoy.orders), "orderQoq", Json.pct(t.orders, qoq.orders),
                "salesYoy", Json.pct(t.sales, yoy.sales), "salesQoq", Json.pct(t.sales, qoq.sales),
                "profitYoy", Json.pct(t.profit, yoy.profit), "profitQoq", Json.pct(t.profit, qoq.profit),
                "customerYoy", Json.pct(t.customers.size(), yoy.customers.size()), "customerQoq", Json.pct(t.customers.size(), qoq.customers.size()),
                "customerUnitYoy", Json.pct(t.unit(), yoy.unit()), "customerUnitQoq", Json.pct(t.unit(), qoq.unit()),
                "memberYoy", Json.pct(t.members.size(), yoy.members.size()), "memberQoq", Json.pct(t.members.size(), qoq.members.size()));
        List<Object> days = new ArrayList<>();
        for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
            Agg shown = new Agg();
            copy(cur.byDay.get(d), shown.total);
            days.add(history(shown, null, d.toString(), false));
        }
        return Json.map("ratio", ratio, "historySales", days);
    }

    private static void copy(Stat from, Stat to) {
        if (from == null) return;
        to.orders = from.orders;
        to.sales = from.sales;
        to.profit = from.profit;
        to.customers.addAll(from.customers);
        to.members.addAll(from.members);
    }

    /** The same figures for a current and a prior period, with (cur - prior) / prior (null when prior is 0). */
    private Object period(Server.Call c) {
        LocalDate cs = Json.needDate(c.body, "currentPeriodStart"), ce = Json.needDate(c.body, "currentPeriodEnd");
        LocalDate ps = Json.needDate(c.body, "priorPeriodStart"), pe = Json.needDate(c.body, "priorPeriodEnd");
        if (ce.isBefore(cs) || pe.isBefore(ps)) throw Json.fail("结束日期不能早于开始日期");
        Filter f = filter(c.user, Json.text(c.body, "terminalCodes"), null, null);
        Stat cur = aggregate(cs, ce, f).total, pri = aggregate(ps, pe, f).total;
        long cc = cur.customers.size(), pc = pri.customers.size(), cm = cur.members.size(), pm = pri.members.size();
        return Json.map("salesTotalSum", cur.sales, "priorSalesTotalSum", pri.sales, "salesPercent", Json.pct(cur.sales, pri.sales),
                "grossProfitSum", cur.profit, "priorGrossProfitSum", pri.profit, "profitPercent", Json.pct(cur.profit, pri.profit),
                "orderNumSum", cur.orders, "priorOrderNumSum", pri.orders, "orderPercent", Json.pct(cur.orders, pri.orders),
                "customerNumSum", cc, "priorCustomerNumSum", pc, "customerPercent", Json.pct(cc, pc),
                "memberNumSum", cm, "priorMemberNumSum", pm, "memberPercent", Json.pct(cm, pm),
                "customerUnit", cur.unit(), "priorCustomerUnit", pri.unit(), "customerUnitPercent", Json.pct(cur.unit(), pri.unit()));
    }

    private Object analysisSales(Server.Call c) {
        LocalDate[] r = range(c.body);
        Stat t = aggregate(r[0], r[1], filter(c.user, Json.text(c.body, "terminalCodes"), null, null)).total;
        return Json.map("evenOrderNum", t.even, "orderNum", t.orders,
                "evenOrderPercent", t.orders == 0 ? null : String.format("%.2f%%", 100.0 * t.even / t.orders),
                "goodsNum", t.goods, "customerNum", (long) t.customers.size(),
                "handlePercent", t.customers.isEmpty() ? null : String.format("%.2f", t.goods / (double) t.customers.size()));
    }

    // ------------------------------------------------------------------ goods and orders

    private Object nowCommodity(Server.Call c) {
        Filter f = filter(c.user, Json.text(c.body, "terminalCodes"), Json.text(c.body, "commodityClassCode"), Json.text(c.body, "commodityAttrCode"));
        String q = Json.text(c.body, "commodityCodeOrName");
        LocalDate today = today();
        Map<String, int[]> todayQty = new HashMap<>();
        Map<String, long[]> week = new HashMap<>();
        for (Data.Order o : s.data.orders(today.minusDays(7), today)) {
            if (!f.stores.contains(o.store.code)) continue;
            for (Data.Line l : o.lines) {
                String k = o.store.code + "|" + l.commodity.code;
                if (o.date.equals(today)) {
                    int[] n = todayQty.get(k);
                    if (n == null) todayQty.put(k, n = new int[1]);
                    n[0] += l.qty;
                } else {
                    long[] w = week.get(k);
                    if (w == null) week.put(k, w = new long[2]);
                    w[0] += l.amount;
                    w[1] += l.qty;
                }
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String code : f.stores) {
            Data.Node store = s.data.stores.get(code);
            for (Data.Commodity g : s.data.commodities.values()) {
                if (f.classes != null && !f.classes.contains(g.cls) || f.attrs != null && !f.attrs.contains(g.attr)) continue;
                if (q != null && !g.code.contains(q) && !g.name.toLowerCase().contains(q.toLowerCase())) continue;
                String k = code + "|" + g.code;
                int sold = todayQty.containsKey(k) ? todayQty.get(k)[0] : 0;
                int yesterday = s.data.stockLevel(store, g, today.minusDays(1));
                long[] w = week.get(k);
                rows.add(Json.map("name", g.name, "terminalName", store.name, "commoditySales", sold,
                        "commodityStockYesterday", yesterday, "commodityStockNow", Math.max(0, yesterday - sold),
                        "commodityAttrName", s.data.attrs.get(g.attr), "commodityPriceV1", g.v1, "commodityPriceV20", g.v20,
                        "commodityPrice", g.price, "commodityPriceMin", g.min, "commodityCostPrice", g.cost,
                        "averagePrice", w == null || w[1] == 0 ? null : Json.div(w[0], w[1]), "commoditySpikeRate", g.spike));
            }
        }
        return Json.pageSize(rows, Json.number(c.body, "page", 1), Json.number(c.body, "rows", 20));
    }

    private Object nowOrder(Server.Call c) {
        Filter f = filter(c.user, Json.text(c.body, "terminalCodes"), null, null);
        long type = Json.number(c.body, "type", 0);
        List<Data.Order> list = new ArrayList<>();
        for (Data.Order o : s.data.orders(today(), today())) {
            if (f.stores.contains(o.store.code) && (type == 0 || o.orderType == type)) list.add(o);
        }
        list.sort((a, b) -> b.time.compareTo(a.time));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Data.Order o : list) {
            long total = 0, profit = 0;
            List<Object> goods = new ArrayList<>();
            for (Data.Line l : o.lines) {
                total += l.amount;
                profit += l.profit;
                goods.add(Json.map("goodsName", l.commodity.name, "goodsNum", l.qty, "goodsGrossProfit", l.profit,
                        "attrName", s.data.attrs.get(l.commodity.attr)));
            }
            rows.add(Json.map("orderNo", o.orderNo, "terminalName", o.store.name, "channelName", o.channel.name, "totalMoney", total,
                    "grossProfit", profit, "dispatchingMoney", o.dispatching, "orderType", o.orderType, "goodsList", goods));
        }
        return Json.pageSize(rows, Json.number(c.body, "page", 1), Json.number(c.body, "rows", 20));
    }

    // ------------------------------------------------------------------ org trees

    private List<Data.Node> provinces() {
        List<Data.Node> out = new ArrayList<>();
        collect(s.data.root, "PROVINCIAL", out);
        return out;
    }

    private static void collect(Data.Node n, String type, List<Data.Node> out) {
        if (type.equals(n.unitType)) out.add(n);
        else for (Data.Node c : n.children) collect(c, type, out);
    }

    /** DepotEntity trees cut down to the nodes that hold a visible store; stores get an empty (non-null) child list. */
    private List<Map<String, Object>> tree(List<Data.Node> nodes, Set<String> visible) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Data.Node n : nodes) {
            Set<String> under = new HashSet<>();
            n.collectStores(under);
            under.retainAll(visible);
            if (under.isEmpty()) continue;
            out.add(Json.map("name", n.name, "code", n.code, "orders", n.order, "checked", false, "isExpand", false,
                    "unitType", n.unitType, "chindren", tree(n.children, visible)));
        }
        return out;
    }

    // ------------------------------------------------------------------ settlement

    private JsonObject settleCfg() {
        return s.data.seed.getAsJsonObject("settlement");
    }

    /** FinanceEntity: the row's own class figures plus both groups' figures (all six are read unchecked by the app). */
    private Map<String, Object> financeRow(String label, long sales, long profit, Agg a) {
        Stat alc = get(a.byGroup, "酒及其他"), smoke = get(a.byGroup, "烟");
        return Json.map("salesAlcohol", alc.sales, "grossProfitAlcohol", alc.profit, "profitPercentAlcohol", rate(alc.profit, alc.sales),
                "salesSmoke", smoke.sales, "grossProfitSmoke", smoke.profit, "profitPercentSmoke", rate(smoke.profit, smoke.sales),
                "sales", sales, "grossProfit", profit, "profitPercent", rate(profit, sales), "commodityClass", label);
    }

    private static float rate(long part, long whole) {
        return whole == 0 ? 0f : (float) (part / (double) whole);
    }

    private Map<String, Object> delivery(String channel, Stat st) {
        return Json.map("salesDelivery", st.sales, "deliveryCost", st.dispatching, "orderNumSum", st.orders, "channel", channel);
    }

    /** Overview of the last settled day (the day before yesterday, as the screen labels it) and its 6-day chart. */
    private Object settlementOverview(Server.Call c) {
        LocalDate day = today().minusDays(2);
        Filter all = filter(c.user, null, null, null);
        Filter deliveries = filter(c.user, null, null, null);
        deliveries.orderType = 2;
        Agg a = aggregate(day, day, all);
        Agg d = aggregate(day, day, deliveries);
        List<Object> chart = new ArrayList<>();
        for (LocalDate x = day.minusDays(5); !x.isAfter(day); x = x.plusDays(1)) {
            long alcProfit = 0, smokeSales = 0;
            Agg one = aggregate(x, x, all);
            if (one.byGroup.containsKey("酒及其他")) alcProfit = one.byGroup.get("酒及其他").profit;
            if (one.byGroup.containsKey("烟")) smokeSales = one.byGroup.get("烟").sales;
            chart.add(Json.map("historyDate", x.toString(), "grossProfitAlcohol", alcProfit, "salesSmoke", smokeSales));
        }
        return Json.map("dispatchList", delivery("合计", d.total), "clearingList", financeRow("合计", a.total.sales, a.total.profit, a),
                "clearing6DayList", chart);
    }

    /** FinanceDetailData over a range; for deliveryData only delivery orders (orderType 2) count. */
    private Object settlement(Server.Call c, boolean deliveryOnly) {
        LocalDate[] r = range(c.body);
        Filter f = filter(c.user, Json.text(c.body, "terminalCodes"), null, null);
        if (deliveryOnly) f.orderType = 2;
        Agg a = aggregate(r[0], r[1], f);
        List<Object> dispatch = new ArrayList<>();
        for (Map.Entry<Data.Channel, Stat> e : a.byChannel.entrySet()) {
            if (e.getValue().deliveryOrders > 0) dispatch.add(delivery(e.getKey().name, e.getValue()));
        }
        Stat alc = get(a.byGroup, "酒及其他"), smoke = get(a.byGroup, "烟");
        List<Object> clearing = new ArrayList<>();
        clearing.add(financeRow("酒及其他", alc.sales, alc.profit, a));
        clearing.add(financeRow("烟", smoke.sales, smoke.profit, a));
        JsonObject cfg = settleCfg();
        long recharge = a.total.sales * cfg.get("rechargePermille").getAsLong() / 1000;
        long marketing = a.total.sales * cfg.get("marketingPermille").getAsLong() / 1000;
        long subsidy = a.total.deliveryOrders * cfg.get("subsidyPerDeliveryOrder").getAsLong();
        return Json.map("dispatchList", dispatch, "clearingList", clearing, "salesSum", a.total.sales, "deliveryCostSum", a.total.dispatching,
                "grossProfitSum", a.total.profit, "recharge", recharge, "marketingCosts", marketing,
                "summation", a.total.profit + recharge - marketing + subsidy, "subsidy", subsidy);
    }
}
