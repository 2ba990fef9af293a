package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** The server replacement's commodities and currency calls: Karachi bullion, Lahore Akbari Mandi, PMEX,
 *  the foreign exchange rates of a day and the converter (by the selling TT rates in effect today). */
class Commodities {

    /** How many of the latest rates a history call answers when no from/to range is given. */
    static final int RECENT = 5;
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("y-M-d");
    static final DateTimeFormatter LABEL = DateTimeFormatter.ofPattern("dd MMM", Locale.US);

    static void register() {
        Server.routes.put("api/karachi_bullion", Commodities::bullion);
        Server.routes.put("api/lahore_mandi", Commodities::mandi);
        Server.routes.put("api/lahore_commodity", Commodities::mandiRates);
        Server.routes.put("api/pmex", Commodities::pmex);
        Server.routes.put("api/pmex_rates", Commodities::pmexRates);
        Server.routes.put("api/rates", Commodities::exchangeRates);
        Server.routes.put("api/convert", Commodities::convert);
    }

    /** A metal's rates (id "1" gold, "2" silver) in the request's from/to range, or its latest ones. */
    static JSONObject bullion(Server.Request request) throws Exception {
        JSONObject metal = find("bullion", "id", request.get("id"));
        if (metal == null) {
            return Server.error("Unknown metal");
        }
        List<JSONObject> rates = history(metal, request);
        if (rates == null) {
            return Server.error("Invalid date");
        }
        JSONArray data = new JSONArray();
        for (JSONObject rate : rates) {
            data.put(new JSONObject().put("rate", rate.getString("rate")).put("date", rate.getString("date"))
                    .put("dtt", LABEL.format(LocalDate.parse(rate.getString("date"))))
                    .put("instrument", metal.getString("instrument")));
        }
        return Server.ok().put("data", data);
    }

    /** Every mandi commodity with its latest high and low. */
    static JSONObject mandi(Server.Request request) throws Exception {
        JSONArray commodities = data().getJSONArray("mandi");
        JSONArray data = new JSONArray();
        for (int i = 0; i < commodities.length(); i++) {
            JSONObject commodity = commodities.getJSONObject(i);
            List<JSONObject> rates = sorted(commodity.getJSONArray("rates"));
            JSONObject latest = rates.get(rates.size() - 1);
            data.put(new JSONObject().put("id", commodity.getString("id")).put("name", commodity.getString("name"))
                    .put("high", latest.getString("high")).put("low", latest.getString("low")).put("date", latest.getString("date")));
        }
        return Server.ok().put("data", data);
    }

    /** A mandi commodity's dated highs and lows in the from/to range, or its latest ones. */
    static JSONObject mandiRates(Server.Request request) throws Exception {
        JSONObject commodity = find("mandi", "id", request.get("id"));
        if (commodity == null) {
            return Server.error("Unknown commodity");
        }
        List<JSONObject> rates = history(commodity, request);
        if (rates == null) {
            return Server.error("Invalid date");
        }
        JSONArray data = new JSONArray();
        for (JSONObject rate : rates) {
            data.put(new JSONObject().put("com_name", commodity.getString("name")).put("high", rate.getString("high"))
                    .put("low", rate.getString("low")).put("date", rate.getString("date")));
        }
        return Server.ok().put("data", data);
    }

    /** The PMEX commodities, by code and name. */
    static JSONObject pmex(Server.Request request) throws Exception {
        JSONArray commodities = data().getJSONArray("pmex");
        JSONArray data = new JSONArray();
        for (int i = 0; i < commodities.length(); i++) {
            JSONObject commodity = commodities.getJSONObject(i);
            data.put(new JSONObject().put("code", commodity.getString("code")).put("name", commodity.getString("name")));
        }
        return Server.ok().put("data", data);
    }

    /** A PMEX commodity's dated quotation, open and close, newest first. */
    static JSONObject pmexRates(Server.Request request) throws Exception {
        JSONObject commodity = find("pmex", "code", request.get("code"));
        if (commodity == null) {
            return Server.error("Unknown commodity");
        }
        List<JSONObject> rates = sorted(commodity.getJSONArray("rates"));
        JSONArray data = new JSONArray();
        for (int i = rates.size() - 1; i >= 0; i--) {
            data.put(new JSONObject(rates.get(i).toString()));
        }
        return Server.ok().put("data", data);
    }

    /** The exchange rates in effect on the request's date: none on a holiday or before the first table. */
    static JSONObject exchangeRates(Server.Request request) throws Exception {
        LocalDate day;
        try {
            day = LocalDate.parse(request.get("date"));
        } catch (DateTimeParseException e) {
            return Server.error("Invalid date");
        }
        JSONArray data = new JSONArray();
        JSONObject table = holiday(day) ? null : table(day);
        JSONArray currencies = data().getJSONArray("currencies");
        for (int i = 0; table != null && i < currencies.length(); i++) {
            JSONObject currency = currencies.getJSONObject(i);
            JSONArray rate = table.getJSONObject("rates").optJSONArray(currency.getString("currCode"));
            if (rate != null) {
                data.put(new JSONObject(currency.toString()).put("sellingTTod", rate.getString(0))
                        .put("buyingTTclear", rate.getString(1)).put("buyingOdTChq", rate.getString(2)));
            }
        }
        return Server.ok().put("data", data);
    }

    /** value of c1 in c2, by today's selling TT rates (rupees for one unit; PKR is 1). */
    static JSONObject convert(Server.Request request) throws Exception {
        BigDecimal value;
        try {
            value = new BigDecimal(request.get("value"));
        } catch (NumberFormatException e) {
            return Server.error("Invalid amount");
        }
        JSONObject table = table(LocalDate.now());
        BigDecimal from = rupees(table, request.get("c1"));
        BigDecimal to = rupees(table, request.get("c2"));
        if (from == null || to == null) {
            return Server.error("No rate for " + (from == null ? request.get("c1") : request.get("c2")));
        }
        return Server.ok().put("rate", from.divide(to, 4, RoundingMode.HALF_UP).toPlainString())
                .put("result", value.multiply(from).divide(to, 2, RoundingMode.HALF_UP).toPlainString());
    }

    private static BigDecimal rupees(JSONObject table, String code) throws Exception {
        if (code.equals("PKR")) {
            return BigDecimal.ONE;
        }
        JSONArray rate = table == null ? null : table.getJSONObject("rates").optJSONArray(code);
        return rate == null ? null : new BigDecimal(rate.getString(0));
    }

    private static boolean holiday(LocalDate day) throws Exception {
        JSONArray holidays = data().getJSONArray("holidays");
        for (int i = 0; i < holidays.length(); i++) {
            if (holidays.getString(i).equals(day.toString())) {
                return true;
            }
        }
        return false;
    }

    /** The latest rates table in effect on the day, or null before the first one. */
    private static JSONObject table(LocalDate day) throws Exception {
        JSONArray tables = data().getJSONArray("tables");
        JSONObject found = null;
        for (int i = 0; i < tables.length(); i++) {
            JSONObject table = tables.getJSONObject(i);
            if (!LocalDate.parse(table.getString("from")).isAfter(day)
                    && (found == null || table.getString("from").compareTo(found.getString("from")) > 0)) {
                found = table;
            }
        }
        return found;
    }

    /** The item's rates, oldest first, between the request's from and to ("yyyy-M-d"), or its latest RECENT;
     *  null when a date is not one. */
    private static List<JSONObject> history(JSONObject item, Server.Request request) throws Exception {
        List<JSONObject> rates = sorted(item.getJSONArray("rates"));
        if (request.get("from").isEmpty() || request.get("to").isEmpty()) {
            return rates.subList(Math.max(0, rates.size() - RECENT), rates.size());
        }
        LocalDate from, to;
        try {
            from = LocalDate.parse(request.get("from"), DAY);
            to = LocalDate.parse(request.get("to"), DAY);
        } catch (DateTimeParseException e) {
            return null;
        }
        List<JSONObject> inRange = new ArrayList<>();
        for (JSONObject rate : rates) {
            LocalDate day = LocalDate.parse(rate.getString("date"));
            if (!day.isBefore(from) && !day.isAfter(to)) {
                inRange.add(rate);
            }
        }
        return inRange;
    }

    private static List<JSONObject> sorted(JSONArray rates) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < rates.length(); i++) {
            list.add(rates.getJSONObject(i));
        }
        list.sort(Comparator.comparing(rate -> rate.optString("date")));
        return list;
    }

    private static JSONObject find(String list, String key, String value) throws Exception {
        JSONArray items = data().getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString(key).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject data() throws Exception {
        return Server.data.getJSONObject("commodities");
    }
}
