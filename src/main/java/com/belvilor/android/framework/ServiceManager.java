/*
 * Static holder for the application context and the update and request service singletons.
 * Application.onCreate calls init, which fetches both services eagerly. The getters fetch again
 * lazily whenever a field is null, so they also return a service when called before init.
 */
package com.belvilor.android.framework;

import android.content.Context;

import com.belvilor.android.framework.lib.RequestService;
import com.belvilor.android.framework.update.UpdateService;

/**
 * 服务管理
 *
 */
public class ServiceManager {

	public static Context context;

	public static UpdateService updateService;//更新
	public static RequestService requestService;//请求

	/**
	 * 更新服务
	 * @return
	 */
	public static UpdateService getUpdateService(){
		if(updateService == null){
			updateService = UpdateService.getInstance();
		}
		return updateService;
	}

	/**
	 * 请求服务
	 * @return
	 */
	public static RequestService getRequestService() {
		if(requestService == null){
			requestService = RequestService.getInstance();
		}
		return requestService;
	}

	/**
	 * 初始化
	 * @param c
	 */
	public static void init(Context c) {
		// Application passes itself here, so this is the application context.
		context = c;
		updateService = UpdateService.getInstance();
		requestService = RequestService.getInstance();
	}
}
