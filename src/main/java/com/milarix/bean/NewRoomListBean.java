package com.milarix.bean;

import java.io.Serializable;

/** A room in the roomList / myLive / favorite pages. */
public class NewRoomListBean implements Serializable {
    public String room_id;
    public String title;
    public String state;
    public String pic_url;
    public boolean openPassword;
    public String password;
    public boolean del;
    public CreatorBean creator;
}
