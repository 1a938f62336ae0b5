/*
 * Callback that passes on a click on a share platform in the share board.
 */
package com.lanbevex.android.jshare;

/**
 * 分享框的监听事件,将监听事件抛出去
 */

public interface ShareBoardlistener {
    void onclick(SnsPlatform snsPlatform, String platform);
}
