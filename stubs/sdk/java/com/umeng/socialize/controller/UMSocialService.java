// Stand-in for the share SDK's controller. It shares nowhere and opens no other app: postShare takes
// the content set last and reports to the listener, on the calling thread, status 200 when the
// platform was enabled in the config and a link is set, 403 for a platform not enabled, 400 for no
// link. Unless the config's toast is closed, it also toasts the result itself.
package com.umeng.socialize.controller;

import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMSocialService {

    public interface SnsPostListener {
        void onStart();

        void onComplete(SHARE_MEDIA platform, int statusCode);
    }

    private final SocializeConfig config = new SocializeConfig();
    private String title;
    private String targetUrl;
    private String imageUrl;

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String title, String targetUrl, String imageUrl) {
        this.title = title;
        this.targetUrl = targetUrl;
        this.imageUrl = imageUrl;
    }

    public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
        listener.onStart();
        int status;
        if (!config.platforms.contains(platform)) {
            status = 403;
        } else if (targetUrl == null || targetUrl.isEmpty()) {
            status = 400;
        } else {
            status = 200;
        }
        if (config.toast) {
            Toast.makeText(context, status == 200 ? "分享完成" : "分享出错 " + status,
                    Toast.LENGTH_SHORT).show();
        }
        listener.onComplete(platform, status);
    }
}
