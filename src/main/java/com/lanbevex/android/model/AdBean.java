/*
 * Describes one advertisement with a type code, content text in two variants, an ID and a url. The
 * fields are public and the setters add nothing, so a direct field write and a setter call have
 * the same effect; unlike most beans here it does not extend Node.
 */
package com.lanbevex.android.model;

import java.io.Serializable;

/**
 * 广告
 */
public class AdBean implements Serializable {
    public int AdType;
    public String Content;
    public String ContentEng;
    public int ID;
    public String url;

    public int getAdType() {
        return AdType;
    }

    public String getContent() {
        return Content;
    }

    public String getContentEng() {
        return ContentEng;
    }

    public int getID() {
        return ID;
    }

    public String getUrl() {
        return url;
    }

    public void setAdType(int adType) {
        AdType = adType;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setContentEng(String contentEng) {
        ContentEng = contentEng;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
