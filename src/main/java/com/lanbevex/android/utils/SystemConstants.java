/*
 * Gathers the app's shared constants in one holder: string keys and action names, plus integer
 * codes grouped loosely by numeric range (5xxx, 6xxx, 7xxx, 8xxx, 9xxx and 10xxx). There are no
 * methods and no state; other code reads these values as SystemConstants.NAME. Each one is a
 * public static final String or int set from a literal, which makes it a Java constant variable.
 * Such values are copied into each class that references them when that class is compiled, so
 * after changing a value here, rebuild every class that uses it. The numbers are not declared in
 * order, and some numbers are reused by more than one name.
 */
package com.lanbevex.android.utils;

/**
 * Declares only static constants and no constructor, so the compiler's default public constructor
 * exists. An instance would carry no fields of its own, so the constants are read through the
 * class name.
 */
public class SystemConstants {
    /**
     * String keys. Each value is a fixed literal, and String.equals is case-sensitive, so any
     * literal written elsewhere must match the value exactly, not the constant's name.
     */
    public static final String COLLECTION_NAME = "collection_name";
    /**
     * The value is camel case ("collectionID"), unlike the snake_case values of its neighbours, so
     * a hand-typed "collection_id" would not match it.
     */
    public static final String COLLECTION_ID = "collectionID";
    public static final String COLLECTION_IMAGE = "collection_image";
    /**
     * Also camel case ("customTraceID"). Referencing the constant instead of typing the literal
     * keeps both sides spelled the same.
     */
    public static final String CUSTOMTRACE_ID = "customTraceID";
    public static final String SYSTEM_TRACE_STRING = "system_trace_string";
    /**
     * The constant's name mixes upper and lower case, but its value is all lower case; only the
     * value matters when strings are compared.
     */
    public static final String Share_Platform_STRING = "share_platform_string";
    /**
     * The RUNNER constants come in three pairs. Each pair has a short lowercase string
     * (…_SERVICE_ACTION) and a string spelled like a fully qualified class name in the
     * activity.map package.
     */
    public static final String RUNNER_TRACE_SERVICE_ACTION="runner_trace_service_action";
    /**
     * The value is a plain literal, so renaming or moving the class whose name it spells does not
     * update it; the string has to be edited by hand to stay in step.
     */
    public static final String RUNNER_TRACE_ACTION="com.lanbevex.android.activity.map.SystemTraceActivity";
    /**
     * Lower-case counterpart of RUNNER_ACTION. The two differ only in form, so which one a sender
     * and a receiver use must agree.
     */
    public static final String RUNNER_SERVICE_ACTION="runner_service_action";
    public static final String RUNNER_ACTION="com.lanbevex.android.activity.map.RunActivity";
    /**
     * The playground pair follows the same pattern: a short lowercase value here and a
     * class-name-style value in RUNNER_PLAYGROUND_ACTION.
     */
    public static final String RUNNER_PLAYGROUND_SERVICE_ACTION="runner_playground_service_action";
    public static final String RUNNER_PLAYGROUND_ACTION ="com.lanbevex.android.activity.map.PlaygroundRunActivity";
    /**
     * SERVICE_METHOD strings. For most of them the value is the constant's name in lower case, but
     * some values keep upper-case parts (the ERR_ login variants, Sensor_Not_Available,
     * TraceRevert). An equals check or a String switch compares exact text, so case differences
     * matter.
     */
    public static final String SERVICE_METHOD_START_RUN="service_method_start_run";
    public static final String SERVICE_METHOD_PAUSE_RUN_NO_RECORD="service_method_pause_run_no_record";
    /**
     * The name has mixed case (Pause_Auto_Restart), but the value is fully lower case:
     * "service_method_pause_auto_restart".
     */
    public static final String SERVICE_METHOD_PAUSE_Auto_Restart="service_method_pause_auto_restart";
    public static final String SERVICE_METHOD_RECOVERY_TO_RUN="service_method_recovery_to_run";
    public static final String SERVICE_METHOD_COMPLETE_RUN="service_method_complete_run";
    public static final String SERVICE_METHOD_COMPLETE_RUN_NO_RECORD="service_method_complete_run_no_record";
    public static final String SERVICE_METHOD_CLOSE_RUN_ACTIVITY="service_method_close_run_activity";
    public static final String SERVICE_METHOD_START_NOTIFY_TO_RUN="service_method_start_notify_to_run";
    /**
     * Three more values begin with this one's text: the _stop, _pause and _restart variants
     * declared further down. A startsWith check on "service_method_count_timer" matches all four,
     * so only an exact equals tells them apart.
     */
    public static final String SERVICE_METHOD_COUNT_TIMER="service_method_count_timer";
    public static final String SERVICE_METHOD_LOCKED_FULL_SCREEN="service_method_locked_full_screen";
    public static final String SERVICE_METHOD_STEP_TIMER="service_method_step_timer";
    /**
     * Login result strings. The two ERR_ variants keep their upper-case suffixes in the value, so
     * "service_method_weixin_login_err_user_cancel" in lower case would not equal the constant.
     */
    public static final String SERVICE_METHOD_WEIXIN_LOGIN="service_method_weixin_login";
    public static final String SERVICE_METHOD_WEIXIN_LOGIN_defult="service_method_weixin_login_default";
    /**
     * Value ends in "_ERR_USER_CANCEL" in upper case, exactly as written in the literal.
     */
    public static final String SERVICE_METHOD_WEIXIN_LOGIN_ERR_USER_CANCEL="service_method_weixin_login_ERR_USER_CANCEL";
    public static final String SERVICE_METHOD_WEIXIN_LOGIN_ERR_AUTH_DENIED="service_method_weixin_login_ERR_AUTH_DENIED";
    /**
     * The payment and reward-payment values are different strings, and neither contains the other,
     * so exact and prefix comparisons both keep them apart.
     */
    public static final String SERVICE_METHOD_WEIXIN_PAYMENT_SUCCESS="service_method_weixin_payment_success";
    public static final String SERVICE_METHOD_WEIXIN_REWARD_PAYMENT_SUCCESS="service_method_weixin_reward_payment_success";
    /**
     * EXCEPTION_STOP and EXCEPTION_MESSAGE share the prefix "service_method_exception_" but are
     * separate values.
     */
    public static final String SERVICE_METHOD_EXCEPTION_STOP="service_method_exception_stop";
    public static final String SERVICE_METHOD_OPEN_FOREGROUND_VIEW = "service_method_open_foreground_view";
    public static final String SERVICE_METHOD_FINISH_FOREGROUND = "service_method_finish_foreground";
    /**
     * The count-timer variants share COUNT_TIMER's text as a prefix; see the note there about
     * prefix matching.
     */
    public static final String SERVICE_METHOD_COUNT_TIMER_STOP = "service_method_count_timer_stop";
    public static final String SERVICE_METHOD_COUNT_TIMER_PAUSE = "service_method_count_timer_pause";
    public static final String SERVICE_METHOD_COUNT_TIMER_RESTART = "service_method_count_timer_restart";
    /**
     * Both ISACTIVE values end in "_isactive" in lower case, with no separator inside "isactive".
     */
    public static final String SERVICE_METHOD_LOCKED_SCREEN_ISACTIVE = "service_method_locked_screen_isactive";
    public static final String SERVICE_METHOD_FOREGROUND_ISACTIVE = "service_method_foreground_isactive";
    public static final String SERVICE_METHOD_UPDATE_LOCATION = "service_method_update_location";
    public static final String SERVICE_METHOD_TEST_RECORD_TRACE_TO_FILE = "service_method_test_record_trace_to_file";
    public static final String SERVICE_METHOD_BACK_TO_GALLERY = "service_method_back_to_gallery";
    public static final String SERVICE_METHOD_ERROR_REPORT = "service_method_error_report";
    /**
     * The five ERROR_LOCATION values all begin with "service_method_error_location". For example,
     * "service_method_error_location_timeout".startsWith(SERVICE_METHOD_ERROR_LOCATION) is true,
     * so a general location-error check by prefix catches every subtype, while equals isolates
     * one.
     */
    public static final String SERVICE_METHOD_ERROR_LOCATION = "service_method_error_location";
    public static final String SERVICE_METHOD_ERROR_LOCATION_TIMEOUT = "service_method_error_location_timeout";
    public static final String SERVICE_METHOD_ERROR_LOCATION_PERMISSION = "service_method_error_location_permission";
    public static final String SERVICE_METHOD_ERROR_LOCATION_PARSE_DATA = "service_method_error_location_parse_data";
    public static final String SERVICE_METHOD_ERROR_LOCATION_FLY_WIFI = "service_method_error_location_fly_wifi";
    /**
     * The value keeps the mixed case of the name, "service_method_Sensor_Not_Available", so an
     * all-lowercase literal would not equal it.
     */
    public static final String SERVICE_METHOD_Sensor_Not_Available = "service_method_Sensor_Not_Available";
    //去背景
    public static final String SERVICE_METHOD_JING = "service_method_jing";
    //进背景
    public static final String SERVICE_METHOD_JING1 = "service_method_jing1";
    /**
     * The value keeps "TraceRevert" in camel case, so a lower-case comparison string would miss
     * it.
     */
    public static final String SERVICE_METHOD_TraceRevert = "service_method_TraceRevert";
    public static final String SERVICE_METHOD_EXCEPTION_MESSAGE = "service_method_exception_message";


    /**
     * BROADCAST strings. Most are lowercase snake case, but two values are spelled as class names,
     * and two start with "roadcast_".
     */
    public static final String BROADCAST_UPDATE_SEEK_COLOR = "broadcast_update_seek_color";
    public static final String BROADCAST_START_ACTIVITY = "broadcast_start_activity";
    public static final String BROADCAST_UPDATE_CUSTOMTRACE="broadcast_update_customtrace";
    public static final String BROADCAST_CloseSystemService="broadcast_close_system_service";
    public static final String BROADCAST_CloseRunerService="broadcast_close_runer_service";
    public static final String BROADCAST_CLOSE_SPLASH_SCREEN="broadcast_close_splash_screen";
    /**
     * The value spells a class name in the activity.center package, so it is not a lowercase key
     * like the others in this group.
     */
    public static final String BROADCAST_WEIXIN_LOGIN="com.lanbevex.android.activity.center.LoginActivity";
    /**
     * The value spells a class name in the activity.main package.
     */
    public static final String BROADCAST_WEIXIN_PAYMENT_SUCCESS="com.lanbevex.android.activity.main.FragmentGallery";
    public static final String BROADCAST_CLOSE_LOGIN="broadcast_close_login";
    public static final String BROADCAST_RecordMain_Screenshot_ACTIVITY="broadcast_record_main_screenshot_activity";
    /**
     * The value begins "roadcast_action_screen_off", unlike BROADCAST_ACTION_USER_PRESENT_S, whose
     * value begins "broadcast_". Senders and receivers stay matched only if both use this
     * constant, not a retyped literal.
     */
    public static final String BROADCAST_ACTION_SCREEN_OFF_S="roadcast_action_screen_off";
    /**
     * Same "roadcast_" spelling as the screen-off value.
     */
    public static final String BROADCAST_ACTION_SCREEN_ON_S="roadcast_action_screen_on";
    public static final String BROADCAST_ACTION_USER_PRESENT_S="broadcast_action_user_present";
    /**
     * A plain string constant whose value is the constant's name in lower case.
     */
    public static final String TAG_LOG_RUNNER_SERVICE="tag_log_runner_service";
    /**
     * Integer codes for login and payment results. They sit in the same 10xxx range as the REQ_
     * codes further down (10116, 10168, 10169, 10170, 10124), so a new 10xxx code must be checked
     * against the whole class.
     */
    public static final int SEND_WEIXIN_LOGIN = 10116;
    public static final int SEND_WEIXIN_LOGIN_defult = 10170;
    public static final int SEND_WEIXIN_LOGIN_ERR_USER_CANCEL = 10168;
    public static final int SEND_WEIXIN_LOGIN_ERR_AUTH_DENIED = 10169;
    /**
     * 10124 sits between REQ_SET_IsPayedUser (10123) and REQ_PUBLISH_TRACE_SCREENSHOT (10125).
     */
    public static final int SEND_WEIXIN_PAYMENT_RESULT_EVENT = 10124;

    /**
     * The one zero-valued code. A Java int field that is never assigned also reads 0, so such a
     * field compares equal to EMPTY.
     */
    public static final int EMPTY = 0;
    /**
     * The 8001–8003 codes are declared in descending order; the values, not their position in the
     * file, decide any comparison.
     */
    public static final int ALREADY_ENTERED = 8003;
    public static final int HIDE_REFRESH = 8002;
    public static final int SHOW_REFRESH = 8001;
    /**
     * 5001–5007 codes. UPDATE_TIMER (5006) and UPDATE_SETTINGS (5008) belong to this run but are
     * declared near the end of the class.
     */
    public static final int ABOUT_US = 5005;
    public static final int UPDATE_HOBBIES = 5004;
    public static final int UPDATE_NICKNAME = 5002;
    public static final int UPDATE_SIGNATURE = 5003;
    public static final int UPDATE_COMMENT = 5001;
    public static final int UPDATE_Distance = 5007;
    /**
     * 8004–8006; the run continues with SHOW_ALERT at 8007 further down.
     */
    public static final int RECOVERY_TO_RUN = 8005;
    public static final int SHOW_CONTINUE_COMPLETE = 8004;
    public static final int SHOW_START_BUTTON = 8006;
    /**
     * 5046 and 5045 are declared out of order; the values still follow on from
     * Notify_NoHistoryRecord (5040) and the 5041–5044 codes.
     */
    public static final int Show_Instructions = 5046;
    public static final int Notify_ShareTrace = 5045;
    /**
     * The 7xxx codes run from 7001 to 7039. From 7030 to 7035 several names share one value, as
     * noted on the lines involved.
     */
    public static final int UPDATE_UI_OverallLength = 7001;
    public static final int UPDATE_UI_History = 7002;
    public static final int UPDATE_MAP_ZOOM = 7003;
    public static final int UPDATE_CENTER_CODE = 7004;
    public static final int UPDATE_UI_GPS = 7005;
    public static final int UPDATE_UI_NOTICE = 7006;
    /**
     * The int version of the screen-off code (7007). Its String counterpart,
     * BROADCAST_ACTION_SCREEN_OFF_S, is a different type, so the two cannot stand in for each
     * other.
     */
    public static final int BROADCAST_ACTION_SCREEN_OFF = 7007;
    public static final int BROADCAST_ACTION_USER_PRESENT = 7008;
    public static final int OPEN_FOREGROUND_VIEW = 7009;
    public static final int RUNACTIVITY_ALERT = 7010;
    public static final int UPDATE_UI_Author = 7011;
    public static final int Display_Mask_UI = 7012;
    public static final int Update_Invalid_User_UI = 7013;
    public static final int Update_Home_Notice_UI = 7014;
    public static final int Show_New_Version_UI = 7015;
    /**
     * 7017 is declared before 7016; order in the file carries no meaning.
     */
    public static final int Display_LatestTraceInfo = 7017;
    public static final int Display_RecommendTraceInfo = 7016;
    public static final int Display_LocalCityTraceInfo = 7018;
    public static final int Display_ArtistInfo = 7019;
    public static final int Display_SeriesTraceInfo = 7020;
    public static final int Display_HotTraceInfo = 7021;
    public static final int Display_RecordNewTraceInfo = 7022;
    /**
     * 7023–7028 continue the run after Display_RecordNewTraceInfo (7022).
     */
    public static final int Parse_JsonForCategoryListEvent = 7023;
    public static final int GET_GalleryMapTraceEvent = 7024;
    public static final int GET_GalleryMapTracePlaygroundEvent = 7025;
    public static final int GET_SearchGalleryMapTrace = 7026;
    public static final int GET_GallerySeriesTraceEvent = 7027;
    public static final int GET_GalleryAllArtistEvent = 7028;
    /**
     * 7029 and 7030. The value 7030 is also given to
     * Update_TradingHall_SaleRunnerBeansCustome_Beans.
     */
    public static final int Display_SupermanInfo = 7029;
    public static final int Display_PopularArtistInfo = 7030;
    /**
     * 7031 is also the value of Update_TradingHall_BuyRunnerBeansCustome_Account.
     */
    public static final int Show_Trace_Motion = 7031;
    /**
     * 7032 is also the value of Update_InvitationCode_ValidateDate_UI.
     */
    public static final int Error_EditSignature = 7032;
    /**
     * 7034 is shared by this constant, GET_ForbesListMoneyEvent and Display_DreamsInfo. Java
     * rejects two case labels with the same constant value in one switch, so a switch can branch
     * on 7034 only once for all three names.
     */
    public static final int GET_ForbesListRunnerBeansEvent = 7034;
    public static final int GET_ForbesListMoneyEvent = 7034;
    /**
     * 7035 is also the value of Display_SharesInfo.
     */
    public static final int GET_ForbesListRewardEvent = 7035;

    /**
     * These 7036–7039 codes are separate from the 10092–10095 TradingHall REQ_ codes; the two sets
     * share name stems but not values.
     */
    public static final int REQ_GET_TradingHallSaleEvent = 7036;
    public static final int REQ_GET_TradingHallBuyEvent = 7037;
    public static final int REQ_GET_TradingHallAllEvent = 7038;
    public static final int REQ_GET_TradingHall_SaleRunnerBeansEvent  = 7039;

    /**
     * The three values here reuse codes declared above: 7035 with GET_ForbesListRewardEvent, 7033
     * with Update_InvitationCode_InValidateDate_UI, and 7034 with the two Forbes list event codes.
     */
    public static final int Display_SharesInfo = 7035;
    public static final int Display_PhotosInfo = 7033;
    public static final int Display_DreamsInfo = 7034;

    /**
     * 7030–7033 repeat the values of Display_PopularArtistInfo, Show_Trace_Motion,
     * Error_EditSignature and Display_PhotosInfo, in that order. Code that tests the int alone
     * gets the same result for either name in each pair.
     */
    public static final int Update_TradingHall_SaleRunnerBeansCustome_Beans = 7030;
    public static final int Update_TradingHall_BuyRunnerBeansCustome_Account = 7031;
    public static final int Update_InvitationCode_ValidateDate_UI = 7032;
    public static final int Update_InvitationCode_InValidateDate_UI = 7033;

    /**
     * 10147 falls between REQ_SaveCustomDrawTrace_SUCCESS (10146) and
     * REQ_SaveCustomDrawTrace_Canceled (10148).
     */
    public static final int NOTIFY_Finish_Activity = 10147;

    /**
     * 8007–8026 continue the 8xxx run from SHOW_START_BUTTON (8006) without gaps.
     */
    public static final int SHOW_ALERT = 8007;
    public static final int UPDATE_TRACE_LINE = 8008;
    public static final int SHOW_SyncRecordAlert = 8009;
    public static final int SHOW_PLAYGROUND_IMAGE = 8010;
    public static final int Show_Toast_Event = 8011;
    public static final int Show_Long_Toast_Event = 8012;
    public static final int Show_Alert_Event = 8013;
    public static final int Show_FullProgressView_Event = 8014;
    public static final int Show_CancelFullProgress_Event = 8015;
    public static final int Show_AlertToast_Event = 8016;
    public static final int Show_AlertLongToast_Event = 8017;
    public static final int Show_AlertConfirm_Event = 8018;
    public static final int Show_Bottom_Long_Toast_Event = 8019;
    public static final int Show_Progress_Event = 8020;
    public static final int Cancel_Progress_Event = 8021;
    /**
     * 8023 and 8022 are declared in swapped order; Confirm_Event holds the lower value.
     */
    public static final int Alert_Event = 8023;
    public static final int Confirm_Event = 8022;
    public static final int AlertAction_Event = 8024;
    /**
     * 8025 sits between AlertAction_Event (8024) and Show_SystemTraceUrl (8026).
     */
    public static final int RECOVERY_TO_Edit_Custom_Trace=8025;
    public static final int Show_SystemTraceUrl = 8026;


    /**
     * 获取ProvinceAndCity
     */
    public static final int REQ_GET_ProvinceAndCity = 10006;
    /**
     * 重新计算GPS
     */
    public static final int REQ_recalculateGPS = 10062;
    /**
     * The REQ_ codes are spread over 10000–10181 in no particular order. The highest declared is
     * 10181 (REQ_GET_All_Dreams) and the lowest is 10000 (REQ_VERIFYCODE).
     */
    public static final int REQ_GET_All_Superman = 10067;

    public static final int REQ_GET_MapTraceSystemBaseInfo = 10087;

    /**
     * 10073 is near REQ_GET_NotPayedUserPermissionTrace (10074) and REQ_GET_MyPublished (10071),
     * which are declared far below.
     */
    public static final int REQ_GET_All_PopularArtist = 10073;

    public static final int REQ_GET_All_Artist = 10066;

    public static final int REQ_GET_All_Dreams = 10181;

    /**
     * 10179 and 10180 form a request/success pair next to REQ_GET_All_Dreams (10181).
     */
    public static final int REQ_Say_Goodbye = 10179;

    public static final int REQ_Say_Goodbye_Success = 10180;

    /**
     * handle url
     */
    public static final int REQ_GET_SystemTraceUrl = 10068;

    /**
     * 10070 sits between REQ_GET_SystemTraceID4Record (10069) and REQ_GET_MyPublished (10071).
     */
    public static final int REQ_GET_MyApplication = 10070;


    public static final int REQ_GET_INFO = 10002;
    /**
     * 10111 is also the value of REQ_GET_ABOUT_INFO, so any check on the number alone cannot tell
     * these two apart.
     */
    public static final int REQ_GET_INSTRUCTIONS_INFO = 10111;
    public static final int REQ_GET_TraceLineInfo = 10004;
    public static final int REQ_GET_Notice = 10003;
    public static final int REQ_GET_HISTORY = 10015;
    public static final int REQ_GET_HistoryRunTrace = 10016;
    public static final int REQ_GET_InvitationCodeInfo = 10158;
    /**
     * The name is lower camel case, unlike the other int codes; the value 10026 follows
     * REQ_RequestPublishTrace (10025).
     */
    public static final int getGalleryMapTracePlayground = 10026;
    /**
     * REQ_GET_MapTraceSystem_Pre
     */
    public static final int REQ_GET_MapTraceSystem_Pre = 10022;
    /**
     * REQ_DeleteHistoryRunTrace
     */
    public static final int REQ_DeleteHistoryRunTrace = 10020;
    /**
     * REQ_GetWeatherInfo
     */
    public static final int REQ_GetWeatherInfo = 10023;
    /**
     * REQ_GetLatestHistory
     */
    public static final int REQ_GetLatestHistory = 10024;
    /**
     * REQ_RequestPublishTrace
     */
    public static final int REQ_RequestPublishTrace = 10025;
    //REQ_shareCustomTrace
    public static final int REQ_shareCustomTrace = 10059;
    /**
     * 10014 sits between REQ_GET_Notice (10003) and REQ_GET_HISTORY (10015) in the numeric
     * sequence.
     */
    public static final int REQ_EDIT_UserInfo = 10014;
    /**
     * 获取推荐跑迹
     */
    public static final int REQ_GET_RecommendTraceInfo = 10009;

    /**
     * REQ_InvitationCodeInfo (10159) differs by one from REQ_GET_InvitationCodeInfo (10158), and
     * the names differ only by the GET_ segment, so pick carefully.
     */
    public static final int REQ_InvitationCodeInfo = 10159;
    public static final int REQ_GET_DakaInfo = 10080;
    public static final int REQ_Daka= 10081;
    /**
     * The pay-status checks for record (10086) and shared (10175) are far apart numerically
     * despite being declared together.
     */
    public static final int REQ_GET_UserIsPayedForRecord = 10086;
    public static final int REQ_GET_UserIsPayedForShared = 10175;
    /**
     * 10088–10098 form a contiguous run for runner beans, the Forbes lists and the trading hall;
     * REQ_closeTextAd (10099) and REQ_requestPublishAd (10100) follow it.
     */
    public static final int REQ_GET_RunnerBeansHistory=10088;
    public static final int REQ_GET_ForbesListMoney = 10089;
    public static final int REQ_GET_ForbesListReward = 10090;
    public static final int REQ_GET_UserRunnerBeans = 10091;
    public static final int REQ_GET_TradingHallSale = 10092;
    public static final int REQ_GET_TradingHallBuy = 10093;
    public static final int REQ_GET_TradingHallAll = 10094;
    public static final int REQ_GET_TradingHall_SaleRunnerBeans = 10095;
    public static final int REQ_GET_TradingHall_BuyRunnerBeans = 10096;
    public static final int REQ_GET_UserAccountNocache = 10097;
    public static final int REQ_BuyRunnerBeans = 10098;
    public static final int REQ_requestPublishAd = 10100;
    /**
     * 获取可编辑跑迹
     */
    public static final int REQ_GET_GalleryMapTrace = 10007;

    /**
     * 推送跑迹
     */
    public static final int REQ_SaveCustomMapTrace = 10019;

    /**
     * REQ_GET_MEMBER_FEE_InvitationCode
     */
    public static final int REQ_GET_MEMBER_FEE_InvitationCode = 10155;

    /**
     * A SHOW_ code placed inside the REQ_ range (10156), right after
     * REQ_GET_MEMBER_FEE_InvitationCode (10155).
     */
    public static final int SHOW_MemberFee_InvitationCode = 10156;

    /**
     * REQ_CREATE_MemberFee_ORDER
     */
    public static final int REQ_CREATE_MemberFee_ORDER = 10154;
    /**
     * request run log
     */
    public static final int REQ_RunLog = 10021;

    /**
     * 10010–10013 are the like (zan) codes, declared in value order.
     */
    public static final int REQ_RoundZan = 10010;
    public static final int REQ_recordZan = 10011;
    public static final int REQ_GET_likeTraceLine = 10012;
    public static final int REQ_GET_likeComment = 10013;
    public static final int REQ_GET_HistoryRunTraceWithDisplayNameAndPhotoUrl = 10174;
    public static final int REQ_GetCustomDrawTrace = 10029;
    public static final int REQ_GetCustomDrawTrace2 = 10057;
    public static final int REQ_GetCustomDrawTraceLine = 10030;
    public static final int REQ_DeleteFiles = 10109;
    public static final int REQ_SaveCustomDrawTrace = 10028;
    /**
     * The save-custom-draw outcomes, 10146 for success and 10148 for cancel, straddle
     * NOTIFY_Finish_Activity (10147).
     */
    public static final int REQ_SaveCustomDrawTrace_SUCCESS = 10146;
    public static final int REQ_SaveCustomDrawTrace_Canceled = 10148;
    public static final int REQ_addPlaygroundImgUrl = 10038;
    /**
     * 10177 follows REQ_GET_NotPayedUserPermissionShared (10176).
     */
    public static final int REQ_GetSharedCustomDrawTraceLine = 10177;
    //REQ_getLatestRunAndTraceHistory
    public static final int REQ_getLatestRunAndTraceHistory = 10037;
    /**
     * 10036 and 10037 are adjacent; REQ_getLatestRunAndTraceHistory (10037) is declared just above
     * this one.
     */
    public static final int REQ_saveCustomMapTraceFromLocalHistory = 10036;
    public static final int REQ_GetAudioContent = 10018;
    public static final int REQ_SEND_CODE = 10112;
    /**
     * The coarse-location codes (10083, 10084) are separate from REQ_LOCATION_PERMISSION (88),
     * declared much further down.
     */
    public static final int REQ_PERMISSIONS_ACCESS_COARSE_LOCATION = 10083;
    public static final int REQ_PERMISSIONS_ACCESS_COARSE_LOCATION_SETTING = 10084;
    /**
     * 10101–10106 cover the login group. REQ_LOGINOUT (10102) is declared after the list codes
     * 10103 and 10104.
     */
    public static final int REQ_LOGIN = 10101;
    public static final int REQ_PUBLIC_LIST = 10103;
    public static final int REQ_PUBLIC_DETAIL = 10104;
    public static final int REQ_LOGINOUT = 10102;
    public static final int REQ_NOMARL = 10105;
    public static final int REQ_NOUPDATE = 10106;
    /**
     * 10130 follows REQ_REGISTER (10129) in value.
     */
    public static final int REQ_FindPwd = 10130;

    /**
     * 10108 and 10110 surround REQ_DeleteFiles (10109).
     */
    public static final int REQ_ReportErrorInfo = 10108;
    public static final int REQ_SUBMIT_ADVICE_INFO = 10110;
    /**
     * 10063–10065 hold the settings and bitmap codes, declared in the order 10064, 10065, 10063.
     */
    public static final int REQ_ttsDocumentSettings = 10064;
    public static final int REQ_Custom_Playground_bitmap = 10065;

    public static final int REQ_photoDocumentSettings = 10063;

    /**
     * 10051–10058, apart from 10057 (REQ_GetCustomDrawTrace2), form the home-page group.
     */
    public static final int REQ_getLatestPublishAuthorName = 10054;
    public static final int REQ_getLatestSystemTrace = 10051;
    //REQ_getLocalCityTrace
    public static final int REQ_getLocalCityTrace = 10052;
    public static final int REQ_getHomeRecommend = 10055;
    public static final int REQ_getShareMsg = 10056;
    /**
     * A small code, 90, outside the 10xxx range and next in sequence to REQ_LOCATION_PERMISSION
     * (88) and REQ_CAMERA_PERMISSION (89).
     */
    public static final int SHOW_InitPopupWindowEvent = 90;
    public static final int REQ_getLatestPublishAuthorNameNull = 10058;
    /**
     * getUserIsPayedForTraceLine
     */
    public static final int REQ_GET_UserIsPayedForTrace = 10085;
    /**
     * 获取marked跑迹
     */
    public static final int REQ_GET_Favorite = 10043;
    /**
     * 获取user Info
     */
    public static final int REQ_GET_UserInfo = 10031;
    /**
     * 获取user IsPayed
     */
    public static final int REQ_GET_UserIsPayed = 10035;
    /**
     * 请求 跑迹 对应的values 数据
     */
    public static final int REQ_GET_TraceType = 10039;
    /**
     * 定位 start
     */
    public static final int MAP_LOCATION_START = 6100;
    /**
     * 定位结束
     */
    public static final int MAp_LOCATION_FINISH = 6101;
    /**
     * 定位暂停
     */
    public static final int MAP_LOCATION_STOP = 6102;
    /**
     * 保存定位信息到本地
     */
    public static final int REQ_SaveLocationLog = 6103;


    /**
     * 输出天气
     */
    public static final int MAP_OutputWeatherInfo = 6104;

    /**
     * 输出最近一次跑迹信息
     */
    public static final int MAP_OutputLatestHistory = 6105;

    /**
     * 定位失败
     */
    public static final int MAP_LOCATION_FAILED = 6106;

    /**
     * 百度语音更新错误
     */
    public static final int BAIDU_AUDIO_ERROR = 6001;

    /**
     * 极光分享
     */
    public static final int JIGUANG_SHARE = 6002;

    /**
     * 极光分享界面
     */
    public static final int JIGUANG_SHOW_SHARE_VIEW = 6003;

    /**
     * A 10xxx value, 10107, placed among the 5xxx notify codes.
     */
    public static final int HAS_PERMISSION = 10107;
    /**
     * 5028 follows INSTRUCTIONS (5027), which is declared near the end of the class.
     */
    public static final int ENABLE_GENERATE_TRACE_BUTTON = 5028;
    /**
     * 直接请求将跑迹 发布
     */
    public static final int Notify_RequestPublishTraceSuccessed = 5029;
    /**
     * Failure partner of Notify_RequestPublishTraceSuccessed: 5030 against 5029.
     */
    public static final int Notify_RequestPublishTraceFailed = 5030;
    /**
     * 展示活动参与须知
     */
    public static final int Notify_ShowActivityParticipationNotes = 5031;
    /**
     * 5032 and 5033 complete the 5031–5033 run.
     */
    public static final int Notify_ShowActivityDescription = 5032;
    public static final int Notify_ShowSearchView = 5033;

    /**
     * 上拉加载监听事件
     */
    public static final int UPDATE_CustomeTraceCount = 5034;
    /**
     * 展示个人中心 自定义列表
     */
    public static final int UPDATE_CustomeTraceList = 5035;
    /**
     * 取消自定义列表刷新动画
     */
    public static final int Stop_CustomeTraceList_Refresh = 5036;
    /**
     * Notify_UpdateUserInfo
     */
    public static final int UPDATE_UserInfo = 5037;

    /**
     * 展示更新信息的结果
     */
    public static final int DISPLAY_RESULT_MESSAGE_UI = 5038;

    /**
     * Notify_InitFragment
     */
    public static final int Notify_InitFragment = 5041;
    /**
     * 历史记录同步完成
     */
    public static final int Notify_SyncHistoryRecordFinished = 5039;
    /**
     * 5040 follows Notify_SyncHistoryRecordFinished (5039), declared just above.
     */
    public static final int Notify_NoHistoryRecord = 5040;
    /**
     * update latest Run And Trace History
     */
    public static final int UPDATE_LatestRunAndTraceHistory = 5042;
    /**
     * 用量反馈提交
     */
    public static final int SUBMIT_ADVICE = 5043;
    /**
     * 需要更新昵称
     */
    public static final int Notify_UpdateNickNameFailed = 5044;
    /**
     * reset_activity
     */
    public static final int RESULT_FROM_RESET_ACTIVITY = 10133;
    /**
     * 10131–10133 are the RESULT_FROM codes for login, register and reset, declared in descending
     * order.
     */
    public static final int RESULT_FROM_REGISTER_ACTIVITY = 10132;
    /**
     * RESULT_FROM_LOGIN_ACTIVITY
     */
    public static final int RESULT_FROM_LOGIN_ACTIVITY = 10131;
    /**
     * 10162–10164 form the ad-related RESULT_FROM run, after REQ_TO_Ad (10161).
     */
    public static final int RESULT_FROM_AdBean = 10162;
    public static final int RESULT_FROM_AdTrace = 10163;
    public static final int RESULT_FROM_AdRecord = 10164;
    /**
     * 10129 precedes RESULT_FROM_LOGIN_ACTIVITY (10131) by two.
     */
    public static final int REQ_REGISTER = 10129;
    /**
     * REQ_GET_HomeAdvertise
     */
    public static final int REQ_GET_HomeAdvertise = 10034;
    /**
     * CrashError
     */
    public static final int REQ_CrashError = 10128;
    /**
     * 10127 and REQ_CrashError (10128) are adjacent.
     */
    public static final int REQ_HasGifAnimation = 10127;
    /**
     * Same value as REQ_GET_INSTRUCTIONS_INFO (10111).
     */
    public static final int REQ_GET_ABOUT_INFO = 10111;

    /**
     * REQ_UPDATE_HEAD_PHOTO
     */
    public static final int REQ_UPDATE_HEAD_PHOTO = 10138;
    /**
     * 10123–10126 run on from REQ_CREATE_WEIXIN_ORDER (10119) through SEND_PAYMENT_RESULT (10122).
     */
    public static final int REQ_SET_IsPayedUser = 10123;
    public static final int REQ_PUBLISH_TRACE_SCREENSHOT = 10125;
    public static final int REQ_PUBLISH_TRACE_SCREENSHOT_SUCCESS = 10126;
    public static final int REQ_EDIT_PERSONAL_INFO = 10113;
    /**
     * 5059 follows UPDATE_Notify_Update_Series_Count's neighbour Notify_Update_Series_Count
     * (5058); 5059–5091 then run on without reuse.
     */
    public static final int Notify_RequestPublishCustomTrace = 5059;
    /**
     * checkGPSPermission
     */
    public static final int Notify_GPS_Permission = 5060;
    /**
     * checkWriteExternalStoragePermission
     */
    public static final int Notify_TakePhoto_Permission = 5061;
    /**
     * checkTextToSpeechPermission
     */
    public static final int Notify_TTS_Permission = 5062;
    /**
     * updateCount
     */
    public static final int UPDATE_Count = 5063;
    /**
     * reset_OnLoad
     */
    public static final int UPDATE_OnLoad = 5064;
    /**
     * Reset Record Trace
     */
    public static final int Notify_NoRecord = 5065;
    /**
     * updateMyPublishedTraceList
     */
    public static final int Notify_getMyPublishedFinished = 5066;
    /**
     * updateMyApplicationTraceList
     */
    public static final int Notify_getMyApplicationFinished = 5067;
    /**
     * REQ_GET_UserIsPayed
     */
    public static final int Notify_GET_UserIsPayed = 5068;
    /**
     * REQ_GET_NotPayedUserPermissionTrace
     */
    public static final int Notify_GET_NotPayedUserPermissionTrace = 5069;
    /**
     * REQ_GET_NotPayedUserPermissionRecord
     */
    public static final int Notify_GET_NotPayedUserPermissionRecord = 5070;
    /**
     * 更新帐户信息
     */
    public static final int UPDATE_AccountInfo = 5071;
    /**
     * setTaskActiveality
     */
    public static final int Task_Motion_Interval = 5072;

    /**
     * 展示邀请码
     */
    public static final int UPDATE_InvitationCode = 5073;
    /**
     * 帐户积攒钻石
     */
    public static final int UPDATE_DiamondIcon = 5074;
    /**
     * 5075–5079 continue the run after UPDATE_DiamondIcon (5074).
     */
    public static final int UPDATE_DakaInfo = 5075;
    public static final int UPDATE_Daka = 5076;
    public static final int SHOW_HistoryRecord = 5077;
    public static final int SHOW_MembershipDiamond = 5078;
    public static final int SHOW_GetAd_RunnerBeans = 5079;
    /**
     * Notify_GET_UserIsPayedForRecord
     */
    public static final int Notify_GET_UserIsPayedForRecord = 5080;
    /**
     * REQ_GET_MapTraceSystemBaseInfo
     */
    public static final int Notify_REQ_GET_MapTraceSystemBaseInfo = 5081;
    /**
     * 展示用户跑豆历史
     */
    public static final int Notify_NoRunnerBeansHistoryRecord = 5082;
    /**
     * 5083 and 5084 follow Notify_NoRunnerBeansHistoryRecord (5082).
     */
    public static final int UPDATE_RunnerBeansHistCount = 5083;
    public static final int UPDATE_RunnerBeansHistoryList = 5084;

    /**
     * 兑换跑豆
     */
    public static final int Notify_NoRunnerBeansForPublishCustomTrace = 5085;
    /**
     * 兑换跑豆
     */
    public static final int Notify_GoToEarnRunnerBeans = 5086;
    /**
     * 兑换跑豆
     */
    public static final int Notify_SaleRunnerBeansForTrading = 5087;
    /**
     * 兑换跑豆
     */
    public static final int Notify_BuyRunnerBeansForTrading = 5088;
    /**
     * 微信支付跑豆
     */
    public static final int Notify_NeedWeiXinPay = 5089;
    /**
     * 跑豆余额
     */
    public static final int Notify_BuyRunnerBeans = 5090;
    /**
     * Notify_GET_NotPayedUserPermissionShared
     */
    public static final int Notify_GET_NotPayedUserPermissionShared= 5091;

    /**
     * GET_SystemTraceID4Record
     */
    public static final int REQ_GET_SystemTraceID4Record = 10069;
    /**
     * REQ_GET_AccountInfo
     */
    public static final int REQ_GET_AccountInfo = 10076;
    /**
     * REQ_GET_AdSystemTrace
     */
    public static final int REQ_GET_AdSystemTrace = 10077;
    /**
     * REQ_GET_AdRecord
     */
    public static final int REQ_GET_AdRecord = 10078;
    /**
     * REQ_GenerateInvitationCode
     */
    public static final int REQ_GenerateInvitationCode = 10079;
    /**
     * REQ_GET_MembershipGrade
     */
    public static final int REQ_GET_MembershipGrade = 10082;
    /**
     * REQ_GET_NotPayedUserPermissionTrace
     */
    public static final int REQ_GET_NotPayedUserPermissionTrace = 10074;
    /**
     * REQ_GET_NotPayedUserPermissionRecord
     */
    public static final int REQ_GET_NotPayedUserPermissionRecord= 10075;
    /**
     * 10176 is the shared-content partner of the trace (10074) and record (10075) permission
     * codes.
     */
    public static final int REQ_GET_NotPayedUserPermissionShared= 10176;



    /**
     * REQ_GET_MyPublished
     */
    public static final int REQ_GET_MyPublished = 10071;
    /**
     * 10072 follows REQ_GET_MyPublished (10071).
     */
    public static final int REQ_SetSort_MyPublished = 10072;
    public static final int REQ_markCustomTrace = 10047;
    public static final int REQ_closeTextAd = 10099;
    /**
     * 10157–10161 and 10165 are spread across this block out of order.
     */
    public static final int REQ_TO_Ad = 10161;
    public static final int REQ_AddRunnerBean = 10160;
    public static final int REQ_MediaProjection = 10157;
    public static final int REQ_resetFreeUserAccessCount = 10165;
    /**
     * The favorite and custom-trace edits (10044–10049) are declared in mixed order.
     * REQ_markCustomTrace (10047) appears above.
     */
    public static final int REQ_deleteFavoriteTrace = 10046;
    public static final int REQ_deleteCustomTrace = 10049;
    public static final int REQ_topFavoriteTrace = 10045;
    public static final int REQ_topCustomTrace = 10048;
    public static final int REQ_markFavorite = 10044;
    public static final int REQ_isFavoriteTraceLine = 10042;
    /**
     * REQ_favoriteTraceLine (10140) is far from REQ_isFavoriteTraceLine (10042) despite the
     * similar names.
     */
    public static final int REQ_favoriteTraceLine = 10140;
    public static final int REQ_modifyNameCustomTrace = 10061;
    public static final int REQ_getSystemRecommended = 10050;
    public static final int REQ_getRecommendedAuthor = 10053;
    public static final int REQ_getRecordInfo = 10060;
    public static final int REQ_GET_MapTraceSystem = 10008;
    public static final int REQ_LOGIN_APP = 10117;
    public static final int REQ_GET_Category = 10005;
    public static final int REQ_GET_SearchGalleryMapTrace =10027;
    public static final int REQ_GET_LatestHistory =10017;
    /**
     * The pay-for-design pair is declared with the pre step (10151) before success (10150), though
     * success has the lower value.
     */
    public static final int REQ_Pay_For_Desing_PRE = 10151;
    public static final int REQ_Pay_For_Desing_SUCCESS = 10150;
    /**
     * 10149–10153 mix RESULT_FROM and REQ codes in one numeric run.
     */
    public static final int RESULT_FROM_SplashScreen = 10153;
    public static final int RESULT_FROM_AutoStartSettings = 10149;
    public static final int REQ_MainTab = 10152;
    public static final int REQ_SubmitAdviceFailed = 10040;
    public static final int REQ_SubmitAdviceSucceed = 10041;
    /**
     * 10032 and 10033 are adjacent; REQ_CLEAN_CACHE (10001) is near the bottom of the REQ_ range.
     */
    public static final int REQ_CheckNewVersion = 10033;
    public static final int REQ_Send_AddBrowseCount = 10032;
    public static final int REQ_CLEAN_CACHE = 10001;
    /**
     * 9001–9004 form the only 9xxx run.
     */
    public static final int SHOW_DIALOG = 9001;
    public static final int DISMISS_DIALOG = 9002;
    public static final int SHOW_DIALOG_MSG = 9003;
    public static final int DELAY_Finish = 9004;
    /**
     * 5027 and 5009 are declared together but lie far apart in the 5xxx run.
     */
    public static final int INSTRUCTIONS = 5027;
    public static final int COMPLETED_NAVIGATION = 5009;


    /**
     * 更新游乐场生成的跑迹
     */
    public static final int UPDATE_PLAYGROUND_GENERATE_TRACE = 5026;
    /**
     * 5025 continues the descending run through 5017 declared below.
     */
    public static final int Notify_SystemTrace_Text = 5025;

    /**
     * update homepage notice
     */
    public static final int UPDATE_HOMEPAGE_NOTICE = 5024;
    /**
     * update homepage big Picture
     */
    public static final int UPDATE_HOMEPAGE_BIG_PICTURE = 5023;
    /**
     * update homepage small Picture
     */
    public static final int UPDATE_HOMEPAGE_SMALL_PICTURE = 5022;
    /**
     * 更新计步器界面
     */
    public static final int UPDATE_TIMER_STEP = 5021;
    /**
     * 更新计步器更新adapter
     */
    public static final int Notify_SpeedDataAdapterUpdate = 5020;
    /**
     * 更新图表，推送日志
     */
    public static final int Notify_ChartDataUIUpdate = 5019;
    /**
     * 更新跑迹界面速度折线，计步器等
     */
    public static final int Notify_SpeedDataUIUpdate = 5018;
    /**
     * record 数据传输到UI 更新页面
     */
    public static final int Notify_RecordDataUIUpdate = 5017;
    /**
     * Request Trace Count
     */
    public static final int UPDATE_SystemTraceRecordCount = 5057;
    /**
     * Request Trace List
     */
    public static final int UPDATE_SystemTraceRecordList = 5056;
    /**
     * 5047–5058 are declared in scattered order in this block and the next few lines; the values
     * themselves do not repeat.
     */
    public static final int Notify_ShareSystemTrace = 5053;
    public static final int Notify_ImageMaxNum = 5050;
    /**
     * Notify_ImageNotMaxNum
     */
    public static final int Notify_ImageNotMaxNum = 5051;
    /**
     * Notify_UpdateRequestAuthorName
     */
    public static final int Notify_UpdateRequestAuthorName = 5052;
    public static final int Notify_NoCustomTraceRecord = 5049;
    public static final int Notify_NoFavoriteRecord = 5047;
    public static final int Notify_getFavoriteRecordFinished = 5048;
    /**
     * 5010–5016 are also declared out of order here.
     */
    public static final int Notify_DeleteHistory = 5015;
    public static final int Notify_Update_Series_Count = 5058;

    public static final int Notify_NoSystemTraceRecord = 5055;
    public static final int Notify_CustomMapTrace_Back = 5054;

    public static final int Notify_ActivitiesTotal = 5013;

    public static final int Notify_DeleteHistoryRunTrace = 5016;
    public static final int Notify_SaveCustomMapTrace_Failed = 5014;
    public static final int Notify_FinishDownRefresh = 5011;
    public static final int Notify_SaveCustomMapTrace = 5010;

    public static final int Notify_ScrollBarPosition = 5012;

    /**
     * 5006 falls inside the 5001–5007 run declared near the top of the class.
     */
    public static final int UPDATE_TIMER = 5006;

    /**
     * 5008 sits between UPDATE_Distance (5007) and COMPLETED_NAVIGATION (5009).
     */
    public static final int UPDATE_SETTINGS = 5008;


    //Choose City
    public static final int REQ_ChooseCityActivity = 10134;

    //Pay_For_Desing--ORDER
    public static final int REQ_CREATE_Design_ORDER = 10171;

    /**
     * The order codes 10171–10173 and 10178 form one family. REQ_CREATE_Design_ORDER (10171) is
     * declared just above.
     */
    public static final int REQ_CREATE_BuyVIP30_ORDER = 10172;

    public static final int REQ_CREATE_BuyVIP30_ByBeans_ORDER = 10173;

    public static final int REQ_CREATE_Photos_ORDER = 10178;

    /**
     * 10119–10122 are the WEIXIN order codes, interleaved with REQ_CREATE_BuyRunnerBeans_ORDER
     * (10166) and REQ_SaleRunnerBeans (10167).
     */
    public static final int REQ_CREATE_WEIXIN_ORDER = 10119;

    public static final int REQ_CREATE_BuyRunnerBeans_ORDER = 10166;

    public static final int REQ_WEIXIN_ORDER = 10120;

    public static final int REQ_SaleRunnerBeans = 10167;

    public static final int REQ_WEIXIN_ORDER_ERROR = 10121;

    public static final int SEND_PAYMENT_RESULT = 10122;

    //REQ_PUBLISH_PLAYGROUND_PRE
    public static final int REQ_PUBLISH_PLAYGROUND_PRE = 10135;

    /**
     * 88 and 89 are small codes outside the 10xxx range, like SHOW_InitPopupWindowEvent (90).
     */
    public static final int REQ_CAMERA_PERMISSION = 89;

    public static final int REQ_LOCATION_PERMISSION = 88;

    /**
     * 10135–10137 are the publish-playground pre, main and success codes.
     */
    public static final int REQ_PUBLISH_PLAYGROUND = 10136;

    public static final int REQ_PUBLISH_PLAYGROUND_SUCCESS = 10137;

    //RESULT_SHOW_PHOTO_ACTIVITY
    public static final int RESULT_SHOW_PHOTO_ACTIVITY = 10139;

    /**
     * 10141–10143 are declared in descending order.
     */
    public static final int SHOW_favorite_Button = 10143;

    public static final int SHOW_rewardView = 10142;

    public static final int HIDE_favoriteTraceLine_Button = 10141;

    /**
     * 10144 and 10145 precede REQ_SaveCustomDrawTrace_SUCCESS (10146).
     */
    public static final int RESULT_FROM_AddCustomTrace = 10144;

    public static final int RESULT_FROM_SaveCustomTrace = 10145;

    /**
     * The lowest REQ_ value, 10000.
     */
    public static final int REQ_VERIFYCODE = 10000;

    /**
     * 111111 is larger than 65535 (0xFFFF), the largest value that fits in 16 unsigned bits; every
     * other int here is at most 10181.
     */
    public static final int  TEST = 111111;

    /**
     * 10114–10118 are the WEIXIN token, user-info and order-info codes, interleaved with
     * SEND_WEIXIN_LOGIN (10116) and REQ_LOGIN_APP (10117).
     */
    public static final int GET_WEIXIN_USER_INFO = 10115;
    public static final int GET_WEIXIN_ORDER_INFO = 10118;
    public static final int GET_WEIXIN_TOKEN = 10114;

}
