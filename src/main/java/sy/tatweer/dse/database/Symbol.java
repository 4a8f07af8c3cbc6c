/*
 * Defines the trades table: its name, its column names and the CREATE TABLE statement that
 * DatabaseHelper builds queries from. It also holds a plain bean for one trade row. In the table,
 * id autoincrements and timestamp defaults to CURRENT_TIMESTAMP, UTC text as YYYY-MM-DD HH:MM:SS,
 * so inserts need to supply neither. The bean's fields mirror the columns. The numeric fields are
 * boxed, so they stay null when a query does not fill them.
 */
package sy.tatweer.dse.database;

public class Symbol {
    public static final String TABLE_NAME = "symbols";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_SYMBOL_ID = "symbol_id";
    public static final String COLUMN_SYMBOL = "symbol_name";
    /**
     * Compared literally against 'Buy' and 'Sell' in DatabaseHelper's SQL, matching
     * DataConstants.OPERATION_TYPE_BUY and OPERATION_TYPE_SELL.
     */
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_QUANTITY = "quantity";
    public static final String COLUMN_PRICE = "price";
    /**
     * DatabaseHelper's totals treat this as a fraction of quantity*price, not as a fixed amount.
     */
    public static final String COLUMN_COMMISSION = "commission";
    public static final String COLUMN_TIMESTAMP = "timestamp";

    private int id;
    private String symbolId;
    private String symbolName;
    private String type;
    private Integer quantity;
    private Float price;
    private Float commission;
    /**
     * Holds whatever text the query returns; getAllSymbolTrades stores only the date part here.
     */
    private String timestamp;

    // Create table SQL query
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_SYMBOL_ID + " TEXT,"
                    + COLUMN_SYMBOL + " TEXT,"
                    + COLUMN_TYPE + " TEXT,"
                    + COLUMN_QUANTITY + " INTEGER,"
                    + COLUMN_PRICE + " REAL,"
                    + COLUMN_COMMISSION + " REAL,"
                    + COLUMN_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP"
                    + ")";

    public Symbol() {
    }

    /**
     * The no-argument constructor is the one DatabaseHelper uses; it fills fields through the
     * setters instead.
     */
    public Symbol(int id, String symbolId, String symbolName, String type,
                  Integer quantity, Float price, Float commission,String timestamp) {
        this.id = id;
        this.symbolId = symbolId;
        this.symbolName = symbolName;
        this.type = type;
        this.quantity = quantity;
        this.price = price;
        this.commission = commission;
        this.timestamp = timestamp;
    }

    public int getId() {
        return id;
    }

    public String getSymbolId() {
        return symbolId;
    }

    public String getSymbolName() {
        return symbolName;
    }

    public String getType() {
        return type;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public Float getPrice() {
        return price;
    }

    public Float getCommission() {
        return commission;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSymbolId(String symbolId) {
        this.symbolId = symbolId;
    }

    public void setSymbolName(String symbolName) {
        this.symbolName = symbolName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public void setCommission(Float commission) {
        this.commission = commission;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

}
