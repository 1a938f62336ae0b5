// Stand-in for the JShare SDK's Wechat platform, which no registry serves: its platform name.
package cn.jiguang.share.wechat;

public class Wechat {
    public static final String Name = "Wechat";
}
