/*
 * A code and a name, built by CommodityListFragment from the server's code and name keys.
 */
package app.model;

public class Market {

    public String code, name;

    public Market(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getName() { return name; }
    public String getCode() { return code; }
}
