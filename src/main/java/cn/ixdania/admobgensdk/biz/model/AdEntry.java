/*
 * One candidate ad position with its id, two ordering priorities, a count and a daily show limit.
 * A limit of 0 or less means FrequencyCache applies no cap. Entries sort by priority, then by
 * subPriority, and platform names map to fixed indexes.
 */
package cn.ixdania.admobgensdk.biz.model;

public class AdEntry implements Comparable {

    public String posId;
    public int priority;
    public int subPriority;
    public int count;
    public int limit;

    public AdEntry(String posId, int priority, int subPriority, int count, int limit) {
        this.posId = posId;
        this.priority = priority;
        this.subPriority = subPriority;
        this.count = count;
        this.limit = limit;
    }

    public int getCount() {
        return count;
    }

    public String getPosId() {
        return posId;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Casts its argument, so comparing with anything other than an AdEntry throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareWith((AdEntry)o);
    }

    public int getSubPriority() {
        return subPriority;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Orders ascending by priority, then by subPriority, and returns the raw difference.
     * Priorities 2 and 5 give -3, so priority 2 sorts first; equal priorities with subPriority 4
     * and 1 give 3. A null argument compares as equal.
     */
    public int compareWith(AdEntry adEntry) {
        if (adEntry == null) {
            return 0;
        }
        int v1, v2;
        if (this.getPriority() != adEntry.getPriority()) {
            v1 = this.getPriority();
            v2 = adEntry.getPriority();
        } else {
            v1 = this.getSubPriority();
            v2 = adEntry.getSubPriority();
        }
        return v1 - v2;
    }

    /**
     * Known names map to 0 through 7 by exact, case-sensitive match. Anything else, null included,
     * gets 8.
     */
    public static int platformIndex(String platform) {
        if ("gdt".equals(platform)) {
            return 0;
        } else if ("toutiao".equals(platform)) {
            return 1;
        } else if ("baidu".equals(platform)) {
            return 2;
        } else if ("ksadsdk".equals(platform)) {
            return 3;
        } else if ("inmobi".equals(platform)) {
            return 4;
        } else if ("mobvsita".equals(platform)) {
            return 5;
        } else if ("MGADSDK".equals(platform)) {
            return 6;
        } else if ("mopub".equals(platform)) {
            return 7;
        } else {
            return 8;
        }
    }
}
