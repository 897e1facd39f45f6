/*
 * Catalogs the filters known to the editor: integer IDs grouped by kind, string keys for filter
 * parameters, parameter type codes and catalog bit flags. The two plain holder classes,
 * WaquEditFilterDesc and WaquEditFilterParamDef, are allocated here and filled in by native code.
 * getFilterDesc and getFilterParamDef return the filled holder, or null when the native lookup
 * reports false. The fixed ID lists supply the color/shape filters and the transitions in a set
 * order.
 */
package com.belvilor.wqedit;

import java.util.ArrayList;

public class WaquEditFilterDef
{
    //特殊定义的滤镜ID
    public static final int FILTER_ID_NONE                     = 0;
    /**
     * ID 0 is the value that addFilter in WaquEditClip treats as a request to remove the filter at
     * index 0 rather than to add one.
     */
    public static final int FILTER_ID_ORIGIN                   = 1;

    // AR滤镜参数
    public static final String WAQU_SENSETIME_AR_PARAM_ID_STICKER_PATH = "sticker_path";
    /**
     * These strings are used as the key argument of WaquEditFilter's getParam and setParam
     * methods.
     */
    public static final String WAQU_SENSETIME_AR_PARAM_ID_USED_BEAUTY = "used_beauty";
    public static final String WAQU_SENSETIME_AR_PARAM_ID_SMOOTH = "smooth";
    public static final String WAQU_SENSETIME_AR_PARAM_ID_REDDEN = "redden";
    public static final String WAQU_SENSETIME_AR_PARAM_ID_WHITEN = "whiten";
    public static final String WAQU_SENSETIME_AR_PARAM_ID_SHRINK_JAW = "shrink_jaw";
    public static final String WAQU_SENSETIME_AR_PARAM_ID_SHRINK_FACE = "shrink_face";
    public static final String WAQU_SENSETIME_AR_PARAM_ID_ENLARGE_EYE = "enlarge_eye";
    
    // 滤镜参数类型
    public static final int FILTER_PARAM_TYPE_INT = 1;
    /**
     * The four type codes match the four getter/setter families in WaquEditFilter; paramType in
     * WaquEditFilterParamDef holds one of them.
     */
    public static final int FILTER_PARAM_TYPE_FLOAT = 2;
    public static final int FILTER_PARAM_TYPE_BOOL = 3;
    public static final int FILTER_PARAM_TYPE_STRING = 4;

    /**
     * Catalog values are distinct single bits (1, 2, 4, 8, 0x10, 0x100), so they can be OR-ed into
     * a mask and tested with &. For example, BEAUFY|AR gives 0x11, and 0x11 & FILTER_CATALOG_COLOR
     * gives 0.
     */
    public static final int FILTER_CATALOG_BEAUFY           =0x00000001;
    public static final int FILTER_CATALOG_COLOR          =0x00000002;
    public static final int FILTER_CATALOG_SHAPE_CHANGE    =0x00000004;
    public static final int FILTER_CATALOG_SPLIT_SCREEN      =0x00000008;
    public static final int FILTER_CATALOG_AR         =0x00000010;
    public static final int FILTER_CATALOG_TRANSITION =0x00000100;
    
    //转场参数
    public static final int FILTER_ID_TRANS_VIDEOFADE                = 10000;
    /**
     * Transition IDs run contiguously from 10000 to 10007, and getVideoTransitionIdList returns
     * exactly these.
     */
    public static final int FILTER_ID_TRANS_PUSH_LEFTTORIGHT         = 10001;
    public static final int FILTER_ID_TRANS_PUSH_RIGHTTOLEFT         = 10002;
    public static final int FILTER_ID_TRANS_PUSH_TOPTOBOTTOM         = 10003;
    public static final int FILTER_ID_TRANS_PUSH_BOTTOMTOTOP         = 10004;
    
    public static final int FILTER_ID_TRANS_WIPE_DISSOLVE            = 10005;
    public static final int FILTER_ID_TRANS_WIPE_LOUVER              = 10006;
    public static final int FILTER_ID_TRANS_WIPE_STAR                = 10007;

    //分屏参数ID
    public static final int FILTER_ID_SPLIT_SCREEN_2x2                  = 400; 
    public static final int FILTER_ID_SPLIT_SCREEN_3x3                  = 401; 
    public static final int FILTER_ID_SPLIT_SCREEN_4x4                  = 402; 
    
    //自定义滤镜参数
    public static final int FILTER_ID_TRANSFORM_2D                       = 500;

    /**
     * Parameter keys declared alongside FILTER_ID_TRANSFORM_2D, read and written as strings
     * through WaquEditFilter.
     */
    public static final String FILTER_PARAM_TRANSFORM_ANCHOR_X = "anchor_x";
    public static final String FILTER_PARAM_TRANSFORM_ANCHOR_Y = "anchor_y";
    public static final String FILTER_PARAM_TRANSFORM_ROTATION_ANGLE = "rotation_angle";
    public static final String FILTER_PARAM_TRANSFORM_SCALE_X = "scale_x";
    public static final String FILTER_PARAM_TRANSFORM_SCALE_Y = "scale_y";
    public static final String FILTER_PARAM_TRANSFORM_TRANSLATION_X = "translation_x";
    public static final String FILTER_PARAM_TRANSFORM_TRANSLATION_Y = "translation_y";

    //美颜类滤镜参数ID
    public static final int FILTER_ID_BLUR                              = 101;
    
    //颜色类滤镜参数
    public static final int FILTER_ID_SUMMER                = 200;
    public static final int FILTER_ID_SWEET                 = 201;
    public static final int FILTER_ID_HONEY_POMELO          = 202;
    public static final int FILTER_ID_1977                  = 203;
    public static final int FILTER_ID_SNOW                  = 204;
    public static final int FILTER_ID_WARM_SUN              = 205;
    public static final int FILTER_ID_WARM_TEA              = 206;
    public static final int FILTER_ID_LOMO                  = 207;
    public static final int FILTER_ID_DUNE                  = 208;
    public static final int FILTER_ID_LIGHT_WINE            = 209;
    public static final int FILTER_ID_CHARM                 = 210;
    public static final int FILTER_ID_FILM                  = 211;
    public static final int FILTER_ID_BLACK_WHITE           = 212;
    public static final int FILTER_ID_MOONLIGHT             = 213;
    public static final int FILTER_ID_CINNABRA              = 214;
    public static final int FILTER_ID_FRESH                 = 215;
    public static final int FILTER_ID_SUNSET                = 216;
    public static final int FILTER_ID_COLOR_SPACE           = 217;
    public static final int FILTER_ID_MONO                  = 218;
    public static final int FILTER_ID_HAZE                  = 219;
    public static final int FILTER_ID_RGB_SHIFT             = 220;

    //变形类滤镜ID
    public static final int FILTER_ID_BULGE_DISTORTION      = 300;
    public static final int FILTER_ID_SPHERE_REFRACTION     = 301;
    public static final int FILTER_ID_BADTV                 = 302;
    
    //AR参数ID
    public static final int FILTER_ID_SensettimeFx          = 600;

    //滤镜定义
    public static class WaquEditFilterParamDef
    {
        /**
         * Filled by nativeGetFilterParamDef. paramType holds a FILTER_PARAM_TYPE_ code, and the
         * int, flt, bool and str field groups are named after those same types. Fields the native
         * side does not set keep Java defaults (0, 0.0f, false or null).
         */
        public String paramName_en;
        public String paramName_zh_cn;
        public int paramType;
        public int intMax;
        public int intMin;
        public int intDef;
        public float fltMax;
        public float fltMin;
        public float fltDef;
        public boolean boolDef;
        public String strDef;
    }
    
    public static class WaquEditFilterDesc
    {
        /**
         * Filled by nativeGetFilterDesc; any field it leaves unset keeps its Java default of 0 or
         * null.
         */
        public int filterId; //滤镜ID
        public int catalog;
        public String name_zh_ch;
        public String coverPath;
        public int  minVer;
    }

    /**
     * A fresh holder is allocated on each call and handed to native code. A false result discards
     * the holder, and the caller gets null instead.
     */
    public static WaquEditFilterDesc getFilterDesc(int filterId)
    {
        WaquEditFilterDesc desc = new WaquEditFilterDesc();
        if(!nativeGetFilterDesc(filterId, desc))
            return null;

        return desc;
    }
    
    public static ArrayList getFilterParamList(int filterId)
    {
        ArrayList arrayFilterParam = new ArrayList();
 
        return arrayFilterParam;
    }
    
    /**
     * Follows the same pattern as getFilterDesc: a new holder per call, and null when
     * nativeGetFilterParamDef returns false.
     */
    public static WaquEditFilterParamDef getFilterParamDef(int filterId, String paramName)
    {
        WaquEditFilterParamDef paramDef = new WaquEditFilterParamDef();
        if(!nativeGetFilterParamDef(filterId, paramName, paramDef))
            return null;
        
        return paramDef;
    }
    
     /**
     * 颜色类与变形类滤镜ID列表
     */
    public static ArrayList<Integer> getColorFilterIdListForShareBaby()
    {
        // The order is fixed: the 21 color IDs 200 to 220, then the three shape IDs 300 to 302,
        // for 24 entries in all. FILTER_ID_BLUR, split-screen, transform and AR IDs are not
        // included. A new list is built on each call, so callers may modify it.
        ArrayList<Integer> arrayFilterList=new ArrayList<Integer>();
        
        arrayFilterList.add(FILTER_ID_SUMMER);
        arrayFilterList.add(FILTER_ID_SWEET);
        arrayFilterList.add(FILTER_ID_HONEY_POMELO);
        
        arrayFilterList.add(FILTER_ID_1977);
        arrayFilterList.add(FILTER_ID_SNOW);
        arrayFilterList.add(FILTER_ID_WARM_SUN);
        arrayFilterList.add(FILTER_ID_WARM_TEA);
        
        arrayFilterList.add(FILTER_ID_LOMO);
        arrayFilterList.add(FILTER_ID_DUNE);
        arrayFilterList.add(FILTER_ID_LIGHT_WINE);
        arrayFilterList.add(FILTER_ID_CHARM);        
        arrayFilterList.add(FILTER_ID_FILM);
        arrayFilterList.add(FILTER_ID_BLACK_WHITE);
         
         arrayFilterList.add(FILTER_ID_MOONLIGHT);
         arrayFilterList.add(FILTER_ID_CINNABRA);
         arrayFilterList.add(FILTER_ID_FRESH);
         arrayFilterList.add(FILTER_ID_SUNSET);
         arrayFilterList.add(FILTER_ID_COLOR_SPACE);
         arrayFilterList.add(FILTER_ID_MONO);
      arrayFilterList.add(FILTER_ID_HAZE);
      arrayFilterList.add(FILTER_ID_RGB_SHIFT);
         
        arrayFilterList.add(FILTER_ID_BULGE_DISTORTION);
        arrayFilterList.add(FILTER_ID_SPHERE_REFRACTION);
        arrayFilterList.add(FILTER_ID_BADTV);
        
        return arrayFilterList;
    }
    
    public static ArrayList<Integer> getVideoTransitionIdList()
    {
        // Holds the eight transition IDs from 10000 to 10007 in ascending order, in a new list on
        // each call.
        ArrayList<Integer> transitionList = new ArrayList<Integer>();
        
        transitionList.add(FILTER_ID_TRANS_VIDEOFADE);
        transitionList.add(FILTER_ID_TRANS_PUSH_LEFTTORIGHT);
        transitionList.add(FILTER_ID_TRANS_PUSH_RIGHTTOLEFT);
        transitionList.add(FILTER_ID_TRANS_PUSH_TOPTOBOTTOM);
        transitionList.add(FILTER_ID_TRANS_PUSH_BOTTOMTOTOP);
        transitionList.add(FILTER_ID_TRANS_WIPE_DISSOLVE);
        transitionList.add(FILTER_ID_TRANS_WIPE_LOUVER);
        transitionList.add(FILTER_ID_TRANS_WIPE_STAR);
        
        return transitionList;
    }
    
    /**
     * Both natives fill the passed holder in place and report success as a boolean; the callers
     * above rely on a false result to return null.
     */
    public native static boolean nativeGetFilterDesc(int filterId, WaquEditFilterDesc desc);
    public native static boolean nativeGetFilterParamDef(int filterId, String paramName, WaquEditFilterParamDef paramDef);
}
