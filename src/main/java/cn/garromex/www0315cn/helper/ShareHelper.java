/*
 * Shares an item as a web link to QQ or WeChat. Both paths build the link from the item's union id
 * through buildItemUrl. The QQ path uses the caller's Tencent instance and listener. The WeChat
 * path creates an IWXAPI per share, caps the title at 256 characters, uses the app icon as
 * thumbnail, and chooses scene 0 (a chat) or 1 (the timeline).
 */
package cn.garromex.www0315cn.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.model.Item;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;


public class ShareHelper extends BaseHelper {

    /**
     * Nothing is shared when listener is null. Only the first photo, if any, becomes the preview
     * image.
     */
    public void shareToQQ(final Activity activity, Tencent tencent, Item shareItem, IUiListener listener) {
        //分享到QQ
        if (listener != null) {
            Bundle qqShareParams = new Bundle();
            qqShareParams.putInt("req_type", 1);
            qqShareParams.putString("title", shareItem.getTitle());
            qqShareParams.putString("summary", shareItem.getContent());
            qqShareParams.putString("targetUrl", buildItemUrl(shareItem));
            if (shareItem.getPhotoList() != null && !shareItem.getPhotoList().isEmpty()) {
                qqShareParams.putString("imageUrl", shareItem.getPhotoList().get(0));
            }
            tencent.shareToQQ(activity, qqShareParams, listener);
        }
    }



    /**
     * Scene 1 sends to the WeChat timeline.
     */
    public void shareToWeChatTimeline(Context context, Item shareItem) {
        //分享到微信朋友圈
        sendWeChatMessage(context, shareItem, 1);
    }


    /**
     * Scene 0 sends to a single WeChat chat.
     */
    public void shareToWeChatSession(Context context, Item shareItem) {
        //分享给微信好友
        sendWeChatMessage(context, shareItem, 0);
    }


    private void sendWeChatMessage(Context context, Item shareItem, int wxScene) {
        // Creates its own IWXAPI from the application context instead of the shared
        // CustomApplication one, so an Activity is not retained.
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), "YOUR_WECHAT_APP_ID", true);

        //WXWebpageObject为网址对象
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = buildItemUrl(shareItem);

        //构建mediaMessage， 将对象webpageObject传递进去
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        //title 必须小于等于256

        msg.title = shareItem.getTitle().trim();
        // Cut happens before trimming. For example, a 300-character title keeps its first 256
        // characters, which are then trimmed.
        if (shareItem.getTitle().length() > 256) {
            msg.title = shareItem.getTitle().substring(0, 256).trim();      //字符数限制
        }

        msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(), R.mipmap.appicon));

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request a distinct transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        //发给朋友圈或微信会话
        req.scene = wxScene;
        api.sendReq(req);
    }



    /**
     * Both share paths link to the same page, built only from the union id.
     */
    private String buildItemUrl(Item shareItem) {
        return "http://app.service.example/item/" + shareItem.getUnionId() + ".html";
    }
}
