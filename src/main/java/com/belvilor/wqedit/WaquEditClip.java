/*
 * Wraps one clip held by the native editing engine, reached through the inherited handle
 * m_internalObject. Every public method first checks invalidObject(), and when the handle is 0 it
 * returns a fallback (-1, "", null or false) or does nothing, without entering native code.
 * Timing, transform, volume and pan-and-scan calls go straight to static native methods that take
 * the handle as their first argument. Filter methods return WaquEditFilter wrappers built on the
 * native side, and filters are addressed by index, so indexes bounded by getFilterCount are the
 * ones to pass to getFilterByIndex, modifyFilter and removeFilter.
 */
package com.belvilor.wqedit;

public class WaquEditClip extends WaquEditObject
{
    //素材类型定义：
    /**未知类型*/
    public static final  int CLIP_TYPE_UNKNOWN = -1;
    /**音视频混合类型*/
    public static final int CLIP_TYPE_VIDEO_AUDIO = 0;
    /**视频类型*/
    public static final int CLIP_TYPE_VIDEO = 1;
    /**音频类型*/
    public static final int CLIP_TYPE_AUDIO = 2;
    /**静态图片类型*/
    public static final int CLIP_TYPE_IMAGE = 3;
    /**和轨道长度相匹配的虚拟片段（根据配置，片段可被拉伸）*/
    public static final int CLIP_TYPE_VIRTUAL_CLIP = 4;
    
    /**正常播放模式*/
    public static final int IMAGE_MOTION_MODE_NORMAL = 0;
    /**放大后放到信箱播放模式*/
    public static final int IMAGE_MOTION_MODE_LETTER_BOX_ZOOM_IN = 1;
    /**缩小放到信箱播放模式*/
    public static final int IMAGE_MOTION_MODE_LETTER_BOX_ZOOM_OUT = 2;
    /**Pan&Scan 播放模式*/
    public static final int IMAGE_MOTION_MODE_PAN_AND_SCAN = 3;

    /**
     * Returns one of the CLIP_TYPE_ values as reported natively; the -1 returned for an unbound
     * handle equals CLIP_TYPE_UNKNOWN, so callers cannot tell the two cases apart.
     */
    public int getClipType()
    {
        if(invalidObject())
            return -1;
        
        return nativeGetClipType(m_internalObject);
    }

    public String getFilePath()
    {
        if(invalidObject())
            return "";
        
        return nativeGetFilePath(m_internalObject);
    }
    
    public long getClipMediaLength()
    {
        if(invalidObject())
            return -1;
        
        return  nativeGetClipMediaLength(m_internalObject);
    }
    
    /**
     * The trim in and out points share one native getter, selected by the boolean: true reads the
     * in point and false the out point. setTrimIn and setTrimOut use the same convention with
     * nativeSetTrimPosition.
     */
    public long getTrimIn()
    {
        if(invalidObject())
            return -1;
        
        return nativeGetTrimPosition(m_internalObject, true);
    }

    public long getTrimOut()
    {
        if(invalidObject())
            return -1;
        
        return  nativeGetTrimPosition(m_internalObject, false);
    }

    /**
     * Returns whatever the native setter returns, or -1 when the handle is 0; nothing on the Java
     * side clamps trimIn against the media length or the out point.
     */
    public long setTrimIn(long trimIn)
    {
        if(invalidObject())
            return -1;
        
        return nativeSetTrimPosition(m_internalObject, true, trimIn);
    }
    
    public long setTrimOut(long trimOut)
    {
        if(invalidObject())
            return -1;
        
        return  nativeSetTrimPosition(m_internalObject, false, trimOut);
    }
    
    /**
     * Sequence positions use the same true/false selector as the trim calls, here passed to
     * nativeGetSequencePosition.
     */
    public long getSequenceIn()
    {
        if(invalidObject())
            return -1;
        
        return nativeGetSequencePosition(m_internalObject, true);
    }

    public long getSequenceOut()
    {
        if(invalidObject())
            return -1;
        
        return  nativeGetSequencePosition(m_internalObject, false);
    }


    public long getClipLength()
    {
        if(invalidObject())
            return -1;
        
        return  nativeGetClipLength(m_internalObject);
    }
    
    /**
     * Coordinates, angle and scale factors reach native code unchanged; no range is checked here.
     */
    public void setCenterPostion(float x, float y)
    {
        if(invalidObject())
            return;
        
        nativeSetCenterPosition(m_internalObject, x, y);
    }
    
    public void setRotationAngle(float rotationAngle)
    {
        if(invalidObject())
            return;
        
        nativeSetRotationAngle(m_internalObject, rotationAngle);      
    }
    
    public void setScale(float scaleX, float scaleY)
    {
        if(invalidObject())
            return;
        
        nativeSetScale(m_internalObject, scaleX, scaleY);    
    }
    
    /**
     * mode is meant to be one of the IMAGE_MOTION_MODE_ constants but is forwarded without
     * validation; the matching getter returns -1 on a 0 handle.
     */
    public void setImageClipMotionMode(int mode)
    {
        if(invalidObject())
            return;
        
        nativeSetImageClipMotionMode(m_internalObject,mode);
    }
    
    public int getImageClipMotionMode()
    {
        if(invalidObject())
            return -1;
        
        return nativeGetImageClipMotionMode(m_internalObject);
    }
    
    public void setVolume(int volume)
    {
        if(invalidObject())
            return;
        
        nativeSetVolumne(m_internalObject, volume);
    }
    
    /**
     * Both factors are forwarded exactly as given, with no range or ordering check between start
     * and end.
     */
    public void setPanAndScanParameters(float startFactor, float endFactor)
    {
        if(invalidObject())
            return;
        
        nativeSetPanAndScanParameters(m_internalObject, startFactor,  endFactor);
    }
    
    public int getClipTrackIndex()
    {
        if(invalidObject())
            return -1;
        
        return nativeGetClipTrackIndex(m_internalObject);
    }

    public int getClipTrackType()
    {
        if(invalidObject())
            return -1;
        
        return nativeGetClipTrackType(m_internalObject);
    }

    public int getClipIndex()
    {
        if(invalidObject())
            return -1;
        
        return nativeGetClipIndex(m_internalObject);
    }

    /**
     * A filterId of 0 (FILTER_ID_NONE in WaquEditFilterDef) adds nothing; it removes the filter at
     * index 0 and returns null. That branch runs before the handle check, but removeFilter repeats
     * the check, so a 0 handle still reaches no native code.
     */
    public WaquEditFilter addFilter(int filterId)
    {
        if(filterId == 0)
        {
            removeFilter(0);
            return null;
        }

        if(invalidObject())
            return null;

        return nativeAddFilter(m_internalObject, filterId);
    }

    /**
     * Puts filterId at the given index through native code and returns the resulting wrapper, or
     * null on an unbound clip.
     */
    public WaquEditFilter modifyFilter(int filterId, int index)
    {
        if(invalidObject())
            return null;

        return nativeModifyFilter(m_internalObject, filterId, index);
    }

    /**
     * false covers both a 0 handle and a false result from native code.
     */
    public boolean removeFilter(int index)
    {
        if(invalidObject())
            return false;

        return nativeRemoveFilter(m_internalObject, index);
    }

    public boolean clearFilters()
    {
        if(invalidObject())
            return false;

        return nativeClearFilters(m_internalObject);
    }

    public WaquEditFilter getFilterByIndex(int index)
    {
        if(invalidObject())
            return null;

        return nativeGetFilterByIndex(m_internalObject, index);
    }

    /**
     * Returns -1 on a 0 handle, so a loop of the form i < getFilterCount() runs zero times instead
     * of failing.
     */
    public int getFilterCount()
    {
        if(invalidObject())
            return -1;

        return nativeGetFilterCount(m_internalObject);
    }

    
    
    //jni部分
    public static native int nativeGetClipType(long internal);
    /**
     * The native entry points are static and receive the handle explicitly; calling them directly
     * bypasses the 0-handle guards in the public methods.
     */
    public static native String nativeGetFilePath(long internal);
    public static native long nativeGetClipMediaLength(long internal);


    public static native long nativeGetClipLength(long internal);
    public static native long nativeGetSequencePosition(long internal, boolean trimin);
    public static native long nativeSetTrimPosition(long internal, boolean trimin, long trim);
    public static native long nativeGetTrimPosition(long internal, boolean trimin);
    

    public static native void nativeSetRotationAngle(long internal, float rotationAngle);
    public static native void nativeSetScale(long internal, float scaleX, float scaleY);
    public static native void nativeSetCenterPosition(long internal, float x, float y);
    public static native void nativeSetImageClipMotionMode(long internal, int mode);
    public static native int nativeGetImageClipMotionMode(long internal);
    public static native void nativeSetVolumne(long internal, int volume);
    public static native void nativeSetPanAndScanParameters(long internal, float startFactor, float endFactor);
    
    public static native int nativeGetClipTrackIndex(long internal);
    public static native int nativeGetClipTrackType(long internal);
    public static native int nativeGetClipIndex(long internal);

    public static native WaquEditFilter nativeAddFilter(long internal, int id);

    public static native WaquEditFilter nativeModifyFilter(long internal, int id, int index);

    public static native boolean nativeRemoveFilter(long internal, int index);

    public static native boolean nativeClearFilters(long internal);

    public static native WaquEditFilter nativeGetFilterByIndex(long internal, int index);

    public static native int nativeGetFilterCount(long internal);
}
