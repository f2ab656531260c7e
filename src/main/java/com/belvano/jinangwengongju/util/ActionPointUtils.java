/*
 * Wraps ActivityManager for the cooling feature. It reads the package on top of the front task,
 * kills the background processes of other apps, and reports available memory in MB. A caller
 * passes the top package from getTopActivityPackageName into freeMemory so that app is spared, and
 * can call getAvailMemory before and after to see how much was freed.
 */
package com.belvano.jinangwengongju.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 降温（释放内存）用到的工具方法，主界面和浮窗共用。
 */
public class ActionPointUtils
{
    /**
     * 前台任务最上面的界面所属的包名，没有任务时返回null
     */
    public static String getTopActivityPackageName(Context context)
    {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the top one, so index 0 below is the only entry.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty())
        {
            return null;
        }
        return tasks.get(0).topActivity.getPackageName();
    }

    /**
     * 杀死正在运行的应用的后台进程，跳过用户当前所在的应用和本应用
     */
    public static void freeMemory(Context context, String packageName)
    {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null)
        {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes)
        {
            for (String pkg : process.pkgList)
            {
                // A null packageName never equals pkg, so in that case only this app is spared.
                // Each package in a process's pkgList is checked on its own.
                if (!pkg.equals(packageName) && !pkg.equals(context.getPackageName()))
                {
                    // Kills by package name, so a package listed in several processes is killed
                    // once per entry.
                    am.killBackgroundProcesses(pkg);
                }
            }
        }
    }

    /**
     * 可用内存，单位MB
     */
    public static long getAvailMemory(Context context)
    {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Integer division truncates: 1572864 bytes (1.5 MB) gives 1.
        return mi.availMem / (1024 * 1024);
    }
}
