package com.lanbevex.android;

/** Permission 访问权限管理*/
public final class Manifest {
    /**
     * Custom permission names; changing a value changes which permission any use refers to.
     */
    public static final class permission {
        /** Permission for the SDK broadcast. */
        public static final String KW_SDK_BROADCAST = "com.lanbevex.android.permission.KW_SDK_BROADCAST";

        /** 接收极光推送消息的权限 */
        public static final String JPUSH_MESSAGE = "com.lanbevex.android.permission.JPUSH_MESSAGE";
    }
}
