/*
 * Asks the server whether a newer app version exists and, if one is offered, shows an upgrade
 * dialog that can start a download. checkBackgroundDate stores the activity and the fromSettings
 * flag and then calls the inherited start(). generalUrl builds the request URL and onSuccess
 * handles the response text. On success a package downloaded earlier in the files directory is
 * deleted first. The response is then parsed into a version object, and the user sees a dialog, a
 * "latest version" toast, or nothing. onError and onAuthFailure do nothing.
 */
package com.belvilor.android.firebull.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.dialog.DownloadDialog;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.update.PartnerVertion;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.io.File;

public class UpdateUtil extends StringRequestWrapper{

    /**
     * onSuccess reads both fields, so they must be set through checkBackgroundDate before the
     * request starts.
     */
    public Activity context;
    public boolean fromSettings;

    public void checkBackgroundDate(Activity context,boolean fromSettings) {
        this.context = context;
        this.fromSettings = fromSettings;
        start();
    }

    @Override
    public String generalUrl() {
        ParamBuilder params = new ParamBuilder();
        params.append("app", Config.CLIENT_TAG);
        params.append("versionCode", Application.getInstance().getVersionCode());
        // launchCount is 1 when the preference has never been written.
        params.append("launchCount",PrefsUtil.getCommonIntPrefs("flag_app_launch_count", 1));
        return WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().UPDATE_URL);
    }

    @Override
    public void onSuccess(String paramString) {
        if(!fromSettings){
            // Only automatic checks set MainActivity.hasShowUpdate. A check started from settings
            // leaves it as it is.
            MainActivity.hasShowUpdate = true;
        }
        //删除缓存文件
        checkPreDownloadApk(context);
        checkUpdate(context,paramString,fromSettings);
    }

    @Override
    public void onError(int errorStatus, VolleyError e) {

    }

    @Override
    public void onAuthFailure(int errorStatus) {

    }

 /**
   * 检查缓存的apk
   */
  private void checkPreDownloadApk(Activity context) {
      try {
          File file = context.getFilesDir();
          File[] files = file.listFiles();
          for (File f : files) {
              String name = f.getName();
              // A match must be a regular file whose name contains the client tag and ends in
              // .apk. The loop stops at the first match, so each call deletes at most one file.
              if (f.isFile() && name.contains(Config.CLIENT_TAG) && name.endsWith(".apk")) {
                  FileHelper.delete(f.getAbsolutePath());
                  break;
              }
          }
      } catch (RuntimeException e) {
          LogUtil.e(e);
      }
  }
  
  /**
   * 检查更新
   */
  private void checkUpdate(final Activity context, String result, boolean showResult) {
      // A null dto means no update is offered. showResult carries fromSettings, so only checks
      // from settings log the analytics event (dto 1 or 0) and show the "already latest" toast.
      PartnerVertion dto = ServiceManager.getUpdateService().checkVersionSync(result);
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      if(showResult){
    	  Analytics.getInstance().event("esetting", "type:vercheck", "dto:" + (dto == null ? 0 : 1));
      }
      if (dto != null) {
          // The back key and taps outside cannot dismiss the dialog, so the user has to pick a
          // button.
          builder.setCancelable(false).setTitle("升级提示");
          LinearLayout ll = new LinearLayout(context);
          ll.setOrientation(LinearLayout.VERTICAL);
          ScrollView sv = new ScrollView(context);
          sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
          TextView sv_text = new TextView(context);
          // The server text holds a literal backslash followed by n, and each such pair becomes a
          // real line break.
          sv_text.setText(dto.description.replace("\\n", "\n"));
          sv_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
          sv_text.setPadding(20, 20, 20, 20);
          sv_text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
          sv.addView(sv_text);
          ll.addView(sv);
          builder.setView(ll);
          PartnerVertion finalDto1 = dto;
          builder.setPositiveButton(R.string.app_sure, (dialog, which) -> {
              dialog.dismiss();
              try {
                  // Example: remoteVersionCode 120 gives <filesDir>/<CLIENT_TAG>_120.apk. Any file
                  // already at that path is deleted before DownloadDialog is shown with the path.
                  String path = context.getFilesDir().getAbsolutePath() + File.separator + Config.CLIENT_TAG + "_" + finalDto1.remoteVersionCode + ".apk";
                  if(new File(path).exists() && new File(path).exists()){
                      FileHelper.delete(path);
                  }
                  DownloadDialog downloadDialog = new DownloadDialog(context);
                  downloadDialog.showDialog(path);
              } catch (Exception e) {
                  LogUtil.e(e);
              }
          });

          PartnerVertion finalDto2 = dto;
          builder.setNegativeButton(R.string.app_cancel,(dialog, which) -> {
              dialog.dismiss();
              try {
                  // When the update is mandatory, cancelling closes the activity, so the app
                  // cannot be used without upgrading from here.
                  if (finalDto2.mustUpdate) {
                      context.finish();
                  }
              } catch (Exception e) {
                  LogUtil.e(e);
              }
          });

          // The dialog is shown only while the activity is not finishing, because showing a dialog
          // on a closing activity can fail for lack of a valid window.
          if(!context.isFinishing()){
        	  builder.create().show();
          }
      }else if(showResult){
    	  CommonUtil.showToast(context, "当前已经是最新版本", Toast.LENGTH_LONG);
      }
  }
}
