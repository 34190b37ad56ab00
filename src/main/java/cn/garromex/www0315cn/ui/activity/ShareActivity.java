/*
 * Share sheet for one Item passed in the "item" extra. It builds a popup of targets and shows it
 * once the root layout is attached. Dismissing the popup finishes the activity. WeChat and
 * copy-link close at once, while the QQ and Weibo targets stay open until their SDK callbacks
 * arrive. QQ results come back through onActivityResult into QqShareListener. Weibo authorization
 * comes back through ssoHandler, and the Weibo share result comes back through onNewIntent into
 * onResponse. Every close path uses the same alpha transition.
 */
package cn.garromex.www0315cn.ui.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.helper.ShareHelper;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.widget.AnimPopupWindow;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.UUID;

public class ShareActivity extends Activity implements IWeiboHandler.Response {

    private LinearLayout    rootLayout;

    /**
     * Set only when shareToWeibo runs. onActivityResult hands it the authorization result.
     */
    private SsoHandler ssoHandler;
    private QqShareListener qqListener;
    private AnimPopupWindow sharePopup;

    private IWeiboShareAPI weiboShareApi;
    private Tencent         tencent;

    private Item item;
    private ShareHelper shareHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every target reads from this item: its title, content, photos and unionId.
        item = (Item) getIntent().getSerializableExtra("item");
        initViews();
        setupShare();
    }

    private void initViews() {
        setContentView(R.layout.activity_share);
        rootLayout = (LinearLayout) findViewById(R.id.layout_root);
    }

    private void setupShare() {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID",this);
        weiboShareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // Registers the app with the Weibo share API before any sendRequest in shareToWeibo.
        weiboShareApi.registerApp();
        shareHelper = new ShareHelper();
        // One listener serves both QQ targets and onActivityResult.
        qqListener = new QqShareListener(ShareActivity.this);
        View popView = LayoutInflater.from(this).inflate(R.layout.popup_share, null, false);
        sharePopup = new AnimPopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Any dismissal of the popup, including the one in onDestroy, finishes the activity with
        // the fade transition.
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            }
        });
        popView.findViewById(R.id.layout_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "QQ启动中", Toast.LENGTH_SHORT).show();
                // Both QQ targets make the same shareToQQ call. This one uses a new ShareHelper
                // instead of the shareHelper field.
                ShareHelper helper = new ShareHelper();
                helper.shareToQQ(ShareActivity.this, tencent, item, qqListener);
            }
        });
        popView.findViewById(R.id.layout_friend_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "微信启动中", Toast.LENGTH_LONG).show();
                // No result callback is handled for WeChat here, so the sheet closes as soon as
                // the share is handed off.
                shareHelper.shareToWeChatTimeline(ShareActivity.this, item);
                finish();
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            }
        });
        popView.findViewById(R.id.layout_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "微信启动中", Toast.LENGTH_LONG).show();
                shareHelper.shareToWeChatSession(ShareActivity.this, item);
                finish();
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            }
        });
        popView.findViewById(R.id.layout_qqzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "QQ启动中", Toast.LENGTH_SHORT).show();
                shareHelper.shareToQQ(ShareActivity.this, tencent, item, qqListener);
            }
        });
        popView.findViewById(R.id.layout_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "新浪微博启动中", Toast.LENGTH_LONG).show();
                shareToWeibo(ShareActivity.this, item);
            }
        });
        popView.findViewById(R.id.layout_cylink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                // The copied link is the item page built from unionId, the same URL used as the
                // Weibo actionUrl.
                cm.setText("http://app.community.example/item/" + item.getUnionId() + ".html");
                Toast.makeText(getApplicationContext(), "复制成功，可以发给朋友们了。", Toast.LENGTH_SHORT).show();
                finish();
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            }
        });
        // Posting delays showAtLocation until rootLayout is attached to a window. A popup shown
        // directly in onCreate would have no window token to attach to.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                sharePopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        if (baseResp != null) {
            // Codes 0, 1 and 2 each close the screen and show their own toast. Any other code, or
            // a null response, leaves the sheet open.
            switch (baseResp.errCode) {
                case 0:
                    finish();
                    overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                    Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    finish();
                    overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                    Toast.makeText(getApplicationContext(), "分享取消", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    finish();
                    overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                    Toast.makeText(getApplicationContext(), "分享错误", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Weibo delivers its share result as a new intent. handleWeiboResponse parses it and calls
        // back onResponse on this activity.
        weiboShareApi.handleWeiboResponse(intent, this);
    }

    /**
     * Runs SSO authorization first and builds and sends the share message only when the returned
     * token is valid. An invalid token sends nothing and leaves the sheet open.
     */
    public void shareToWeibo(final Activity activity, final Item item) {
        AuthInfo authInfo = new AuthInfo(activity,
                "YOUR_WEIBO_APP_KEY", "http://www.weibo.com", "all");
        ssoHandler = new SsoHandler(activity, authInfo);
        ssoHandler.authorize(new WeiboAuthListener() {

            @Override
            public void onComplete(Bundle bundle) {
                Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(bundle);
                if (token.isSessionValid()) {
                    WeiboMultiMessage message = new WeiboMultiMessage();
                    TextObject textObject = new TextObject();
                    textObject.text = item.getTitle();
                    ImageObject imageObject = new ImageObject();
                    if (item.getPhotoList() != null && !item.getPhotoList().isEmpty()) {
                        imageObject.imagePath = item.getPhotoList().get(0);
                    }

                    WebpageObject mediaObject = new WebpageObject();
                    // The thumbnail is the app's share icon decoded from resources, not a photo
                    // from the item.
                    Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.appicon_for_share);
                    mediaObject.setThumbImage(thumb);
                    mediaObject.actionUrl = "http://app.community.example/item/" + item.getUnionId() + ".html";

                    mediaObject.title = ShareActivity.this.item.getTitle();
                    String content = ShareActivity.this.item.getContent();
                    // Empty or null content becomes "". Longer than 56 characters is cut to 56
                    // plus "...", so 100 characters become 59, and 56 or fewer pass through
                    // unchanged.
                    mediaObject.description = TextUtils.isEmpty(content) ? "" :
                                                    content.length() > 56 ? content.substring(0, 56) + "..." : content;
                    // A random UUID gives each shared webpage object a distinct identify value.
                    mediaObject.identify = UUID.randomUUID().toString();
                    mediaObject.defaultText = "Webpage 默认文案";

                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                    message.mediaObject = mediaObject;
                    // The current time in milliseconds serves as the request's transaction string.
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.multiMessage = message;

                    weiboShareApi.sendRequest(activity, request);
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
                // An authorization error or a cancel closes the sheet with no toast, unlike the
                // share results in onResponse.
                finish();
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            }

            @Override
            public void onCancel() {
                finish();
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed before the activity is destroyed so that its window is not left
        // attached.
        if (sharePopup.isShowing()) {
            sharePopup.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these two request codes are routed: 10001 to the Tencent handler with qqListener,
        // and 32973 to ssoHandler. Other codes are ignored, and super is not called.
        if (requestCode == 10001) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
        if (requestCode == 32973) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Static so it holds only the activity it is given. Each outcome finishes that activity with
     * the fade transition and shows its own toast.
     */
    static class QqShareListener implements IUiListener {

        private Activity activity;

        public QqShareListener(Activity act) {
            activity = act;
        }

        @Override
        public void onComplete(Object obj) {
            activity.finish();
            activity.overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            Toast.makeText(activity.getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError uiError) {
            activity.finish();
            activity.overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            Toast.makeText(activity.getApplicationContext(), "分享错误", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            activity.finish();
            activity.overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            Toast.makeText(activity.getApplicationContext(), "分享取消", Toast.LENGTH_SHORT).show();
        }
    }
}
