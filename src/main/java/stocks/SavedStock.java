package stocks;

/** A company the user added to the saved stocks (table stocks_table). */
public class SavedStock {

    public String kseCode, name;

    public SavedStock() { }

    public SavedStock(String kseCode, String name) {
        this.kseCode = kseCode;
        this.name = name;
    }

    public String getKseCode() { return kseCode; }
    public void setKseCode(String kseCode) { this.kseCode = kseCode; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
