/*
 * Gson response listing exchange options. Each nested holder has one ExchangeInfo per target key
 * it offers: fc, jkb, or both for remenkaExchange. A holder or entry stays null when the JSON
 * omits it.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.model.ExchangeInfo;
import com.belvilor.android.framework.lib.data.DataContent;

public class ExchangeContent extends DataContent {

	@Expose
	public boolean success;

	@Expose
	public String msg;

	@Expose
	public JkExchange jkExchange;

	@Expose
	public FcExchange fcExchange;

	@Expose
	public RemenkaExchange remenkaExchange;
	
	public static class JkExchange {

		@Expose
		public ExchangeInfo fc;

	}
	
	public static class FcExchange {

		@Expose
		public ExchangeInfo jkb;
	}
	
	public static class RemenkaExchange {

		@Expose
		public ExchangeInfo fc;

		@Expose
		public ExchangeInfo jkb;
	}

}
