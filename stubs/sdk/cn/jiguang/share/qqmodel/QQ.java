// Stand-in for the JShare SDK's QQ platform, which no registry serves: its platform name.
package cn.jiguang.share.qqmodel;

public class QQ {
    public static final String Name = "QQ";
}
