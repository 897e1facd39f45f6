/*
 * Models one monitored event and flattens it into a single text line. The varargs constructor
 * stamps the current time and network mode, then logs the line unless logging is switched off. The
 * (id, time, info) constructor rebuilds a stored row; its info is then returned as is by getInfo
 * instead of being built again.
 */
package com.belvilor.android.framework.store.model;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *
 *   事件监控表
 *
 */
public class Event implements Serializable {

    public static final long serialVersionUID = -1227939717518142102L;

    /**
     * Matches |, comma and colon; applied to the network mode so it cannot add separators to the
     * line.
     */
    public static final String REGULAR = "[\\|,:]";//事件特殊字符替换正则

    public Long id;

    public String type; // 事件类型

    public long time; // 事件触发时间

    public String info; // 事件详情

    public String netState; // 网络状态

    public List<String> args = new ArrayList<String>(); // 事件参数

    public String uinfo; // 用户标识

    public Event(String type, String uinfo, String... args) {

        this.type = type;
        this.uinfo = uinfo;
        this.time = System.currentTimeMillis();
        this.netState = NetworkUtil.getNetMode();
        // Arrays.asList wraps the given array in a fixed-size list, so later add or remove calls
        // on args throw UnsupportedOperationException.
        this.args = Arrays.asList(args);
        if(!Config.LOG_CLOSED) {
            LogUtil.d("-----event:" + getInfo());
        }
    }

    /**
     * Builds t:type,ts:time,n:net,uinfo:user, then adds one comma-led entry per arg with | and
     * commas removed; type and uinfo are not stripped. Example: type play, time 5, net wifi, uinfo
     * u1, args [a,b and c] gives t:play,ts:5,n:wifi,uinfo:u1,ab,c.
     */
    public String getInfo() {
        if(!StringUtil.isNull(info)) {
            return info;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("t:").append(type).append(",ts:").append(time).append(",n:").append(netState.replaceAll(REGULAR, ""))
                .append(",uinfo:").append(uinfo);
        if(args != null) {
            for(String arg : args) {
                sb.append(",").append(arg.replaceAll("[\\|,]", ""));
            }
        }
        return sb.toString();
    }

    public Event(Long id, long time, String info) {
        super();
        this.id = id;
        this.time = time;
        this.info = info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
