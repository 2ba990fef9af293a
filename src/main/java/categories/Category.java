/*
 * An id and a name, both strings, readable by getter or as public fields.
 */
package categories;

public class Category {

    public String id, name;

    public Category(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() { return id; }
    public String getName() { return name; }
}
