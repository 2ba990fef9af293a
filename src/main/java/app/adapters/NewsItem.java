/*
 * Holds one news entry. It is filled either through the seven-argument constructor or field by
 * field through the setters, and the adapters read it through the getters.
 */
package app.adapters;

public class NewsItem{

    public String id;
    public String title;
    public String description;
    public String author;
    public String date;
    /**
     * The adapters call equals on this value and treat an empty string as no image, clearing the
     * view, so it should be non-null when an item is displayed.
     */
    public String imageUrl;
    public String guid;

    /**
     * Leaves every field null until it is set.
     */
    public NewsItem() { };

    public NewsItem(String id, String title, String description, String author, String date, String imageUrl, String guid) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.author = author;
        this.date = date;
        this.imageUrl = imageUrl;
        this.guid = guid;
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

    public String getDescription() {
        return description;
    }
    public void setDescription(String d){
        this.description=d;
    }


    public String getAuthor() { return author; }
    public void setAuthor(String a){
        this.author=a;
    }
    public String getDate() { return date; }
    public void setDate(String date){
        this.date=date;
    }

    public String getImageUrl(){
        return imageUrl;
    }
    public  void setImageUrl(String i){this.imageUrl=i;}

    public String getGuid(){
        return guid;
    }
    public void setGuid(String g){this.guid=g;}


}
