/*
 * Posts a user's feedback text and contact details, then reports only whether any response came
 * back.
 */
package cn.garromex.www0315cn.helper;

import cn.garromex.www0315cn.model.User;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class SuggestHelper extends BaseHelper {


    /**
     * A null user returns at once with no callback. A null content or contact is sent as the text
     * "null".
     */
    public void sendSuggestion(User user, String content, String contact, SuggestCallback callback) {
        if (user == null) {
            return;
        }

        FormBody formBody = new FormBody.Builder()
                .add("UserID", user.getUserid())
                .add("content", content + "")
                .add("contact", contact + "")
                .add("Version", "2.3")
                .build();

        Request request = new Request.Builder()
                .url("http://api.service.example/SendSuggest.html")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //服务器通信错误
                callback.onSuggestionFailed();
            }

            // Any HTTP response, whatever its status, counts as sent; the body is never read.
            @Override
            public void onResponse(Call call, Response response) {
                //响应
                callback.onSuggestionSent();
            }
        });
    }

    public interface SuggestCallback {
        public void onSuggestionSent();

        public void onSuggestionFailed();
    }
}
