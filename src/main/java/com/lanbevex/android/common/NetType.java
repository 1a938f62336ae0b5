/*
 * Classifies the active connection in order: no connection, Wi-Fi, any other non-mobile type, then
 * mobile by subtype. Only the older mobile subtypes are split further, by the lower-case prefix of
 * their access point name.
 */
package com.lanbevex.android.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The kind of the active network as a code (read by RunnerUtils.getNetworkType). 2G networks are
 * told apart by their access point name.
 */
public class NetType {
    public static final int TYPE_NO_NETWORK = 0;
    public static final int TYPE_WIFI = 4;
    public static final int TYPE_CT_WAP_2G = 7;
    public static final int TYPE_CT_NET_2G = 8;
    public static final int TYPE_CM_WAP_2G = 11;
    public static final int TYPE_CM_NET_2G = 12;
    public static final int TYPE_CU_WAP_2G = 15;
    public static final int TYPE_CU_NET_2G = 16;
    public static final int TYPE_OTHER = 17;
    /** 3G, 4G or faster mobile data */
    public static final int TYPE_MOBILE = 18;

    public static int checkNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or a missing active network is reported the same way as a
        // disconnected one.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return TYPE_NO_NETWORK;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return TYPE_OTHER;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                // These older subtypes fall through to the access point check; every other mobile
                // subtype returns TYPE_MOBILE directly.
                break;
            default:
                return TYPE_MOBILE;
        }
        // Lowercasing makes the prefix test ignore case: an extra info of "CMNET" becomes "cmnet"
        // and gives TYPE_CM_NET_2G (12). A null extra info matches no prefix.
        String apn = info.getExtraInfo() == null ? "" : info.getExtraInfo().toLowerCase();
        if (apn.startsWith("ctwap")) {
            return TYPE_CT_WAP_2G;
        } else if (apn.startsWith("ctnet")) {
            return TYPE_CT_NET_2G;
        } else if (apn.startsWith("cmwap")) {
            return TYPE_CM_WAP_2G;
        } else if (apn.startsWith("cmnet")) {
            return TYPE_CM_NET_2G;
        } else if (apn.startsWith("uniwap") || apn.startsWith("3gwap")) {
            return TYPE_CU_WAP_2G;
        } else if (apn.startsWith("uninet") || apn.startsWith("3gnet")) {
            return TYPE_CU_NET_2G;
        }
        // Older mobile subtypes with an unrecognised access point name end here as TYPE_OTHER, not
        // TYPE_MOBILE.
        return TYPE_OTHER;
    }
}
