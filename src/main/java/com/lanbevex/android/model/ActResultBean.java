/*
 * Holds an activity result: a status code with its text, a scene string and a list of Ranking
 * rows, each giving one user's score in the activity. Every value is a plain field read and
 * written through getters and setters with no checks or conversions, so a null list or null
 * strings pass straight through. getId returns null, so instances carry no identifier through that
 * method.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;
import java.util.List;

/**
 * 活动结果
 */
public class ActResultBean extends Node implements Serializable {

    /**
     * Shares its simple name with the nested Ranking class; Java keeps type names and variable
     * names apart, which is why the getter and setter spell the type out as ActResultBean.Ranking.
     */
    private List<Ranking> Ranking;
    private String Scence;
    /**
     * An int, unlike the String status fields of the other beans, so it reads 0 when never set.
     */
    private int Status;
    private String StatusText;

    public List<ActResultBean.Ranking> getRanking() {
        return Ranking;
    }

    public String getScence() {
        return Scence;
    }

    public int getStatus() {
        return Status;
    }

    public String getStatusText() {
        return StatusText;
    }


    public void setRanking(List<ActResultBean.Ranking> ranking) {
        Ranking = ranking;
    }

    public void setScence(String scence) {
        Scence = scence;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public void setStatusText(String statusText) {
        StatusText = statusText;
    }

    /**
     * Static nested, so a Ranking can be built without an outer ActResultBean; its score and age
     * are kept as strings, not numbers.
     */
    public static class Ranking implements Serializable {

        private String ActID;
        private String ActivityScore;
        private String Age;
        private String Gender;
        private String PhotoUrl;
        private String UserID;
        private String UserName;
        public String getActID() {
            return ActID;
        }

        public String getActivityScore() {
            return ActivityScore;
        }

        public String getAge() {
            return Age;
        }

        public String getGender() {
            return Gender;
        }

        public String getPhotoUrl() {
            return PhotoUrl;
        }

        public String getUserID() {
            return UserID;
        }

        public String getUserName() {
            return UserName;
        }

        public void setActID(String actID) {
            ActID = actID;
        }

        public void setActivityScore(String activityScore) {
            ActivityScore = activityScore;
        }

        public void setAge(String age) {
            Age = age;
        }

        public void setGender(String gender) {
            Gender = gender;
        }

        public void setPhotoUrl(String photoUrl) {
            PhotoUrl = photoUrl;
        }

        public void setUserID(String userID) {
            UserID = userID;
        }

        public void setUserName(String userName) {
            UserName = userName;
        }

    }

    @Override
    public String getId() {
        return null;
    }

}
