/*
 * Static pass-through to native editor settings: maximum edit resolution, default image duration
 * and the default transition choice. No state is kept on the Java side and nothing is validated.
 * Each value goes to native code as given, and the getter reads back from there.
 */
package com.belvilor.wqedit;

public class WaquEditSettings
{
   public static void setMaxEditResolution(int resolution)
    {
        nativeSetMaxEditResolution(resolution);
    }
    
    public static long getDefaultImageDuration()
    {
        return nativeGetDefaultImageDuration();
    }
    
    public static void setDefaultImageDuration(long duration)
    {
        nativeSetDefaultImageDuration(duration);
    }
    
    public static void setDefaultTransitionId(int transitionId)
    {
        nativeSetDefaultTransitionId(transitionId);
    }
    
    public static void setDefaultAddTransition(boolean bAdd)
    {
        nativeSetDefaultAddTransition(bAdd);
    }
    
    public native static void nativeSetMaxEditResolution(int resolution);
    
    
    public native static long nativeGetDefaultImageDuration();
    
    public native static void nativeSetDefaultImageDuration(long duration);
    
    public native static void nativeSetDefaultTransitionId(int transitionId);
    
    public native static void nativeSetDefaultAddTransition(boolean bAdd);
}
