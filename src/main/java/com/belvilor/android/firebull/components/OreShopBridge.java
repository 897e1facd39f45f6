/*
 * Single-method callback contract; realName hands the implementer a string flag.
 */
package com.belvilor.android.firebull.components;

public interface OreShopBridge {

    void realName(String flag);
}
