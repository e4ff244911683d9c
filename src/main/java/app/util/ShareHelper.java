package app.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Shares a web page or a picture through ShareSDK. The channel numbers are the share buttons':
 * 0 WeChat friends, 1 WeChat moments, 2 Sina Weibo, 3 DingTalk.
 */
public class ShareHelper {
    /** ShareSDK's name of the DingTalk platform. */
    public static final String DINGDING = "Dingding";

    /**
     * The ShareSDK platform for the channel, or null for an unknown channel.
     */
    private static Platform platformOf(int channel) {
        // The case numbers must stay in step with the share buttons' order given in the class
        // comment.
        switch (channel) {
            case 0:
                return ShareSDK.getPlatform(Wechat.NAME);
            case 1:
                return ShareSDK.getPlatform(WechatMoments.NAME);
            case 2:
                return ShareSDK.getPlatform(SinaWeibo.NAME);
            case 3:
                return ShareSDK.getPlatform(DINGDING);
            default:
                return null;
        }
    }

    /**
     * Same as the five-argument form with no picture.
     */
    public static void share(int channel, String url, String title, String text) {
        share(channel, url, title, text, null);
    }

    /**
     * Shares the page at url with its title, text and, when given, a picture by URL.
     */
    public static void share(int channel, String url, String title, String text, String imageUrl) {
        // An unknown channel shares nothing and raises no error.
        Platform platform = platformOf(channel);
        if (platform == null) {
            return;
        }
        Platform.ShareParams params = new Platform.ShareParams();
        // Every page share goes out as a web page card, Weibo included; Weibo also gets the link
        // appended to its text.
        params.setShareType(Platform.SHARE_WEBPAGE);
        params.setTitle(title);
        // Weibo has no link card, so the link goes at the end of its text.
        params.setText(channel == 2 ? text + " " + url : text);
        params.setUrl(url);
        // A null or empty imageUrl leaves the image unset rather than sending an empty address.
        if (!TextUtils.isEmpty(imageUrl)) {
            params.setImageUrl(imageUrl);
        }
        // No action listener is set on the platform here, so the caller learns nothing of success
        // or failure.
        platform.share(params);
    }

    /**
     * Shares the picture alone.
     */
    public static void shareImage(int channel, Bitmap bitmap) {
        Platform platform = platformOf(channel);
        // A null bitmap is dropped silently, like an unknown channel.
        if (platform == null || bitmap == null) {
            return;
        }
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_IMAGE);
        // The bitmap itself is sent, not an address, so it needs no upload beforehand.
        params.setImageData(bitmap);
        platform.share(params);
    }
}
