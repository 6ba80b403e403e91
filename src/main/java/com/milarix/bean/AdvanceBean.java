/*
 * Room-preview data kept in public fields. It is Serializable, so a whole instance can be put into
 * Intent extras or a Bundle.
 */
package com.milarix.bean;

import java.io.Serializable;

/** The getPreRoomInfo answer; room_id is set by the caller. */
public class AdvanceBean implements Serializable {
    public String room_id;
    public String title;
    public String content;
    public String pic_url;
    public boolean openPassword;
    public String password;
    public boolean openPre;
    public String preTime;
    public String rtmp_url;
    public String share_url;

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }
}
