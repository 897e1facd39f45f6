/*
 * Gson response for country codes grouped by first letter: datas holds one CountryList per letter,
 * each with its CountryInfo entries. Gson binds by field name here, so spellings such as englist
 * and countrys must match the JSON keys exactly.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class CountryCodeContent extends DataContent{
    @Expose
    public boolean success;
    @Expose
    public List<CountryList> datas;

    public class CountryInfo {
        @Expose
        public String code;
        @Expose
        public String firstChar;
        @Expose
        public String englist;
        @Expose
        public String chinese;
        @Expose
        public String image;
        @Expose
        public String countryId;
    }

    public class CountryList{
        @Expose
        public String firstChar;
        @Expose
        public List<CountryInfo> countrys;
    }
}
