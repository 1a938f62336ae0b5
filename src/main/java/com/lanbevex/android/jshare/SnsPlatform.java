/*
 * Plain mutable record filled by ShareBoard.createSnsPlatform; ShareBoard's adapter reads its
 * label, keyword and icon names to draw each cell.
 */
package com.lanbevex.android.jshare;

/**
 * 分享面板上的一个平台
 */
public class SnsPlatform {
    /**
     * Name of the string resource shown as the label; the keyword is shown when there is none.
     */
    public String mShowWord;
    /**
     * The JShare platform name, handed to ShareBoardlistener on a tap.
     */
    public String mKeyword;
    /**
     * Names of the drawable resources of the icon.
     */
    public String mIcon;
    public String mGrayIcon;
    public int mIndex;
}
