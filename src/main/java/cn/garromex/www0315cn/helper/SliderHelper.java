/*
 * Loads the list of carousel sliders from the backend. The request posts only the version field,
 * and the reply is parsed through SliderResponseDeserializer. SliderCallback receives either the
 * slider list or an error message, on OkHttp's background thread.
 */
package cn.garromex.www0315cn.helper;

import cn.garromex.www0315cn.exception.AppException;
import cn.garromex.www0315cn.helper.deserializer.SliderResponseDeserializer;
import cn.garromex.www0315cn.helper.message.ApiResponseObj;
import cn.garromex.www0315cn.model.Slider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class SliderHelper extends BaseHelper {

    public void loadSliders(final SliderCallback callback) {
        FormBody formBody = new FormBody.Builder()
               .add("Version", "2.3")
                .build();

        Request request = new Request.Builder()
                .url("http://api.service.example/Sliders.html")
                .post(formBody)
                .build();

        // A network failure calls no callback method, so callers should not wait on one.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //响应
                String respBody = response.body().string();
                // A Gson with the slider deserializer is built per response so the data field
                // comes back as slider objects.
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(ApiResponseObj.class, new SliderResponseDeserializer());
                Gson gson = gsonBuilder.create();
                try {
                    ApiResponseObj apiResp = gson.fromJson(respBody, ApiResponseObj.class);

                    // Status 0 yields the slider list; anything else reports a load failure.
                    if (apiResp.getStatus() == 0) {
                        List<Slider> sliders = (List<Slider>) apiResp.getData();
                        callback.onSlidersLoaded(sliders);
                    } else {
                        callback.onSliderError("获取轮播图失败");
                    }

                } catch (Exception e) {
                    // The raw body is attached to the crash report before the generic server-error
                    // message.
                    AppException appException = new AppException.Builder().setMessage(respBody).setCause(e).build();
                    CrashReport.postCatchedException(appException);
                    callback.onSliderError("服务器异常");
                }
            }
        });
    }


    /**
     * onSliderError is called only for server replies, never for connection failures.
     */
    public interface SliderCallback {
        public void onSlidersLoaded(List<Slider> sliders);

        public void onSliderError(String message);
    }

}
