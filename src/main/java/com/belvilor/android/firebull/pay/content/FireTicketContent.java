/*
 * Gson-mapped response listing purchasable ProductDeal items, together with a default pay type,
 * success flag, message and bank type.
 */
package com.belvilor.android.firebull.pay.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.model.ProductDeal;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class FireTicketContent extends DataContent{

	@Expose
	/**默认支付方式*/
	public String defaultPayType;
	
	@Expose
	public boolean success;
	
	@Expose
	public String msg;
	
	@Expose
	public String bankType;
	
	@Expose
	public List<ProductDeal> productList;

}
