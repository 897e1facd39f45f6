/*
 * Decides whether the running process is the app's main one. It finds this pid among the running
 * processes and compares that process's name with the package name. A missing service, a null
 * list, no matching pid or an exception leaves the name null, and the answer is then true.
 */
package cn.ixdania.admobgensdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * 进程信息
 */
public class AppInfo2 {

    /**
     * 当前进程名与包名相同即为主进程；取不到进程名时按主进程处理
     */
    public static boolean isMainProcess(Context context) {
        String processName = null;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
            if (processes != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        processName = info.processName;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A process named as the package plus a suffix, such as ":remote", differs from the
        // package name and gives false.
        return processName == null || processName.equals(context.getPackageName());
    }
}
