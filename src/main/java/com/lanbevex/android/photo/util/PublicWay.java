package com.lanbevex.android.photo.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择的公共状态
 */
public class PublicWay {
    /**
     * The picture screens opened for a selection; the publishing screens finish them all when they
     * close.
     */
    public static List<Activity> activityList = new ArrayList<Activity>();

    /**
     * 可选图片的最大张数
     */
    public static int num = 9;
}
