package adapterEpaperPages;

import java.util.List;

/** The e-paper of one day, read with Gson: {"date": .., "edition": .., "pages": [{"id", "title", "image"}, ..]}. */
public class EpaperPagesModel {

    public String date, edition;
    public List<Page> pages;

    public String getDate() { return date; }
    public String getEdition() { return edition; }
    public List<Page> getPages() { return pages; }

    public static class Page {

        public String id, title, image;

        public String getId() { return id; }
        public String getTitle() { return title; }
        public String getImage() { return image; }
    }
}
