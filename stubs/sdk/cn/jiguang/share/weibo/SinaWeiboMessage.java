// Stand-in for the JShare SDK's SinaWeiboMessage platform, which no registry serves: its platform name.
package cn.jiguang.share.weibo;

public class SinaWeiboMessage {
    public static final String Name = "SinaWeiboMessage";
}
