package app.market.indices;

/** An international index / bullion row (IndicesFragment). */
public class BullionItem {

    public String open, index, change, volume, current, high, low, type, rowId;

    public BullionItem(String open, String index, String change, String volume, String current, String high, String low,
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

    public String getName() { return index; }
    public String getChange() { return change; }
    public String getHighRate() { return high; }
    public String getLowRate() { return low; }
    public String getOpenRate() { return open; }
    public String getVolumeRate() { return volume; }
    public String getCurrentRate() { return current; }
    public String getRowId() { return rowId; }
    public String getType() { return type; }
}
