/*
 * Gives an index or bullion row the getter names the company rows use, getName for the index name
 * and get…Rate for values, reading IndexItem's fields.
 */
package app.market.indices;

/** An international index / bullion row (IndicesFragment). */
public class BullionItem extends IndexItem {

    public BullionItem(String open, String index, String change, String volume, String current, String high, String low,
            String type, String rowId) {
        super(open, index, change, volume, current, high, low, type, rowId);
    }

    public String getName() { return index; }
    public String getHighRate() { return high; }
    public String getLowRate() { return low; }
    public String getOpenRate() { return open; }
    public String getVolumeRate() { return volume; }
    public String getCurrentRate() { return current; }
}
