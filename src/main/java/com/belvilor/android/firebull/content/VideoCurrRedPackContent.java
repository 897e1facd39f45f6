/*
 * Describes one red pack with String fields only, including the amount; VideoRedPackContent uses
 * it for list items and currRedPack.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class VideoCurrRedPackContent extends DataContent {
    @Expose
    public String pid;
    @Expose
    public String currencyType;
    @Expose
    public String redPackName;
    @Expose
    public String redPackAmount;
    @Expose
    public String redPackType;
    @Expose
    public String extMsg; //额外说明文字
}
