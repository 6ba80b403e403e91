// Stand-in for the share SDK's factory: hands out a new share controller for a descriptor.
package com.umeng.socialize.controller;

public class UMServiceFactory {

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService();
    }
}
