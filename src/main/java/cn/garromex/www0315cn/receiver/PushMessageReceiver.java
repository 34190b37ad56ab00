package cn.garromex.www0315cn.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.event.EventSubject;
import cn.garromex.www0315cn.helper.NoticeHelper;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.ui.activity.DetailActivityForArticle;
import cn.garromex.www0315cn.ui.activity.DetailActivityForDynamic;
import cn.garromex.www0315cn.ui.activity.DetailActivityForReport;
import cn.garromex.www0315cn.ui.activity.DetailActivityForTopList;
import cn.garromex.www0315cn.ui.activity.ReplyActivity;
import cn.garromex.www0315cn.ui.activity.SystemMsgActivity;
import cn.garromex.www0315cn.ui.activity.UpActivity;
import cn.garromex.www0315cn.util.Logger;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class PushMessageReceiver extends MessageReceiver {
    private NoticeHelper unreadHelper = new NoticeHelper();

    /**
     * 推送通知的回调方法
     */
    @Override
    public void onNotification(final Context context, String title, String summary, Map<String, String> extraMap) {
        // Fetches unread counts asynchronously. The "Up", "Comment" and "System" counts go into
        // unreadUpCount, unreadCommentCount and unreadSystemCount.
        new NoticeHelper().fetchNotices(CustomApplication.getCurrentUser(),new NoticeHelper.NoticeCallback() {
            @Override
            public void onLoaded(HashMap<String, Double> unreadCounts) {
                CustomApplication.unreadUpCount =unreadCounts.get("Up").intValue();
                CustomApplication.unreadCommentCount =unreadCounts.get("Comment").intValue();
                CustomApplication.unreadSystemCount =unreadCounts.get("System").intValue();
                //更新 menu红点
                EventSubject.getInstance().notifyObservers("type_notify_unread");
            }

            // On failure the stored counts stay as they were.
            @Override
            public void onError(String errorString) {
            }
        });
        // Fires at once, before the fetch returns. Observers refresh now and again when the counts
        // arrive.
        EventSubject.getInstance().notifyObservers("type_notify_unread");
    }
    /**
     * 消息接收的回调方法
     */
    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        // Logging is wrapped so that a message with unexpected content does not throw out of the
        // receiver.
        try {
            Logger.log("[67]PushMessageReceiver.onMessage() "+cPushMessage.getContent());
            Log.e("receiver","收到一条推送消息 ： " + cPushMessage.getTitle());
        } catch (Exception e) {
            Log.e("receiver",e.toString());
        }
    }

    /**
     * 从通知栏打开通知的扩展处理
     */
    @Override
    public void onNotificationOpened(final Context context, String title, String summary, String extraMap) {
        // extraMap is JSON. Its noticeType value selects which of the three branches below runs.
        Map<String,String> extraMaps = new Gson().fromJson(extraMap,HashMap.class);
        String noticeType = extraMaps == null ? null : extraMaps.get("noticeType");
        if ("Comment".equals(noticeType)){
            // Each branch zeroes its own unread counter and sets initialized. The delayed start
            // resets initialized after 900 ms.
            CustomApplication.unreadCommentCount =0;
            CustomApplication.initialized = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, ReplyActivity.class);
                    // Needed because the context here is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    CustomApplication.initialized = false;
                }
            }, 900);
            // Server-side notices are cleared only when a user is logged in.
            if (CustomApplication.getCurrentUser()!=null){
                unreadHelper.clearCommentNotices(CustomApplication.getCurrentUser());
            }
            EventSubject.getInstance().notifyObservers("type_notify_clean");
        }
        if ("Up".equals(noticeType)){
            CustomApplication.unreadUpCount =0;
            CustomApplication.initialized = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, UpActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    CustomApplication.initialized = false;
                }
            }, 900);
            if (CustomApplication.getCurrentUser()!=null){
                unreadHelper.clearUpNotices(CustomApplication.getCurrentUser());
            }
            EventSubject.getInstance().notifyObservers("type_notify_clean");
        }
        if ("System".equals(noticeType)){
            CustomApplication.unreadSystemCount =0;
            CustomApplication.initialized = true;
            Handler handler = new Handler();
            //如果系统消息（无unionid和type）则直接跳到系统通知
            //如果系统通知包含unionid和type则打开item
            if (extraMaps.get("unionid")!=null&&extraMaps.get("item_type")!=null){
                String itemStr = extraMaps.get("unionid");
                String itemType = extraMaps.get("item_type");
                Item item = new Item();
                item.setUnionId(itemStr);
                item.setItemTypeInServer(itemType);
                openItemDetail(context,item);
            }else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, SystemMsgActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        CustomApplication.initialized = false;
                    }
                }, 900);
            }
            if (CustomApplication.getCurrentUser()!=null){
                unreadHelper.clearSystemNotices(CustomApplication.getCurrentUser());
            }
            EventSubject.getInstance().notifyObservers("type_notify_clean");
        }

    }
    /**
     * Item type 1 opens Dynamic, 2 Report, 3 Article and 4 TopList. Any other value starts
     * nothing. The item travels under the key "item".
     */
    private void openItemDetail(final Context context, Item item){
        if (item.getItemTypeWithInt()==1){
            Intent toDetail = new Intent(context, DetailActivityForDynamic.class);
            toDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            toDetail.putExtra("item", item);
            context.startActivity(toDetail);
        }
        if (item.getItemTypeWithInt()==2){
            Intent toDetail = new Intent(context, DetailActivityForReport.class);
            toDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            toDetail.putExtra("item", item);
            context.startActivity(toDetail);
        }
        if (item.getItemTypeWithInt()==3){
            Intent toDetail = new Intent(context, DetailActivityForArticle.class);
            toDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            toDetail.putExtra("item", item);
            context.startActivity(toDetail);
        }
        if (item.getItemTypeWithInt()==4){
            Intent toDetail = new Intent(context, DetailActivityForTopList.class);
            toDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            toDetail.putExtra("item", item);
            context.startActivity(toDetail);
        }
    }
    @Override
    public void onNotificationRemoved(Context context, String msgId) {
        Log.e("receiver","onNotificationRemoved ： " + msgId);
    }
}
