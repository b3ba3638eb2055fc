/*
 * Stand-in for Umeng's share SDK (com.umeng.socialize), which Maven Central does not serve. It does
 * not reach the platforms' servers: it hands the share to the platform's app with Android's own
 * ACTION_SEND, and answers onError, as the service does, when that app is not installed.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMImage media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        listener.onStart(platform);
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(platform.getPackageName());
        if (media instanceof UMWeb) {
            UMWeb web = (UMWeb) media;
            intent.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
            intent.putExtra(Intent.EXTRA_TEXT, web.getDescription() + " " + web.getUrl());
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, media.getUrl());
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            listener.onError(platform, new IllegalStateException(platform + " is not installed"));
            return;
        }
        activity.startActivity(intent);
        // The listener hears onResult as soon as the other app opens, before the user finishes or
        // drops the share, whereas Umeng calls onResult once the platform reports the share done.
        listener.onResult(platform);
    }
}
