/*
 * Holds the ad placement ID strings for a banner, the home-page video, the rewarded videos in
 * general and Huawei variants, and the splash ad.
 */
package com.lanbevex.android.activity.ad;

public class AdIds {
    public static final String BANNER_Free_Dream_List_POS_ID = "YOUR_BANNER_FREE_DREAM_LIST_POS_ID";//免费梦想列表界面广告
    public static final String HOMEPAGE_PICTURE_VIDEO_POS_ID = "YOUR_HOMEPAGE_PICTURE_VIDEO_POS_ID";//首页视频广告

    // 华为
    public static final String REWARD_VIDEO_AD_POS_ID_NotVIP_HuaWei = "YOUR_HUAWEI_REWARD_VIDEO_NOT_VIP_POS_ID";
    /**
     * The Huawei earn-beans and author placements share the same value, so both rewarded flows
     * request the same placement.
     */
    public static final String REWARD_VIDEO_AD_POS_ID_EarnBeans_HuaWei = "YOUR_HUAWEI_REWARD_VIDEO_POS_ID";
    public static final String REWARD_VIDEO_AD_POS_ID_Author_HuaWei = "YOUR_HUAWEI_REWARD_VIDEO_POS_ID";

    /**
     * Non-Huawei counterparts of the three rewarded-video IDs above, each with its own value.
     */
    public static final String REWARD_VIDEO_AD_POS_ID_NotVIP = "YOUR_REWARD_VIDEO_NOT_VIP_POS_ID";//激励视频广告，非会员广告 id
    public static final String REWARD_VIDEO_AD_POS_ID_EarnBeans = "YOUR_REWARD_VIDEO_EARN_BEANS_POS_ID";//激励视频广告，用于赚跑豆
    public static final String REWARD_VIDEO_AD_POS_ID_Author = "YOUR_REWARD_VIDEO_AUTHOR_POS_ID";//轨迹作者---视频观看广告

    public static final String SPLASH_POS_ID = "YOUR_SPLASH_POS_ID";//开屏广告
}
