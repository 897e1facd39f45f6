/*
 * Wraps one native filter instance through the inherited handle and reads or writes its parameters
 * by string key. There is one getter and setter pair for each value type (int, float, boolean,
 * String), and keys are strings such as the FILTER_PARAM_ and AR parameter names in
 * WaquEditFilterDef. When the handle is 0 the getters return 0, 0.f, false or null, and the
 * setters return without a call.
 */
package com.belvilor.wqedit;

public class WaquEditFilter extends WaquEditObject
{
    /**
     * The 0 returned for an unbound handle equals FILTER_ID_NONE, so an unbound wrapper reads as
     * having no filter.
     */
    public int getFilterId()
    {
        if(invalidObject())
            return 0;

        return nativeGetFilterId(m_internalObject);
    }

    public int getParamIntValue(String key)
    {
        if(invalidObject())
            return 0;

        return nativeGetParamIntValue(m_internalObject, key);
    }

    public float getParamFloatValue(String key)
    {
        if(invalidObject())
            return 0.f;

        return nativeGetParamFloatValue(m_internalObject, key);
    }

    public boolean getParamBoolValue(String key)
    {
        if(invalidObject())
            return false;

        return nativeGetParamBoolValue(m_internalObject, key);
    }

    /**
     * Unlike the numeric and boolean getters, the fallback here is null, so callers must
     * null-check before using the result.
     */
    public String getParamStringValue(String key)
    {
        if(invalidObject())
            return null;

        return nativeGetParamStringValue(m_internalObject, key);
    }

    public void setParamIntValue(String key, int value)
    {
        if(invalidObject())
            return;

        nativeSetParamIntValue(m_internalObject, key, value);
    }

    public void setParamFloatValue(String key, float value)
    {
        if(invalidObject())
            return;

        nativeSetParamFloatValue(m_internalObject, key, value);
    }

    public void setParamBoolValue(String key, boolean value)
    {
        if(invalidObject())
            return;

        nativeSetParamBoolValue(m_internalObject, key, value);
    }

    public void setParamStringValue(String key, String value)
    {
        if(invalidObject())
            return;

        nativeSetParamStringValue(m_internalObject, key, value);
    }

    public static native int nativeGetFilterId(long internalObject);

    public static native int nativeGetParamIntValue(long internalObject, String key);

    public static native float nativeGetParamFloatValue(long internalObject, String key);

    public static native boolean nativeGetParamBoolValue(long internalObject, String key);

    public static native String nativeGetParamStringValue(long internalObject, String key);

    public static native void nativeSetParamIntValue(long internalObject, String key, int value);

    public static native void nativeSetParamFloatValue(long internalObject, String key, float value);

    public static native void nativeSetParamBoolValue(long internalObject, String key, boolean value);

    public static native void nativeSetParamStringValue(long internalObject, String key, String value);
}
