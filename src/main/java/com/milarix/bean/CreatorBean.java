/*
 * Room owner's nickname and icon URL, nested in the room beans.
 */
package com.milarix.bean;

import java.io.Serializable;

public class CreatorBean implements Serializable {
    public String nickname;
    public String icon_url;

    public String getNickname() {
        return nickname;
    }
}
