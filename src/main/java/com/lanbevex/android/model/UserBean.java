/*
 * Holds a signed-in user's profile, counters and app settings as one Serializable Node whose
 * identity is UserID. Almost every value is a String that is set and read verbatim. The exceptions
 * are a Boolean prompt flag that starts as false and three getters that substitute values: CloseAd
 * and PretendRunner read as "0" when null, and Sensitivity reads as "3" when stored as "0".
 * Setters store what they are given without checks, so these substitutions apply only on read and
 * the fields keep the raw value. Numbers such as Height, Weight and StepLength stay as text for
 * callers to parse.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;

/**
 * None of the fields is transient, so every field below, AuthonToken included, is part of the
 * serialized form.
 */
public class UserBean extends Node implements Serializable {

    /**
     * The only non-String field and the only one with an initializer. It starts as false, but
     * setMiuiHiddenPrompted accepts null, after which getMiuiHiddenPrompted returns null and
     * unboxing it in a boolean context throws NullPointerException.
     */
    private Boolean miuiHiddenPrompted = false;


    /**
     * Each String field stays null until its setter runs. Counters such as AdviceNum or
     * TotalRunNum are text, so callers must parse them and handle null or non-numeric input
     * themselves.
     */
    private String AdviceNum;
    private String AgeGroupDescription;
    private String AgeID;
    private String AuthonToken;
    private String AutoUploadTrace;
    private String CategoryName;
    /**
     * CloseAd and PretendRunner are the only Strings whose getters hide null, so reading them
     * through their getters never yields null.
     */
    private String CloseAd;
    private String CommentNum;
    private String CreateTime;
    private String DisplayName;
    private String EMail;
    private String FavoriteNum;
    private String FriendNotityMsg;
    private String FriendsNum;
    private String Gender;
    private String Grade;
    private String Height;
    private String Hobbies;
    private String HobbiesDetail;
    private String Integral;
    /**
     * IsLocked, IsPayed and IsValid are flags kept as strings rather than booleans, so a caller
     * must compare the text itself. Unlike CloseAd and PretendRunner, no getter supplies a default
     * for them.
     */
    private String IsLocked;
    private String IsPayed;
    private String IsValid;
    private String JoinActivityNum;
    private String LastLoginTime;
    private String LatestRunTime;
    private String LatestRunTraceID;
    private String LatestRunTraceName;
    private String LikeNum;
    private String MapRunNum;
    private String MarkerSize;
    /**
     * NotDisturb and its start and end times, NotDisturbTimeS and NotDisturbTimeE, are three
     * unrelated strings here. Nothing checks that the end comes after the start or parses either
     * time.
     */
    private String NotDisturb;
    private String NotDisturbTimeE;
    private String NotDisturbTimeS;
    private String OpenVoiceNavigation;
    private String ParCategoryName;
    private String Password;
    private String PhoneNo;
    private String PhotoUrl;
    private String PretendRunner;
    private String ReceiveNotifyMsg;
    private String ScreenBright;
    /**
     * Sensitivity is stored as given, and only getSensitivity rewrites it, so a stored "0" stays
     * in the field and in serialized data.
     */
    private String Sensitivity;
    private String ShareNum;
    private String ShowEndMarker;
    private String ShowStartMarker;
    private String Signature;
    private String SoundNotity;
    private String SoundVoice;
    private String StepLength;
    private String TotalMileage;
    private String TotalRunNum;
    /**
     * TraceColor, TraceLineWidth and MarkerSize are display settings kept as text. No getter
     * converts them, so an unset value reads as null.
     */
    private String TraceColor;
    private String TraceLineWidth;
    /**
     * UserID also serves as the Node identity, since getId and getUserID both return this field.
     */
    private String UserID;
    private String Weight;

    public String getAdviceNum() {
        return AdviceNum;
    }

    public String getAgeGroupDescription() {
        return AgeGroupDescription;
    }

    public String getAgeID() {
        return AgeID;
    }

    public String getAuthonToken() {
        return AuthonToken;
    }

    public String getAutoUploadTrace() {
        return AutoUploadTrace;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    /**
     * Null reads as "0". Before setCloseAd is called, or after setCloseAd(null), this returns "0",
     * and any non-null value passes through unchanged.
     */
    public String getCloseAd() {
        return CloseAd != null ? CloseAd : "0";
    }

    public String getCommentNum() {
        return CommentNum;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public String getEMail() {
        return EMail;
    }

    public String getFavoriteNum() {
        return FavoriteNum;
    }

    public String getFriendNotityMsg() {
        return FriendNotityMsg;
    }

    public String getFriendsNum() {
        return FriendsNum;
    }

    public String getGender() {
        return Gender;
    }

    public String getGrade() {
        return Grade;
    }

    public String getHeight() {
        return Height;
    }

    public String getHobbies() {
        return Hobbies;
    }

    public String getHobbiesDetail() {
        return HobbiesDetail;
    }

    /**
     * Returns UserID directly, so it is null until setUserID is called.
     */
    @Override
    public String getId() {
        return UserID;
    }

    public String getIntegral() {
        return Integral;
    }

    public String getIsLocked() {
        return IsLocked;
    }

    public String getIsPayed() {
        return IsPayed;
    }

    public String getIsValid() {
        return IsValid;
    }

    public String getJoinActivityNum() {
        return JoinActivityNum;
    }

    public String getLastLoginTime() {
        return LastLoginTime;
    }

    public String getLatestRunTime() {
        return LatestRunTime;
    }

    public String getLatestRunTraceID() {
        return LatestRunTraceID;
    }

    public String getLatestRunTraceName() {
        return LatestRunTraceName;
    }

    public String getLikeNum() {
        return LikeNum;
    }

    public String getMapRunNum() {
        return MapRunNum;
    }

    public String getMarkerSize() {
        return MarkerSize;
    }

    public Boolean getMiuiHiddenPrompted() {
        return miuiHiddenPrompted;
    }

    public String getNotDisturb() {
        return NotDisturb;
    }

    public String getNotDisturbTimeE() {
        return NotDisturbTimeE;
    }

    public String getNotDisturbTimeS() {
        return NotDisturbTimeS;
    }

    public String getOpenVoiceNavigation() {
        return OpenVoiceNavigation;
    }

    public String getParCategoryName() {
        return ParCategoryName;
    }

    public String getPassword() {
        return Password;
    }

    public String getPhoneNo() {
        return PhoneNo;
    }

    public String getPhotoUrl() {
        return PhotoUrl;
    }

    /**
     * Follows the same null-to-"0" rule as getCloseAd: with PretendRunner unset this returns "0",
     * and with "1" stored it returns "1".
     */
    public String getPretendRunner() {
        return PretendRunner != null ? PretendRunner : "0";
    }

    public String getReceiveNotifyMsg() {
        return ReceiveNotifyMsg;
    }

    public String getScreenBright() {
        return ScreenBright;
    }

    /**
     * Only the exact string "0" is replaced, so "0" gives "3" and "5" gives "5". Null is returned
     * as null because "0".equals(null) is false, and values such as "00" or " 0" are not matched.
     */
    public String getSensitivity() {
        String returnValue;

        // "0" falls back to the default sensitivity "3"
        if ("0".equals(Sensitivity)) {
            returnValue = "3";
        } else {
            returnValue = Sensitivity;
        }

        return returnValue;
    }

    public String getShareNum() {
        return ShareNum;
    }

    public String getShowEndMarker() {
        return ShowEndMarker;
    }

    public String getShowStartMarker() {
        return ShowStartMarker;
    }

    public String getSignature() {
        return Signature;
    }

    public String getSoundNotity() {
        return SoundNotity;
    }

    public String getSoundVoice() {
        return SoundVoice;
    }

    public String getStepLength() {
        return StepLength;
    }

    public String getTotalMileage() {
        return TotalMileage;
    }

    public String getTotalRunNum() {
        return TotalRunNum;
    }

    public String getTraceColor() {
        return TraceColor;
    }

    public String getTraceLineWidth() {
        return TraceLineWidth;
    }

    /**
     * Returns the same value as getId, since both read UserID.
     */
    public String getUserID() {
        return UserID;
    }

    public String getWeight() {
        return Weight;
    }

    public void setAdviceNum(String adviceNum) {
        AdviceNum = adviceNum;
    }

    public void setAgeGroupDescription(String ageGroupDescription) {
        AgeGroupDescription = ageGroupDescription;
    }

    public void setAgeID(String ageID) {
        AgeID = ageID;
    }

    public void setAuthonToken(String authonToken) {
        AuthonToken = authonToken;
    }

    public void setAutoUploadTrace(String autoUploadTrace) {
        AutoUploadTrace = autoUploadTrace;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    /**
     * Stores null as given, and getCloseAd then reads it back as "0".
     */
    public void setCloseAd(String closeAd) {
        CloseAd = closeAd;
    }

    public void setCommentNum(String commentNum) {
        CommentNum = commentNum;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public void setDisplayName(String displayName) {
        DisplayName = displayName;
    }

    public void setEMail(String eMail) {
        EMail = eMail;
    }

    public void setFavoriteNum(String favoriteNum) {
        FavoriteNum = favoriteNum;
    }

    public void setFriendNotityMsg(String friendNotityMsg) {
        FriendNotityMsg = friendNotityMsg;
    }

    public void setFriendsNum(String friendsNum) {
        FriendsNum = friendsNum;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public void setGrade(String grade) {
        Grade = grade;
    }

    public void setHeight(String height) {
        Height = height;
    }

    public void setHobbies(String hobbies) {
        Hobbies = hobbies;
    }

    public void setHobbiesDetail(String hobbiesDetail) {
        HobbiesDetail = hobbiesDetail;
    }

    public void setIntegral(String integral) {
        Integral = integral;
    }

    public void setIsLocked(String isLocked) {
        IsLocked = isLocked;
    }

    public void setIsPayed(String isPayed) {
        IsPayed = isPayed;
    }

    public void setIsValid(String isValid) {
        IsValid = isValid;
    }

    public void setJoinActivityNum(String joinActivityNum) {
        JoinActivityNum = joinActivityNum;
    }

    public void setLastLoginTime(String lastLoginTime) {
        LastLoginTime = lastLoginTime;
    }

    public void setLatestRunTime(String latestRunTime) {
        LatestRunTime = latestRunTime;
    }

    public void setLatestRunTraceID(String latestRunTraceID) {
        LatestRunTraceID = latestRunTraceID;
    }

    public void setLatestRunTraceName(String latestRunTraceName) {
        LatestRunTraceName = latestRunTraceName;
    }

    public void setLikeNum(String likeNum) {
        LikeNum = likeNum;
    }

    public void setMapRunNum(String mapRunNum) {
        MapRunNum = mapRunNum;
    }

    public void setMarkerSize(String markerSize) {
        MarkerSize = markerSize;
    }

    /**
     * Accepts null; the note on the field explains what that does to the getter.
     */
    public void setMiuiHiddenPrompted(Boolean miuiHiddenPrompted) {
        this.miuiHiddenPrompted = miuiHiddenPrompted;
    }

    public void setNotDisturb(String notDisturb) {
        NotDisturb = notDisturb;
    }

    public void setNotDisturbTimeE(String notDisturbTimeE) {
        NotDisturbTimeE = notDisturbTimeE;
    }

    public void setNotDisturbTimeS(String notDisturbTimeS) {
        NotDisturbTimeS = notDisturbTimeS;
    }

    public void setOpenVoiceNavigation(String openVoiceNavigation) {
        OpenVoiceNavigation = openVoiceNavigation;
    }

    public void setParCategoryName(String parCategoryName) {
        ParCategoryName = parCategoryName;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public void setPhoneNo(String phoneNo) {
        PhoneNo = phoneNo;
    }

    public void setPhotoUrl(String photoUrl) {
        PhotoUrl = photoUrl;
    }

    /**
     * Stores null as given, and getPretendRunner then reads it back as "0".
     */
    public void setPretendRunner(String pretendRunner) {
        PretendRunner = pretendRunner;
    }

    public void setReceiveNotifyMsg(String receiveNotifyMsg) {
        ReceiveNotifyMsg = receiveNotifyMsg;
    }

    public void setScreenBright(String screenBright) {
        ScreenBright = screenBright;
    }

    public void setSensitivity(String sensitivity) {
        Sensitivity = sensitivity;
    }

    public void setShareNum(String shareNum) {
        ShareNum = shareNum;
    }

    public void setShowEndMarker(String showEndMarker) {
        ShowEndMarker = showEndMarker;
    }

    public void setShowStartMarker(String showStartMarker) {
        ShowStartMarker = showStartMarker;
    }

    public void setSignature(String signature) {
        Signature = signature;
    }

    public void setSoundNotity(String soundNotity) {
        SoundNotity = soundNotity;
    }

    public void setSoundVoice(String soundVoice) {
        SoundVoice = soundVoice;
    }

    public void setStepLength(String stepLength) {
        StepLength = stepLength;
    }

    public void setTotalMileage(String totalMileage) {
        TotalMileage = totalMileage;
    }

    public void setTotalRunNum(String totalRunNum) {
        TotalRunNum = totalRunNum;
    }

    public void setTraceColor(String traceColor) {
        TraceColor = traceColor;
    }

    public void setTraceLineWidth(String traceLineWidth) {
        TraceLineWidth = traceLineWidth;
    }

    /**
     * Also changes the value getId reports, since both read UserID.
     */
    public void setUserID(String userID) {
        UserID = userID;
    }

    public void setWeight(String weight) {
        Weight = weight;
    }


}
