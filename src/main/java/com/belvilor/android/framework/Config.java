/*
 * Application-wide settings kept in static fields with built-in defaults and overwritten at
 * startup from assets/config.xml, and then from META-INF/partner.xml inside the APK if that entry
 * exists. init must run after Application's singleton is set, because both the asset read and the
 * handlers go through it. A failure with config.xml ends the process, while partner problems are
 * only logged. The URL getters prefer values saved in common preferences over the fields.
 */
package com.belvilor.android.framework;

import android.content.res.AssetManager;

import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 基础配置
 *
 */
public class Config {

	/**
	 * 客户端标签
	 */
	public static String CLIENT_TAG = "awkward";

	/**
	 * App是否初始化
	 */
	public static final String APP_INITED = "app_inited";

	/** debug 配置开始----------------------------------------------- */

	/**
	 * 日志TAG
	 */
	public static String LOG_TAG = CLIENT_TAG;

	/**
	 * PACKAGE ID
	 */
	public static String PACKAGE_ID = CLIENT_TAG;

	/***
	 * 用户群
	 */
	public static final String GENERAL_AND = "general_and"; //默认画像
	public static final String GENERAL_MEN = "general_men";//男
	public static final String GENERAL_WOMEN = "general_women";//女
	public static final String GENERAL_AGED = "general_aged";//老人
	public static final String GENERAL_CHILD = "general_child";//小孩
	public static final String GENERAL_ADULT = "general_adult";//成年人

	/**
	 * PARTNER ID
	 */
	public static String PARTNER_ID = "0000";

	/**
	 * MASTER_ROOM_ID
	 */
	public static String MASTER_ROOM_ID;

	/**
	 * DEFAULT_PROFILES
	 */
	public static String DEFAULT_PROFILES = GENERAL_AND;

	/**
	 * DEFAULT_DATABASE
	 */
	public static String DEFAULT_DATABASE = CLIENT_TAG + ".db";

	/**
	 * PLATFORM
	 */
	public static String PLATFORM = "and";

	/**
	 * LAUNCH_TYPE
	 */
	public static String LAUNCH_TYPE = "and";

	/**
	 * The partner handler resets this to "" when tIds is absent, rather than keeping the current
	 * value as PARTNER_ID does.
	 */
	public static String DEFAULT_TOPICIDS = "";

	public static String DEFAULT_TOPICNAME = "";

	/**
	 * 是否关闭日志
	 */
	public static boolean LOG_CLOSED = true;

	/**
	 * 日志地址
	 */
	public static String LOG_URL = "http://203.0.113.10/";

	/**
	 * 广告是否开启
	 */
	public static boolean AD_OPENED;

	/**
	 * 是否记录日志
	 */
	public static boolean ANALYTICS = true;

	/**
	 * 轮询处理类名
	 */
	public static String ALARM_POLLING_HANDLER;

	/**
	 * 轮询间隔
	 */
	public static long POLLING_INTERVAL;

	/**
	 * 视频鉴权
	 */
	public static String AUTH_URL = "http://203.0.113.11/";

	/**
	 * image default color 默认图片颜色
	 */
	public static String IMAGE_DEF_COLOR = "#77B2CF;#7EA3B0;#A99DCA;#7F9DC1;#98CAAE;#E2D0EB";

	/** debug 配置结束----------------------------------------------- */

	/**
	 * 读取配置文件
	 */
	public static void init() {
		AssetManager assetManager = Application.getInstance().getAssets();
		try {
			readConfigXml(assetManager.open("config.xml"));
		} catch (Exception e) {
			// Without a readable, parseable config.xml the app does not run: any failure here,
			// including a missing asset, exits the process with status -1.
			System.exit(-1);
		}

		try {
			readMetaInfPartnerXml();
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * 解析XML
	 */
	public static void readConfigXml(InputStream is) throws Exception {
		SAXParserFactory factory;
		SAXParser parser;
		try {
			factory = SAXParserFactory.newInstance();
			// Namespace awareness makes the parser fill in localName, which both handlers compare
			// against; without it localName can arrive empty and no element would match.
			factory.setNamespaceAware(true);
			parser = factory.newSAXParser();

			parser.parse(is, new ConfigXmlHandler());
		} catch (Exception e) {
			// Every parse failure surfaces as this one generic exception, which init turns into an
			// exit.
			throw new Exception("parse config error");
		} finally {
			// The stream is closed whether or not parsing succeeded; a failure while closing
			// propagates as an IOException.
			if (is != null)
				is.close();
		}
	}

	/**
	 * read partner.xml from apk:/META-INF/partner.xml
	 * if patner.xml exists, then read it. 
	 */
	public static void readMetaInfPartnerXml(){
		// sourceDir is the installed APK, opened as a zip and scanned entry by entry for the exact
		// name "META-INF/partner.xml".
		String apkPath = Application.getInstance().getApplicationInfo().sourceDir;
		ZipFile zip = null;
		try {
			zip = new ZipFile(apkPath);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if("META-INF/partner.xml".equals(entry.getName())){
					InputStream is = zip.getInputStream(entry);
					// With allowFail true a malformed partner file is ignored; any fields the
					// handler already set before the error keep their new values.
					readPartnerXml(is, true);
					break;
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally{
			try {
				if(zip != null)zip.close();
			} catch (IOException e) {
				LogUtil.e(e);
			}
		}
	}

	/*
	 * 读取合作XML
	 */
	public static void readPartnerXml(InputStream is, boolean allowFail) throws Exception {
		SAXParserFactory factory;
		SAXParser parser;
		try {
			factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			parser = factory.newSAXParser();

			parser.parse(is, new PartnerXmlHandler());
		} catch (Exception e) {
			// Errors are swallowed when allowFail is true, and turned into one generic exception
			// otherwise.
			if(!allowFail)throw new Exception("parse partner error");
		} finally {
			if (is != null)
				is.close();
		}
	}

	/**
	 * 鉴权地址
	 * @return
	 */
	public static String getAuthUrl(){
		// A base URL saved in preferences wins over AUTH_URL. "au/" is appended by plain
		// concatenation, so the base must end with "/".
		return PrefsUtil.getCommonStringPrefs("url_picstat_api", AUTH_URL).concat("au/");
	}

	/**
	 * 日志地址
	 * @return
	 */
	public static String getLogUrl(){
		return PrefsUtil.getCommonStringPrefs("url_stat_api", LOG_URL).concat("m/");
	}

	/**
	 * 基础地址
	 * @return
	 */
	public static String getWaquUrl(){
		// No field backs this one: without a saved preference the built-in address is used.
		return PrefsUtil.getCommonStringPrefs("url_waqu_api", "http://203.0.113.12/");
	}

	/**
	 * 获取版本名称
	 * @return
	 */
	public static String getVn(){
		return Application.getInstance().getVersionName();
	}

	private static class ConfigXmlHandler extends DefaultHandler {

		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {

			if ("config".equalsIgnoreCase(localName)) {//客户端配置
				// Each attribute goes through StringUtil.getValueOrDefault with the field's
				// current value as fallback. The exception is package-suffix, whose fallback is
				// the application's package name.
				PACKAGE_ID = StringUtil.getValueOrDefault(attributes.getValue("package-suffix"),
						Application.getInstance().getPackageName());
				CLIENT_TAG = StringUtil.getValueOrDefault(attributes.getValue("client-tag"), CLIENT_TAG);
				LAUNCH_TYPE = StringUtil.getValueOrDefault(attributes.getValue("launch_type"), LAUNCH_TYPE);
				PLATFORM = StringUtil.getValueOrDefault(attributes.getValue("platform"), PLATFORM);
				DEFAULT_PROFILES = StringUtil.getValueOrDefault(attributes.getValue("profiles"), DEFAULT_PROFILES);
			} else if ("database".equalsIgnoreCase(localName)) {//默认DB
				DEFAULT_DATABASE = StringUtil.getValueOrDefault(attributes.getValue("name"), DEFAULT_DATABASE);
			} else if ("log".equalsIgnoreCase(localName)) {//统计
				LOG_URL = StringUtil.getValueOrDefault(attributes.getValue("url"), LOG_URL);
				// Falls back to CLIENT_TAG, which a config element earlier in the file may already
				// have changed.
				LOG_TAG = StringUtil.getValueOrDefault(attributes.getValue("tag"), CLIENT_TAG);
				// Boolean.parseBoolean yields true only for "true" in any case, so a value such as
				// "yes" turns the flag off.
				LOG_CLOSED = Boolean.parseBoolean(StringUtil
						.getValueOrDefault(attributes.getValue("closed"),
								String.valueOf(LOG_CLOSED)));
				AD_OPENED = Boolean.parseBoolean(StringUtil
						.getValueOrDefault(attributes.getValue("ad_opened"), (String.valueOf(AD_OPENED))));
				ANALYTICS = Boolean.parseBoolean(StringUtil
						.getValueOrDefault(attributes.getValue("analytics"), String.valueOf(ANALYTICS)));
			} else if ("polling".equalsIgnoreCase(localName)) {//轮询
				ALARM_POLLING_HANDLER = attributes.getValue("handler");
				// interval has no default: a missing or non-numeric value makes Long.parseLong
				// throw, failing the whole parse and, through init, exiting the app.
				POLLING_INTERVAL = Long.parseLong(attributes.getValue("interval"));
			} else if ("blacklist".equalsIgnoreCase(localName)) {//黑名单
				String names = attributes.getValue("name");
				PrefsUtil.saveCommonStringPrefs(DeviceUtil.FLAG_BLACK_LIST, names);
			} else if ("video".equalsIgnoreCase(localName)) {//点播
				AUTH_URL = StringUtil.getValueOrDefault(attributes.getValue("auth-url"), AUTH_URL);
			} else if("imgcolor".equalsIgnoreCase(localName)){//图片默认颜色
				IMAGE_DEF_COLOR = StringUtil.getValueOrDefault(attributes.getValue("value"), IMAGE_DEF_COLOR);
				// Also pushes the split list into Application, so getImageColor picks from these
				// colors from then on.
				Application.getInstance().setImageColor(IMAGE_DEF_COLOR.split(";"));
			}
		}
	}

	/**
	 * 合作商
	 *
	 */
	private static class PartnerXmlHandler extends DefaultHandler {

		public void startElement(String uri, String localName, String name,
								 Attributes attributes) throws SAXException {

			if ("partner".equalsIgnoreCase(localName)) {
				PARTNER_ID = StringUtil.getValueOrDefault(attributes.getValue("id"), PARTNER_ID);
				// MASTER_ROOM_ID has no initial value, so it stays null unless a partner file
				// supplies roomId.
				MASTER_ROOM_ID = StringUtil.getValueOrDefault(attributes.getValue("roomId"), MASTER_ROOM_ID);
				DEFAULT_TOPICIDS = StringUtil.getValueOrDefault(attributes.getValue("tIds"), "");
				DEFAULT_TOPICNAME = StringUtil.getValueOrDefault(attributes.getValue("tName"), "");
			}
		}

	}

}
