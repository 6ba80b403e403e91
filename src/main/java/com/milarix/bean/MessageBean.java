/*
 * One chat line: the message text and a nickname, both plain string properties with getters and
 * setters.
 */
package com.milarix.bean;

public class MessageBean {
    private String tv_content;
    private String nickname;

    public String getTv_content() {
        return tv_content;
    }

    public void setTv_content(String tv_content) {
        this.tv_content = tv_content;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
