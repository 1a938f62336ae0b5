// Stand-in for the JShare SDK's QZone platform, which no registry serves: its platform name.
package cn.jiguang.share.qqmodel;

public class QZone {
    public static final String Name = "QZone";
}
