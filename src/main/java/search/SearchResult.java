/*
 * Holds one search hit in one of two shapes: the six-argument constructor fills only the news
 * fields and the three-argument one only id, symbol and name, so the other group stays null.
 */
package search;

/** One search hit: a news story, or a company / commodity (id, symbol or quotation, name). */
public class SearchResult {

    /**
     * od and story have no getter and symbol has none either, so callers read these as public
     * fields.
     */
    public String newsId, story, title, od, date, imageUrl;
    public String id, symbol, name;

    public SearchResult(String newsId, String story, String title, String od, String date, String imageUrl) {
        this.newsId = newsId;
        this.story = story;
        this.title = title;
        this.od = od;
        this.date = date;
        this.imageUrl = imageUrl;
    }

    public SearchResult(String id, String symbol, String name) {
        this.id = id;
        this.symbol = symbol;
        this.name = name;
    }

    public String getNewsId() { return newsId; }
    public String getTitle() { return title; }
    public String getDate() { return date; }
    public String getImageUrl() { return imageUrl; }
    public String getId() { return id; }
    public String getName() { return name; }
}
