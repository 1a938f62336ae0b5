/*
 * Groups cities under one province for a letter-indexed city list, holding the province name and
 * ID, a sort-letter string and a list of ChildItem cities. Unlike the other models here it does
 * not extend Node. Its fields are public, so they can be read or replaced without going through
 * the accessors.
 */
package com.lanbevex.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示字母++城市的数据结构
 * 外层：省份
 */
public class GroupItem implements Serializable{

    public String Province;// 省
    public String ProvinceID;// 省ID
    public String sortLetters;// 显示数据拼音的首字母
    public List<ChildItem> Cities = new ArrayList<ChildItem>();//城市列表

    public List<ChildItem> getCities() {
        return Cities;
    }

    public String getProvince() {
        return Province;
    }

    public String getProvinceID() {
        return ProvinceID;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setCities(List<ChildItem> cities) {
        Cities = cities;
    }

    public void setProvince(String province) {
        Province = province;
    }

    public void setProvinceID(String provinceID) {
        ProvinceID = provinceID;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
