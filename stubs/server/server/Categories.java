package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import utils.AppUtils;

/** The server replacement's calls of the e-paper, the categories and the search. */
class Categories {

    static void register() {
        Server.routes.put("e/", Categories::epaper);
        Server.routes.put("map.php", Categories::pageMap);
        Server.routes.put("page.php", Categories::pageItem);
        Server.routes.put("api/categories", Categories::subCategories);
        Server.routes.put("api/category_news", Categories::categoryNews);
        Server.routes.put("api/search", Categories::search);
    }

    /** The sub-categories of the category parent_id. */
    static JSONObject subCategories(Server.Request request) throws Exception {
        JSONArray found = new JSONArray();
        for (JSONObject sub : list(Server.data.getJSONObject("categories").getJSONArray("subCategories"))) {
            if (sub.getString("parentId").equals(request.get("parent_id"))) {
                found.put(new JSONObject().put("catId", sub.getString("catId")).put("catName", sub.getString("catName")));
            }
        }
        return Server.ok().put("data", found);
    }

    /** The news of a category (its posts), or of a sub-category (the posts of its parent that carry its tag). */
    static JSONObject categoryNews(Server.Request request) throws Exception {
        String category = request.get("cid"), tag = null;
        for (JSONObject sub : list(Server.data.getJSONObject("categories").getJSONArray("subCategories"))) {
            if (sub.getString("catId").equals(category)) {
                category = sub.getString("parentId");
                tag = sub.getString("tag");
            }
        }
        JSONArray found = new JSONArray();
        for (JSONObject post : News.posts()) {
            if (post.getString("categoryId").equals(category) && (tag == null || tags(post).contains("|" + tag + "|"))) {
                found.put(News.item(post, "postAuthor"));
            }
        }
        return new JSONObject().put("data", found);
    }

    /** News whose title, text or tags hold the query; stocks whose code or name do; Lahore mandi commodities by name. */
    static JSONObject search(Server.Request request) throws Exception {
        String query = request.get("q").trim().toLowerCase();
        JSONArray found = new JSONArray();
        if (request.get("type").equals("news")) {
            for (JSONObject post : News.posts()) {
                if ((post.getString("postTitle") + " " + post.getString("postDescription") + " " + tags(post)).toLowerCase().contains(query)) {
                    JSONObject item = News.item(post, "postAuthor");
                    found.put(new JSONObject().put("id", item.getString("postID")).put("story", item.getString("postDescription"))
                            .put("title", item.getString("postTitle")).put("created", item.getString("postDate"))
                            .put("image", item.getString("image")));
                }
            }
        } else if (request.get("type").equals("stocks")) {
            for (JSONObject company : list(Server.data.getJSONArray("companies"))) {
                if ((company.getString("ksecode") + " " + company.getString("smallname")).toLowerCase().contains(query)) {
                    found.put(new JSONObject().put("code", company.getString("ksecode"))
                            .put("symbole", company.getString("ksecode")).put("fullname", company.getString("smallname")));
                }
            }
        } else if (request.get("type").equals("commodity")) {
            for (JSONObject commodity : list(Server.data.getJSONObject("commodities").getJSONArray("mandi"))) {
                if (commodity.getString("name").toLowerCase().contains(query)) {
                    JSONArray rates = commodity.getJSONArray("rates");
                    found.put(new JSONObject().put("id", commodity.getString("id")).put("name", commodity.getString("name"))
                            .put("quotation", rates.getJSONObject(rates.length() - 1).getString("high")));
                }
            }
        } else {
            return Server.error("Unknown search type " + request.get("type"));
        }
        return Server.ok().put("data", found);
    }

    private static String tags(JSONObject post) throws Exception {
        StringBuilder names = new StringBuilder("|");
        for (JSONObject tag : list(post.getJSONArray("tags"))) {
            names.append(tag.getString("tagName")).append('|');
        }
        return names.toString();
    }

    private static List<JSONObject> list(JSONArray array) throws Exception {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    /** The pages of the day in the path (e/yyyy-MM-dd): none before the first issue or after today. */
    static JSONObject epaper(Server.Request request) throws Exception {
        JSONObject epaper = Server.data.getJSONObject("epaper");
        String date = request.path.substring(2);
        LocalDate day = LocalDate.parse(date);
        if (day.isBefore(LocalDate.parse(epaper.getString("firstIssue"))) || day.isAfter(LocalDate.now())) {
            return Server.error("No edition on " + date);
        }
        JSONArray pages = new JSONArray();
        for (JSONObject page : list(epaper.getJSONArray("pages"))) {
            pages.put(new JSONObject().put("id", page.getString("id")).put("title", page.getString("title"))
                    .put("image", AppUtils.baseUrl + "epaper/" + date + "/" + page.getString("id") + ".jpg"));
        }
        return Server.ok().put("date", date).put("edition", epaper.getString("edition")).put("pages", pages);
    }

    /** A page as an image map whose areas call the app's Android.performClick(type, id). */
    static String pageMap(Server.Request request) throws Exception {
        JSONObject page = page(request.get("pid"));
        if (page == null || !request.get("eid").equals(Server.data.getJSONObject("epaper").getString("edition"))) {
            return "<html><body>No such page</body></html>";
        }
        StringBuilder html = new StringBuilder("<html><body><img src=\"" + AppUtils.baseUrl + "epaper/" + request.get("dt")
                + "/" + page.getString("id") + ".jpg\" usemap=\"#page\"><map name=\"page\">");
        for (JSONObject item : list(page.getJSONArray("items"))) {
            html.append("<area shape=\"rect\" coords=\"").append(item.getString("area"))
                    .append("\" onclick=\"Android.performClick('").append(item.getString("type")).append("','")
                    .append(item.getString("id")).append("')\">");
        }
        return html.append("</map></body></html>").toString();
    }

    /** The item tapped on a page: a news story or an advertisement. */
    static String pageItem(Server.Request request) throws Exception {
        if (request.get("type").equals("ad")) {
            String ad = Server.data.getJSONObject("epaper").getJSONObject("ads").optString(request.get("id"), null);
            return ad == null ? "<html><body>Not found</body></html>" : "<html><body><p>" + ad + "</p></body></html>";
        }
        JSONObject post = News.find(request.get("id"));
        return post == null ? "<html><body>Not found</body></html>"
                : "<html><body><h1>" + post.getString("postTitle") + "</h1>" + post.getString("postDescription") + "</body></html>";
    }

    private static JSONObject page(String id) throws Exception {
        for (JSONObject page : list(Server.data.getJSONObject("epaper").getJSONArray("pages"))) {
            if (page.getString("id").equals(id)) {
                return page;
            }
        }
        return null;
    }
}
