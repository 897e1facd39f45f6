/*
 * Holds wallet figures as Gson reads them: the balance, its RMB forms, a price, a message, and the
 * frozen amount with its tip.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;

public class WalletContent extends CardContent {
    @Expose
    public double balance;
    @Expose
    public String balanceInRMB;
    @Expose
    public double balanceToRMB;
    @Expose
    public double fbPrice;
    @Expose
    public String msg;
    @Expose
    public double coldBalance; // 冻结的财币
    @Expose
    public String coldTip; // 冻结提示
}
