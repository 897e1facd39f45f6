/*
 * Defines the frequency table of the SDK database and creates it on first open. On any version
 * change the table is dropped and recreated, so stored daily counts are lost on upgrade. SQL
 * errors are printed and swallowed rather than thrown.
 */
package cn.ixdania.admobgensdk.biz.frequency.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @ClassName: FrequencyDbHelper
 */
public class FrequencyDbHelper extends SQLiteOpenHelper {


    /**
     * The version comes from the caller; DbManager passes 6.
     */
    public FrequencyDbHelper(Context context, int version) {
        super(context, DB_NAME, null, version);
    }

    private void runDrop(final SQLiteDatabase db, final String sql) {
        this.execSql(db, sql);
    }

    private void runCreate(final SQLiteDatabase db, final String sql) {
        this.execSql(db, sql);
    }

    private void execSql(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        runCreate(db, CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The same drop-and-create runs for any version change, up or down, and discards all rows.
        if (oldVersion != newVersion) {
            runDrop(db, DROP_SQL);
            runCreate(db, CREATE_SQL);
        }
    }

    public static final String DB_NAME = "DB_ADMobGenSDK";
    /** 频次缓存 */
    public static final String TABLE = "frequency";
    public static final String COLUMN_ID = "id";            // uuid
    public static final String COLUMN_PLATFORM = "platform";// 平台
    public static final String COLUMN_AD_TYPE = "ad_type";  // 广告类型
    public static final String COLUMN_AD_INDEX = "ad_index";// 广告index
    public static final String COLUMN_FRE_DATE = "fre_date";// 计数日期
    public static final String COLUMN_FRE_COUNT = "fre_count";//  当天展示次数
    public static final String COLUMN_TOTAL_COUNT = "total_count";// 当天展示上限

    /**
     * FrequencyCache binds both placeholders in order, with the ad type and then the ad index as a
     * string.
     */
    public static final String QUERY_STR = COLUMN_AD_TYPE + "=? and " + COLUMN_AD_INDEX + "=?";

    /**
     * id is the primary key, so SQLiteDatabase.replace with an existing id overwrites that row.
     */
    private static final String CREATE_SQL = "create table " + TABLE +
            " ("
            + COLUMN_ID + " text(32) primary key,"
            + COLUMN_PLATFORM + " text(32),"
            + COLUMN_AD_TYPE + " text(32),"
            + COLUMN_AD_INDEX + " integer,"
            + COLUMN_FRE_DATE + " text(32),"
            + COLUMN_FRE_COUNT + " integer,"
            + COLUMN_TOTAL_COUNT + " integer)";
    /**
     * A failed drop, such as on a missing table, is only printed, and the create still runs.
     */
    private static final String DROP_SQL = "drop table " + TABLE;
}
