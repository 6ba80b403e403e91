/*
 * Outgoing chat text and nickname, set through its two setters.
 */
package com.milarix.bean;

public class SendMessageBean {
    private String text;
    private String nickname;

    public void setText(String text) {
        this.text = text;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
