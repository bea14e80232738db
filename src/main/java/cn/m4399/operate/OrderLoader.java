package cn.m4399.operate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.m4399.recharge.model.HistoryOrder;

import java.util.ArrayList;

/**
 * 本机的充值订单记录（SQLite），下单时写入，"我的订单"页读取当前用户的记录。
 */
public class OrderLoader extends SQLiteOpenHelper {
    private static final String TABLE = "recharge_orders";
    private static final String[] COLUMNS = {"uid", "uname", "gname", "gunion", "server", "ctype",
            "mark", "money", "subject", "pay_time", "porder", "state"};
    private static OrderLoader instance;
    private HistoryOrder[] records;

    private OrderLoader(Context context) {
        super(context, "m4399_rec_orders.db", null, 1);
    }

    public static synchronized OrderLoader getInstance() {
        if (instance == null) {
            instance = new OrderLoader(RechargeSdkContext.getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (" + OrderColumns._ID + " INTEGER PRIMARY KEY");
        for (String column : COLUMNS) {
            sql.append(", ").append(column).append(" TEXT");
        }
        db.execSQL(sql.append(")").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void save(HistoryOrder order) {
        Object[] values = order.toArray();
        ContentValues row = new ContentValues();
        for (int i = 0; i < COLUMNS.length; i++) {
            row.put(COLUMNS[i], String.valueOf(values[i]));
        }
        getWritableDatabase().insert(TABLE, null, row);
    }

    public void load(OrderListener listener) {
        listener.onLoading();
        ArrayList<HistoryOrder> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, "uid = ?",
                new String[]{Order().getUid()}, null, null, OrderColumns._ID + " DESC");
        while (cursor.moveToNext()) {
            HistoryOrder order = new HistoryOrder(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                    cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
                    ParseUtils.parseIntOr(cursor.getString(11), 3));
            list.add(order);
            listener.onRecord(order);
        }
        cursor.close();
        records = list.toArray(new HistoryOrder[0]);
        listener.onLoaded(records.length);
    }

    private static cn.m4399.recharge.model.Order Order() {
        return cn.m4399.recharge.model.Order.getInstance();
    }

    public HistoryOrder[] getRecords() {
        return records;
    }
}
