/*
 * A room's full details, including its stream, replay and share URLs and its creator; unlike the
 * preview bean it is not Serializable.
 */
package com.milarix.bean;

/** The getRoomInfo answer. */
public class RoomDetailBean {
    public String room_id;
    public String title;
    public String content;
    public String state;
    public String pic_url;
    public String rtmp_url;
    public String replay_url;
    public String share_url;
    public String preTime;
    public String roomViews;
    public CreatorBean creator;
}
