/*
 * Caps how many times each ad position may show per day for one ad type and index. The constructor
 * fixes today's date string. filterByFrequency loads the stored counts once through
 * DbManager.query, which calls readRow for each row to fill the shared records map, then reorders
 * position ids so those at their daily limit go last. recordShow then raises a position's count
 * and writes the row back in the background. Records are keyed by position id, which is stored in
 * the platform column.
 */
package cn.ixdania.admobgensdk.biz.frequency;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixdania.admobgensdk.biz.frequency.db.DbManager;
import cn.ixdania.admobgensdk.biz.frequency.db.FrequencyDbHelper;
import cn.ixdania.admobgensdk.biz.model.AdEntry;
import cn.ixdania.admobgensdk.biz.model.FrequencyRecord;
import cn.ixdania.admobgensdk.biz.render.DateFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 频次缓存逻辑
 */
public class FrequencyCache extends DbManager.RecordLoader<FrequencyRecord> {

    /**
     * Ad type and index together select which stored rows belong to this cache; loadFrequencyMap
     * binds both into the query.
     */
    public String adType;
    public int adIndex;

    /**
     * Day marker compared with each stored row's date. It falls back to an empty string when the
     * formatter returns null, so the equalsIgnoreCase call in readRow never runs on null.
     */
    public String today;

    public FrequencyCache(String currentADType, int currentADIndex) {
        this.adType = currentADType;
        this.adIndex = currentADIndex;
        this.today = DateFormatter.today();
        if (this.today == null) {
            this.today = "";
        }
    }

    /**
     * 频次列表, key: posId
     */
    private Map<String, FrequencyRecord> loadFrequencyMap(List<AdEntry> adEntries) {
        // The query runs only until it has succeeded once, since DbManager.query sets loaded only
        // when no exception escapes. Later calls return the cached map as is, so entries passed
        // later are not merged in.
        if (!this.loaded) {
            DbManager.getInstance().query(
                    FrequencyDbHelper.TABLE,
                    FrequencyDbHelper.QUERY_STR,
                    new String[]{adType, adIndex + ""},
                    null, this
            );
            // Each entry with a positive limit but no stored row gets a fresh record dated today
            // with a count of zero, held only in memory until recordShow saves it. Existing
            // records take the entry's current limit, so a limit lowered from 5 to 2 applies at
            // once, and a limit of 0 leaves the record unable to count shows.
            if (adEntries != null && adEntries.size() > 0) {
                for (int i = 0; i < adEntries.size(); i++) {
                    AdEntry entry = adEntries.get(i);
                    FrequencyRecord record = this.records.get(entry.getPosId());
                    if (entry.getLimit() > 0 && record == null) {
                        record = new FrequencyRecord(entry.getPosId(), adType, adIndex, this.today, entry.getLimit());
                        this.records.put(entry.getPosId(), record);
                    }
                    if (record != null && record.getTotalCount() != entry.getLimit()) {
                        record.setTotalCount(entry.getLimit());
                    }
                }
            }
        }
        return this.records;
    }

    /** 根据用户频次设置，对id列表进行排序，达到上限的平台，放到队尾进行加载 **/
    public List<String> filterByFrequency(List<AdEntry> adEntries) {
        List<String> posIds = new ArrayList<>();
        if (adEntries != null && adEntries.size() > 0) {
            // When no entry has a positive limit, the database is never touched and ids come back
            // in input order.
            boolean hasLimit = false;
            for (int i = 0; i < adEntries.size(); i++) {
                AdEntry entry = adEntries.get(i);
                if (entry.getLimit() > 0) {
                    hasLimit = true;
                }
            }
            if (!hasLimit) {
                for (int i = 0; i < adEntries.size(); i++) {
                    AdEntry entry = adEntries.get(i);
                    posIds.add(entry.getPosId());
                }
                return posIds;
            }
            List<String> inLimit = new ArrayList<>();
            Map<String, FrequencyRecord> map = this.loadFrequencyMap(adEntries);
            // Example: A (limit 0), B (limit 2, shown 2) and C (limit 3, shown 1) give inLimit [A,
            // C] and capped [B]. The final list is [A, C, B], and each group keeps its input
            // order.
            for (int i = 0; i < adEntries.size(); i++) {
                AdEntry entry = adEntries.get(i);
                FrequencyRecord record = map.get(entry.getPosId());
                int limit = entry.getLimit();
                if (limit > 0 && record != null && record.getFreCount() >= limit) {
                    posIds.add(entry.getPosId());
                } else {
                    inLimit.add(entry.getPosId());
                }
            }
            // Prepends the in-limit ids, so capped positions sit at the tail but are still
            // returned.
            posIds.addAll(0, inLimit);
        }
        return posIds;
    }

    /**
     * 记录广告展示
     */
    public void recordShow(String posId) {
        // Only positions already in records are counted, so filterByFrequency must have loaded
        // them first. A count already at its limit is left unchanged and not written.
        FrequencyRecord record = this.records.get(posId);
        if (record != null && record.getFreCount() < record.getTotalCount()) {
            record.setFreCount(record.getFreCount() + 1);
            saveRecord(record);
        }
    }

    private void saveRecord(FrequencyRecord record) {
        // The row carries its id as primary key, so replace overwrites this record's earlier row
        // instead of adding one. The list passes to insertAll, which clears it after the
        // background write.
        List<ContentValues> values = new ArrayList<>();
        ContentValues value = new ContentValues();
        value.put(FrequencyDbHelper.COLUMN_ID, record.getId());
        value.put(FrequencyDbHelper.COLUMN_AD_TYPE, record.getAdType());
        value.put(FrequencyDbHelper.COLUMN_AD_INDEX, record.getAdIndex());
        value.put(FrequencyDbHelper.COLUMN_FRE_DATE, record.getFreDate());
        value.put(FrequencyDbHelper.COLUMN_FRE_COUNT, record.getFreCount());
        value.put(FrequencyDbHelper.COLUMN_PLATFORM, record.getPlatform());
        value.put(FrequencyDbHelper.COLUMN_TOTAL_COUNT, record.getTotalCount());
        values.add(value);
        DbManager.getInstance().insertAll(FrequencyDbHelper.TABLE, values);
    }

    @Override
    public void readRow(Cursor cursor) {
        FrequencyRecord record = new FrequencyRecord();
        record.setId(cursor.getString(cursor.getColumnIndex(FrequencyDbHelper.COLUMN_ID)));
        record.setAdIndex(cursor.getInt(cursor.getColumnIndex(FrequencyDbHelper.COLUMN_AD_INDEX)));
        record.setAdType(cursor.getString(cursor.getColumnIndex(FrequencyDbHelper.COLUMN_AD_TYPE)));
        record.setFreCount(cursor.getInt(cursor.getColumnIndex(FrequencyDbHelper.COLUMN_FRE_COUNT)));
        record.setFreDate(cursor.getString(cursor.getColumnIndex(FrequencyDbHelper.COLUMN_FRE_DATE)));
        record.setPlatform(cursor.getString(cursor.getColumnIndex(FrequencyDbHelper.COLUMN_PLATFORM)));
        record.setTotalCount(cursor.getInt(cursor.getColumnIndex(FrequencyDbHelper.COLUMN_TOTAL_COUNT)));
        // A row from another day is reset in memory to zero shows dated today. The database keeps
        // the old values until the next recordShow saves this record.
        if (!this.today.equalsIgnoreCase(record.getFreDate())) {
            record.setFreCount(0);
            record.setFreDate(this.today);
        }
        // Keyed by the platform column, which holds the position id that loadFrequencyMap looks
        // up.
        this.records.put(record.getPlatform(), record);
    }
}
