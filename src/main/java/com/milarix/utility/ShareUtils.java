/*
 * The caller supplies the share controller and context, and initShareSdk restricts the platforms
 * to the two WeChat targets.
 */
package com.milarix.utility;

import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Shares a link with its title and picture to WeChat friends or Moments through the share controller
 * and toasts the result.
 */
public class ShareUtils {

    private UMSocialService mController;
    private Context mContext;

    public ShareUtils(UMSocialService mController, Context mContext) {
        this.mController = mController;
        this.mContext = mContext;
    }

    public void initShareSdk() {
        mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    /**
     * Both public methods forward unchanged, so the platform argument, not the method called,
     * decides the target.
     */
    public void shareWeiXin(SHARE_MEDIA platform, String url, String title, String picUrl) {
        share(platform, url, title, picUrl);
    }

    public void shareWeiXinCircle(SHARE_MEDIA platform, String url, String title, String picUrl) {
        share(platform, url, title, picUrl);
    }

    private void share(SHARE_MEDIA platform, String url, String title, String picUrl) {
        // Content is set on the shared controller just before posting, so each share replaces the
        // previous content.
        mController.setShareContent(title, url, picUrl);
        mController.postShare(mContext, platform, new UMSocialService.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int statusCode) {
                // 200 is the only status treated as success; any other code shows the failure
                // toast.
                Toast.makeText(mContext, statusCode == 200 ? "分享成功" : "分享失败",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
