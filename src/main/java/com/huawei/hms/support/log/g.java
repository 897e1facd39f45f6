/*
 * Holds a public int field, 0 by default, that a() reads back.
 */
package com.huawei.hms.support.log;

public class g {
    public int a = 0;

    public int a() {
        return this.a;
    }

}
