// Stand-in for the WeChat SDK factory (com.tencent.mm.sdk.openapi.WXAPIFactory): hands shares to an installed
// WeChat app (package com.tencent.mm, its supported API level in its meta-data
// "com.tencent.mm.BuildInfo.OPEN_SDK_VERSION") by an ACTION_SEND intent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class WXAPIFactory {

    static final String WECHAT = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            private String registered;

            private PackageInfo wechat() {
                try {
                    return context.getPackageManager().getPackageInfo(WECHAT, PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
            }

            @Override
            public int getWXAppSupportAPI() {
                PackageInfo p = wechat();
                return p == null || p.applicationInfo.metaData == null ? 0 : p.applicationInfo.metaData.getInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION");
            }

            @Override
            public boolean registerApp(String appId) {
                registered = wechat() == null ? null : appId;
                return registered != null;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                // Gives false unless registerApp found WeChat and it is still installed; the real
                // SDK hands the request to a WeChat activity rather than a shared-text intent.
                if (registered == null || wechat() == null) return false;
                Intent i = new Intent(Intent.ACTION_SEND).setPackage(WECHAT).setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, req.message.title).putExtra(Intent.EXTRA_TEXT, req.message.description)
                        .putExtra("webpageUrl", req.message.mediaObject.webpageUrl).putExtra("thumbData", req.message.thumbData)
                        .putExtra("scene", req.scene).putExtra("transaction", req.transaction).putExtra("appId", registered)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                return true;
            }
        };
    }
}
