package app.adapters;

public class NewsItem{

    public String id;
    public String title;
    public String source;
    public String summary;
    public String date;
    public String imageUrl;
    public String extra;

    public NewsItem() { };

    public NewsItem(String id, String title, String source, String summary, String date, String imageUrl, String extra) {
        this.id = id;
        this.title = title;
        this.source = source;
        this.summary = summary;
        this.date = date;
        this.imageUrl = imageUrl;
        this.extra = extra;
    }

    public String getId() {
        return id;
    }

    public void setId(String Id){
        this.id=Id;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String t){
        this.title=t;
    }

    public String getSource() {
        return source;
    }
    public void setSource(String s){
        this.source=s;
    }


    public String getSummary() { return summary; }
    public void setSummary(String d){
        this.summary=d;
    }
    public String getDate() { return date; }
    public void setDate(String date){
        this.date=date;
    }

    public String getImageUrl(){
        return imageUrl;
    }
    public  void setImageUrl(String i){this.imageUrl=i;}

    public String getExtra(){
        return extra;
    }
    public void setExtra(String e){this.extra=e;}


}
