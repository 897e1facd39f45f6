/*
 * Appends values to a StringBuilder through chained calls and hands the text out once.
 */
package com.huawei.hms.support.log.a;

public class a {
    public StringBuilder a = new StringBuilder(64);

    public static a a() {
        return new a();
    }

    public <T> a a(T obj) {
        StringBuilder sb = this.a;
        if (sb != null) {
            sb.append(obj);
        }
        return this;
    }

    public a b() {
        return a('\n');
    }

    /**
     * Hands back the text and drops the builder, so later appends are ignored and later calls
     * return an empty string.
     */
    public String c() {
        if (this.a == null) {
            return "";
        }
        String str = this.a.toString();
        this.a = null;
        return str;
    }

    public String toString() {
        StringBuilder sb = this.a;
        return sb == null ? "" : sb.toString();
    }

}
