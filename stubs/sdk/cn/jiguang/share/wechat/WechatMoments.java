// Stand-in for the JShare SDK's WechatMoments platform, which no registry serves: its platform name.
package cn.jiguang.share.wechat;

public class WechatMoments {
    public static final String Name = "WechatMoments";
}
