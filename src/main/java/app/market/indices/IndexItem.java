package app.market.indices;

/** An index (IndicesFragment). IndexAdapter calls the getters by their recovered names a()..i(), in field order. */
public class IndexItem {

    public String open, index, change, volume, current, high, low, type, rowId;

    public IndexItem(String open, String index, String change, String volume, String current, String high, String low,
            String type, String rowId) {
        this.open = open;
        this.index = index;
        this.change = change;
        this.volume = volume;
        this.current = current;
        this.high = high;
        this.low = low;
        this.type = type;
        this.rowId = rowId;
    }

    public String a() { return open; }
    public String b() { return index; }
    public String c() { return change; }
    public String d() { return volume; }
    public String e() { return current; }
    public String f() { return high; }
    public String g() { return low; }
    public String h() { return type; }
    public String i() { return rowId; }
}
