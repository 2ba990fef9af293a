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
