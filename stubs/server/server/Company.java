package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The server replacement's company calls, and the company model the markets lists share: a company's intraday
 * quotes (newest first) give its live trade figures, its daily history the previous close and the charts.
 */
class Company {

    static void register() {
        Server.routes.put("api/quotes", Company::quotes);
        Server.routes.put("api/company_info", Company::info);
        Server.routes.put("api/price_values", Company::priceValues);
        Server.routes.put("api/dividends", Company::dividends);
        Server.routes.put("api/price_history", Company::priceHistory);
    }

    /** The profile's header and the company's live trade figures. */
    static JSONObject info(Server.Request request) throws Exception {
        JSONObject company = find(request.get("ksecode"));
        if (company == null) {
            return Server.error("Company not found");
        }
        JSONObject info = new JSONObject();
        for (String key : new String[]{"smallname", "ksecode", "brcode", "paidupcapital", "paidupvalue", "website", "email",
                "phone", "representative_name", "representative_designation"}) {
            info.put(key, company.get(key));
        }
        JSONArray trade = new JSONArray().put(bidAsk(live(company.getJSONArray("quotes"), 0, lastClose(company)), company));
        return Server.ok().put("data", new JSONObject().put("info", info).put("live_trade", trade));
    }

    /** The price chart: the daily closes (volume) by date (value), oldest first. */
    static JSONObject priceValues(Server.Request request) throws Exception {
        JSONObject company = find(request.get("ksecode"));
        if (company == null) {
            return Server.error("Company not found");
        }
        JSONArray dates = new JSONArray(), closes = new JSONArray();
        JSONArray history = company.getJSONArray("history");
        for (int i = 0; i < history.length(); i++) {
            dates.put(history.getJSONObject(i).getString("date"));
            closes.put(history.getJSONObject(i).getString("close"));
        }
        return Server.ok().put("data", new JSONObject().put("value", dates).put("volume", closes));
    }

    /** Cash dividend (XD), bonus shares (XB) and right shares (XR) by date, for the company's BR code. */
    static JSONObject dividends(Server.Request request) throws Exception {
        JSONArray companies = Server.data.getJSONArray("companies");
        for (int i = 0; i < companies.length(); i++) {
            JSONObject company = companies.getJSONObject(i);
            if (!company.getString("brcode").equals(request.get("brcode"))) {
                continue;
            }
            JSONArray payouts = company.getJSONArray("dividends");
            JSONArray dates = new JSONArray(), values = new JSONArray();
            for (int p = 0; p < payouts.length(); p++) {
                JSONObject payout = payouts.getJSONObject(p);
                dates.put(payout.getString("date"));
                values.put(new JSONObject().put("XB", payout.getString("XB")).put("XD", payout.getString("XD")).put("XR", payout.getString("XR")));
            }
            JSONObject data = new JSONObject();
            return Server.ok().put("data", dates.length() == 0 ? data : data.put("dates", dates).put("values", values));
        }
        return Server.error("Company not found");
    }

    /** The company's daily prices, newest first, each with the close of the day before (LDCP). */
    static JSONObject priceHistory(Server.Request request) throws Exception {
        JSONObject company = find(request.get("ksecode"));
        if (company == null) {
            return Server.error("Company not found");
        }
        JSONArray history = company.getJSONArray("history");
        JSONArray data = new JSONArray();
        for (int i = history.length() - 1; i > 0; i--) {
            JSONObject day = history.getJSONObject(i);
            double average = (day.getDouble("high") + day.getDouble("low") + day.getDouble("close")) / 3;
            data.put(new JSONObject().put("date", day.getString("date")).put("ldcp", history.getJSONObject(i - 1).getString("close"))
                    .put("open", day.getString("open")).put("high", day.getString("high")).put("low", day.getString("low"))
                    .put("close", day.getString("close")).put("average", money(average)).put("turnover", day.getString("volume")));
        }
        return Server.ok().put("data", data);
    }

    /** The company's intraday quotes, newest first, each with the day's figures up to that trade. */
    static JSONObject quotes(Server.Request request) throws Exception {
        JSONObject company = find(request.get("ksecode"));
        if (company == null) {
            return Server.error("Company not found");
        }
        JSONArray quotes = company.getJSONArray("quotes");
        JSONArray data = new JSONArray();
        for (int i = 0; i < quotes.length(); i++) {
            JSONObject quote = live(quotes, i, lastClose(company));
            double previous = i + 1 < quotes.length() ? quotes.getJSONObject(i + 1).getDouble("price") : lastClose(company);
            double price = quotes.getJSONObject(i).getDouble("price");
            data.put(bidAsk(quote, company)
                    .put("last_trade_time", quotes.getJSONObject(i).getString("time"))
                    .put("symbol_direction", price > previous ? "UP" : price < previous ? "DOWN" : "")
                    .put("symbol_flag", "N").put("market_code", "REG").put("symbol_state", "OPEN")
                    .put("ksecode", company.getString("ksecode")).put("brcode", company.getString("brcode"))
                    .put("rowid", String.valueOf(i + 1)));
        }
        return Server.ok().put("data", data);
    }

    static JSONObject find(String ksecode) throws Exception {
        JSONArray companies = Server.data.getJSONArray("companies");
        for (int i = 0; i < companies.length(); i++) {
            if (companies.getJSONObject(i).getString("ksecode").equalsIgnoreCase(ksecode)) {
                return companies.getJSONObject(i);
            }
        }
        return null;
    }

    /** A company's row in the markets lists: name, code and its live figures. */
    static JSONObject stock(JSONObject company) throws Exception {
        return live(company.getJSONArray("quotes"), 0, lastClose(company))
                .put("smallname", company.getString("smallname")).put("ksecode", company.getString("ksecode"));
    }

    static double lastClose(JSONObject company) throws Exception {
        JSONArray history = company.getJSONArray("history");
        return history.getJSONObject(history.length() - 1).getDouble("close");
    }

    static JSONObject bidAsk(JSONObject figures, JSONObject company) throws Exception {
        for (String key : new String[]{"bid_price", "ask_price", "bid_volume", "ask_volume"}) {
            figures.put(key, company.getString(key));
        }
        return figures;
    }

    /** The day's figures from the trades quotes[from..] (newest first) against the previous close; no trade: the close. */
    static JSONObject live(JSONArray quotes, int from, double close) throws Exception {
        double high = close, low = close, turnover = 0, price = close, open = close;
        long volume = 0, trades = 0, lastVolume = 0;
        for (int i = quotes.length() - 1; i >= from; i--) {
            JSONObject quote = quotes.getJSONObject(i);
            price = quote.getDouble("price");
            open = i == quotes.length() - 1 ? price : open;
            high = i == quotes.length() - 1 ? price : Math.max(high, price);
            low = i == quotes.length() - 1 ? price : Math.min(low, price);
            lastVolume = quote.getLong("volume");
            volume += lastVolume;
            trades += quote.getLong("trades");
            turnover += price * lastVolume;
        }
        double change = Math.abs(price - close) < 0.005 ? 0 : price - close;
        return new JSONObject()
                .put("last_day_close_price", money(close)).put("day_open_price", money(open))
                .put("high_price", money(high)).put("low_price", money(low)).put("last_trade_price", money(price))
                .put("average_price", money(volume == 0 ? close : turnover / volume))
                .put("net_change", money(change)).put("per_change", money(change * 100 / close))
                .put("last_trade_volume", String.valueOf(lastVolume)).put("total_traded_volume", String.valueOf(volume))
                .put("total_trades", String.valueOf(trades));
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
