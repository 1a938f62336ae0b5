// Stand-in for the JShare SDK's WechatFavorite platform, which no registry serves: its platform name.
package cn.jiguang.share.wechat;

public class WechatFavorite {
    public static final String Name = "WechatFavorite";
}
