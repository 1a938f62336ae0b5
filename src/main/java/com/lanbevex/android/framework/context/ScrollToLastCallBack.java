/*
 * Single-method callback that hands the implementer an Integer index.
 */
package com.lanbevex.android.framework.context;

/**
 * 
 * 功能说明：滚动到最后一项的回滚接口,主要用来实现在滚动到某个位置后继续加载
 *
 */
public interface ScrollToLastCallBack {

    public void onScrollToLast(Integer index);
}
