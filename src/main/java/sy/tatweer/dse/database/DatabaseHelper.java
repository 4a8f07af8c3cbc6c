/*
 * Stores trades per symbol in one SQLite table and derives per-symbol totals from it. Each method
 * opens the database through SQLiteOpenHelper, runs its statement and closes it, so no connection
 * is kept between calls. Rows are written with insertSymbol and listed newest first for one
 * symbol. getCalculatedSymbols summarises them by joining bought and sold aggregates. Rows are
 * deleted by symbol, by an inclusive date range or all at once.
 */
package sy.tatweer.dse.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import sy.tatweer.dse.models.SymbolCalculatedValues;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this version runs onUpgrade, which recreates the table empty.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "symbols_db";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // create table
        db.execSQL(Symbol.CREATE_TABLE);
    }

    /**
     * Every upgrade discards all stored trades, whatever oldVersion is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + Symbol.TABLE_NAME);

        // Create tables again
        onCreate(db);
    }


    /**
     * Numbers arrive as strings; SQLite column affinity stores numeric text as INTEGER or REAL in
     * the quantity, price and commission columns. Returns the new row id, or -1 if the insert
     * failed.
     */
    public long insertSymbol(String symbolId,String symbolName,String type,String quantity
                  ,String price,String commission) {

        // get writable database as we want to write data
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // `id` and `timestamp` will be inserted automatically.
        // no need to add them
        values.put(Symbol.COLUMN_SYMBOL_ID, symbolId);
        values.put(Symbol.COLUMN_SYMBOL, symbolName);
        values.put(Symbol.COLUMN_TYPE, type);
        values.put(Symbol.COLUMN_QUANTITY, quantity);
        values.put(Symbol.COLUMN_PRICE, price);
        values.put(Symbol.COLUMN_COMMISSION, commission);


        // insert row
        long id = db.insert(Symbol.TABLE_NAME, null, values);

        // close db connection
        db.close();

        // return newly inserted row id
        return id;
    }


    public List<Symbol> getAllSymbolTrades(String symbolId) {
        List<Symbol> symbols = new ArrayList<>();
        // Selects only the five columns the loop reads, newest trades first. The date alias has no
        // Symbol constant, so it is read by position 4.
        String selectQuery = "SELECT type,quantity,price,commission, DATE(timestamp) as date "
                + "FROM " + Symbol.TABLE_NAME
                + " WHERE "
                + " " + Symbol.COLUMN_SYMBOL_ID + "= ?"
                + " ORDER BY " + Symbol.COLUMN_TIMESTAMP + " DESC";


        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(symbolId)});



        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {

                Symbol symbol= new Symbol();
                // Only type, quantity, price, commission and the date are filled; id, symbolId and
                // symbolName stay unset, and timestamp receives only the YYYY-MM-DD part.
                symbol.setType(c.getString(c.getColumnIndex(Symbol.COLUMN_TYPE)));
                symbol.setQuantity((c.getInt(c.getColumnIndex(Symbol.COLUMN_QUANTITY))));
                symbol.setPrice((c.getFloat(c.getColumnIndex(Symbol.COLUMN_PRICE))));
                symbol.setCommission((c.getFloat(c.getColumnIndex(Symbol.COLUMN_COMMISSION))));
                symbol.setTimestamp(c.getString(4));
                symbols.add(symbol);
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return symbols;
    }

    public List<SymbolCalculatedValues> getCalculatedSymbols() {
        List<SymbolCalculatedValues> symbols = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();

        // t1 sums each symbol's Buy rows: purchasedQuantity, and value as quantity*price plus
        // commission taken as a fraction of it. Buying 10 at 5.0 with commission 0.01 gives 50 +
        // 0.5 = 50.5. t2 sums Sell rows the same way but subtracts commission, so the same sale
        // nets 49.5. With bare columns beside max(timestamp), SQLite takes date and price from
        // each symbol's latest Sell row. The left join keeps symbols with no sells, whose t2
        // columns are NULL, and leaves out symbols that were only sold.
        String selectQuery2 = "SELECT  t1.symbol_id,t1.symbol_name,t1.purchasedQuantity,t1.value,t2.date,t2.price,t2.soldQuantity,t2.netoutcome"
                + " FROM (SELECT symbol_id,symbol_name,sum(quantity)as purchasedQuantity,"
                + " sum((quantity*price)+(quantity*price*commission)) As value"
                + " FROM " + Symbol.TABLE_NAME
                + " where " + Symbol.COLUMN_TYPE + " = 'Buy' "
                + " GROUP by symbol_id) as t1"
                + " left outer join (SELECT symbol_id,symbol_name,DATE(timestamp) as date ,price, max( timestamp) ,sum(quantity)as soldQuantity "
                + " ,sum((quantity*price)-(quantity*price*commission)) As netoutcome "
                + " FROM " + Symbol.TABLE_NAME
                + " where " + Symbol.COLUMN_TYPE + " = 'Sell'"
                + " GROUP by symbol_id) as t2 on t1.symbol_id= t2.symbol_id";


        Cursor c2 = db.rawQuery(selectQuery2, null);
        // looping through all rows and adding to list
        if (c2.moveToFirst()) {
            do {

                SymbolCalculatedValues symbol = new SymbolCalculatedValues();

                // Columns are read by position, so this order must match the SELECT list of
                // selectQuery2.
                symbol.setSymbolId(c2.getString(0));
                symbol.setSymbolName(c2.getString(1));
                symbol.setPurchasedQuantity(c2.getInt(2));
                symbol.setValue((c2.getFloat(3)));
                symbol.setTimestamp(c2.getString(4));
                symbol.setPrice((c2.getFloat(5)));
                symbol.setSoldQuantity(c2.getInt(6));
                symbol.setNetOutcome(c2.getFloat(7));

                symbols.add(symbol);
            } while (c2.moveToNext());
        }

        c2.close();
        db.close();


        return symbols;
    }


    /**
     * Counts every row in the table, across all symbols and both operation types.
     */
    public int getSymbolsCount() {
        String selectQuery = "SELECT  * FROM " + Symbol.TABLE_NAME;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        int count = cursor.getCount();
        cursor.close();


        // return count
        return count;
    }

    public void deleteAllSymbol() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(Symbol.TABLE_NAME, null, null);
        db.close();
    }

    public void deleteSymbol(String symbolId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(Symbol.TABLE_NAME, Symbol.COLUMN_SYMBOL_ID + " =? ", new String[]{symbolId});
        db.close();
    }

    /**
     * Both bounds are inclusive and compared through DATE(), so time of day is ignored. The
     * arguments must be in a form SQLite's DATE() accepts. Stored timestamps come from
     * CURRENT_TIMESTAMP, which is UTC.
     */
    public void deleteBetweenDateSymbols(String startDate, String endDate) {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM " + Symbol.TABLE_NAME + " WHERE "
                + "DATE(" + Symbol.COLUMN_TIMESTAMP + ") >= " + " DATE(?) AND "
                + "DATE(" + Symbol.COLUMN_TIMESTAMP + ") <= " + " DATE(?)";

        db.execSQL(sql, new Object[]{startDate, endDate});
        db.close();
    }

}
