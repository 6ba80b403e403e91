/*
 * Holds a room id and a user id, filled through its two setters.
 */
package com.milarix.bean;

public class JoinRoomBean {
    private String rmid;
    private String userid;

    public void setRmid(String rmid) {
        this.rmid = rmid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
