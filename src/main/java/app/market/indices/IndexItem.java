/*
 * Holds one index row as nine strings, stored exactly as passed, with one getter each; nothing is
 * parsed or checked, so numbers stay text and any field may be null.
 */
package app.market.indices;

/** An index (IndicesFragment). */
public class IndexItem {

    /**
     * Public and non-final: BullionItem reads them directly, and any holder of a row can change
     * them after construction.
     */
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

    public String getOpen() { return open; }
    public String getIndex() { return index; }
    public String getChange() { return change; }
    public String getVolume() { return volume; }
    public String getCurrent() { return current; }
    public String getHigh() { return high; }
    public String getLow() { return low; }
    public String getType() { return type; }
    public String getRowId() { return rowId; }
}
