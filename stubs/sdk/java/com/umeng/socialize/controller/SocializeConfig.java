// Stand-in for the share SDK's controller settings: the platforms it may post to and whether it
// toasts the result itself.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Arrays;
import java.util.List;

public class SocializeConfig {

    List<SHARE_MEDIA> platforms = Arrays.asList();
    boolean toast = true;

    public void setPlatforms(SHARE_MEDIA... platforms) {
        this.platforms = Arrays.asList(platforms);
    }

    public void closeToast() {
        toast = false;
    }
}
