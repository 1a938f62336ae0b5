// Stand-in for the JShare SDK's SinaWeibo platform, which no registry serves: its platform name.
package cn.jiguang.share.weibo;

public class SinaWeibo {
    public static final String Name = "SinaWeibo";
}
