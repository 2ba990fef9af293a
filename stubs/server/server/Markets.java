package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The server replacement's markets calls: the stock lists, the indices (intraday points newest first, daily
 * history), their companies, the odd lots, the future contracts and the OHLC data of chart analysis.
 */
class Markets {

    static void register() {
        Server.routes.put("api/stocks", Markets::stocks);
        Server.routes.put("api/indices", request -> indices("indices"));
        Server.routes.put("api/psx_indices", request -> indices("psx_indices"));
        Server.routes.put("api/index_intraday", Markets::indexIntraday);
        Server.routes.put("api/index_companies", Markets::indexCompanies);
        Server.routes.put("api/top_odd_lot", request -> byVolume("odd_lots"));
        Server.routes.put("api/top_contracts", request -> byVolume("future_contracts"));
        Server.routes.put("api/chart_data", Markets::chartData);
    }

    /** Top active (by volume), top gainers and top decliners (by percent change), five each. */
    static JSONObject stocks(Server.Request request) throws Exception {
        List<JSONObject> all = new ArrayList<>();
        JSONArray companies = Server.data.getJSONArray("companies");
        for (int i = 0; i < companies.length(); i++) {
            all.add(Company.stock(companies.getJSONObject(i)));
        }
        Comparator<JSONObject> change = Comparator.comparingDouble(s -> s.optDouble("per_change"));
        JSONObject data = new JSONObject()
                .put("top_active", top(all, Comparator.comparingLong((JSONObject s) -> s.optLong("total_traded_volume")).reversed(), 0))
                .put("top_gainer", top(all, change.reversed(), 1))
                .put("top_decliner", top(all, change, -1));
        return Server.ok().put("data", data);
    }

    private static JSONArray top(List<JSONObject> stocks, Comparator<JSONObject> order, int sign) {
        JSONArray top = new JSONArray();
        stocks.stream().filter(s -> sign == 0 || Math.signum(s.optDouble("per_change")) == sign)
                .sorted(order).limit(5).forEach(top::put);
        return top;
    }

    /** An index list: open, high and low of the day's points, the current value and its change on the last close. */
    static JSONObject indices(String list) throws Exception {
        JSONArray indices = Server.data.getJSONObject("markets").getJSONArray(list);
        JSONArray data = new JSONArray();
        for (int i = 0; i < indices.length(); i++) {
            JSONObject index = indices.getJSONObject(i);
            JSONArray points = index.getJSONArray("intraday");
            double current = points.getJSONObject(0).getDouble("value"), high = current, low = current;
            long volume = 0;
            for (int p = 0; p < points.length(); p++) {
                high = Math.max(high, points.getJSONObject(p).getDouble("value"));
                low = Math.min(low, points.getJSONObject(p).getDouble("value"));
                volume += points.getJSONObject(p).getLong("volume");
            }
            JSONArray history = index.getJSONArray("history");
            double close = history.getJSONObject(history.length() - 1).getDouble("close");
            data.put(new JSONObject().put("rowid", index.getString("rowid")).put("index", index.getString("index"))
                    .put("type", index.getString("type")).put("open", points.getJSONObject(points.length() - 1).getString("value"))
                    .put("high", Company.money(high)).put("low", Company.money(low)).put("current", Company.money(current))
                    .put("change", Company.money(current - close)).put("volume", String.valueOf(volume)));
        }
        return Server.ok().put("data", data);
    }

    /** An index's intraday points, newest first: by its row id (sector) when sent, else by its name (ksecode). */
    static JSONObject indexIntraday(Server.Request request) throws Exception {
        JSONObject index = request.get("sector").isEmpty() ? index("index", request.get("ksecode")) : index("rowid", request.get("sector"));
        if (index == null) {
            return Server.error("Index not found");
        }
        JSONArray prices = new JSONArray(), times = new JSONArray();
        JSONArray points = index.getJSONArray("intraday");
        for (int i = 0; i < points.length(); i++) {
            prices.put(points.getJSONObject(i).getString("value"));
            times.put(points.getJSONObject(i).getString("time"));
        }
        return Server.ok().put("data", new JSONObject().put("last_trade_price", prices).put("last_trade_time", times));
    }

    static JSONObject indexCompanies(Server.Request request) throws Exception {
        JSONObject index = index("index", request.get("index"));
        if (index == null) {
            return Server.error("Index not found");
        }
        JSONArray data = new JSONArray();
        JSONArray members = index.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject company = Company.find(members.getString(i));
            if (company != null) {
                data.put(Company.stock(company));
            }
        }
        return Server.ok().put("data", data);
    }

    /** The odd-lot trades or the future contracts of the day, by traded volume. */
    static JSONObject byVolume(String list) throws Exception {
        JSONArray records = Server.data.getJSONObject("markets").getJSONArray(list);
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            JSONObject company = Company.find(record.getString("ksecode"));
            String month = record.optString("mon");
            double close = month.isEmpty() ? Company.lastClose(company) : record.getDouble("ldcp");
            rows.add(Company.live(record.getJSONArray("quotes"), 0, close).put("ksecode", record.getString("ksecode")).put("mon", month)
                    .put("smallname", month.isEmpty() ? company.getString("smallname") : record.getString("ksecode") + "-" + month));
        }
        rows.sort(Comparator.comparingLong((JSONObject s) -> s.optLong("total_traded_volume")).reversed());
        return Server.ok().put("data", new JSONArray(rows));
    }

    /**
     * Daily open, high, low, close, volume and time stamps (ms) between FromDate_input and ToDate_input ("yyyy-M-d",
     * either may be empty: no bound) of a company (ksecode), an index (type "index", ksecode = its name) or a sector
     * (type "sector", sector = its row id).
     */
    static JSONObject chartData(Server.Request request) throws Exception {
        String type = request.get("type");
        JSONObject series = type.equalsIgnoreCase("sector") ? index("rowid", request.get("sector"))
                : type.equalsIgnoreCase("index") ? index("index", request.get("ksecode")) : Company.find(request.get("ksecode"));
        if (series == null) {
            return Server.error("No chart for " + request.get("ksecode"));
        }
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-M-d");
        LocalDate from = request.get("FromDate_input").isEmpty() ? LocalDate.MIN : LocalDate.parse(request.get("FromDate_input"), format);
        LocalDate to = request.get("ToDate_input").isEmpty() ? LocalDate.MAX : LocalDate.parse(request.get("ToDate_input"), format);
        String[] keys = {"open", "high", "low", "close", "volume"};
        JSONObject data = new JSONObject().put("timeStamps", new JSONArray());
        for (String key : keys) {
            data.put(key.substring(0, key.equals("volume") ? 3 : key.length()) + "Data", new JSONArray());
        }
        JSONArray history = series.getJSONArray("history");
        for (int i = 0; i < history.length(); i++) {
            JSONObject day = history.getJSONObject(i);
            LocalDate date = LocalDate.parse(day.getString("date"));
            if (date.isBefore(from) || date.isAfter(to)) {
                continue;
            }
            for (String key : keys) {
                data.getJSONArray(key.substring(0, key.equals("volume") ? 3 : key.length()) + "Data").put(day.getString(key));
            }
            data.getJSONArray("timeStamps").put(date.atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli());
        }
        if (data.getJSONArray("timeStamps").length() == 0) {
            return Server.error("No prices in this range");
        }
        return Server.ok().put("data", data);
    }

    /** The index (or sector) of either list whose field has the value. */
    static JSONObject index(String field, String value) throws Exception {
        for (String list : new String[]{"indices", "psx_indices"}) {
            JSONArray indices = Server.data.getJSONObject("markets").getJSONArray(list);
            for (int i = 0; i < indices.length(); i++) {
                if (indices.getJSONObject(i).getString(field).equalsIgnoreCase(value)) {
                    return indices.getJSONObject(i);
                }
            }
        }
        return null;
    }
}
