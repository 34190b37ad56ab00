/*
 * Settings screen that shows a notification switch loaded from NotifyPrefs and the current image
 * cache size, and opens the suggestion and web-page screens. Toggling the switch sets the push
 * service's do-not-disturb hours and stores the new flag. Clearing the cache resets the size label
 * and clears ImageCacheManager. A long press on the title shows build details in a toast. onCreate
 * runs initViews, then initData, then initListeners; this order matters because the views must be
 * found before they are filled or wired.
 */
package cn.garromex.www0315cn.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.helper.NotifyPrefs;
import cn.garromex.www0315cn.util.ImageCacheManager;
import cn.garromex.www0315cn.util.Logger;
import cn.garromex.www0315cn.widget.IFTextView;
import cn.garromex.www0315cn.widget.ItemSettingView;

import com.alibaba.sdk.android.push.CommonCallback;

public class SettingActivity extends BaseActivity {

    /**
     * Long-pressing this title shows the build-information toast.
     */
    private TextView           titleText;
    private IFTextView         closeButton;
    private RelativeLayout     titleBar;
    private ItemSettingView    notifySwitch;
    private ItemSettingView    clearCache;
    private ItemSettingView    advice;
    private ItemSettingView    about;
    private ItemSettingView    userAgreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();

        initListeners();
    }

    private void initViews() {
        setContentView(R.layout.activity_setting);
        titleText = (TextView) findViewById(R.id.text_title);
        closeButton = (IFTextView) findViewById(R.id.text_if_close);
        titleBar = (RelativeLayout) findViewById(R.id.layout_title_bar);
        notifySwitch = (ItemSettingView)findViewById(R.id.layout_switch_notify);
        clearCache = (ItemSettingView)findViewById(R.id.layout_clear_save);
        advice = (ItemSettingView) findViewById(R.id.layout_advice);
        about = (ItemSettingView) findViewById(R.id.layout_about_datang);
        userAgreement = (ItemSettingView) findViewById(R.id.layout_user_should_know);
    }

    private void initData() {
        // The switch shows the stored flag; the listener is attached later, so nothing is sent.
        notifySwitch.getSwitchButton().setChecked(NotifyPrefs.isNotify());
        // The size text comes straight from ImageCacheManager and is read only here, when the
        // screen opens.
        clearCache.setSubText(ImageCacheManager.getInstance(getApplication()).getCacheSize());
    }

    private void initListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Debug or Release is decided at run time by Logger.isDebuggable, not by a build
                // constant.
                String env;
                if (Logger.isDebuggable(getApplicationContext())) {
                    env = "Debug";
                } else {
                    env = "Release";
                }
                String versionName = Logger.getVersionName(getApplication());
                int versionCode = Logger.getVersionCode(getApplication());
                // The API version line is fixed text, while version name and code come from
                // Logger.
                Toast.makeText(context, "Build Type:" + env + "\n" +
                        "Api Version:2.3\n" +
                        "Version Name:" + versionName + "\n" +
                        "Version Code:" + versionCode, Toast.LENGTH_LONG).show();

                return true;
            }
        });
        notifySwitch.getSwitchButton().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on passes start and end 0,0 and 0,0. Turning it off passes
                // 0,0 to 23,59, so the do-not-disturb hours cover the whole day.
                if (isChecked) {
                    CustomApplication.getCloudPushService().setDoNotDisturb(0,0,0,0, new CommonCallback() {
                        // Both callbacks are empty, so the outcome of the push call is ignored.
                        @Override
                        public void onSuccess(String response) {

                        }

                        @Override
                        public void onFailed(String errorCode, String errorMessage) {

                        }
                    });
                } else {
                    CustomApplication.getCloudPushService().setDoNotDisturb(0,0,23,59, new CommonCallback() {
                        @Override
                        public void onSuccess(String response) {

                        }

                        @Override
                        public void onFailed(String errorCode, String errorMessage) {

                        }
                    });
                }
                // The flag is stored right after the call is issued, not in its callback. The
                // stored value therefore follows the switch even if the push service reports a
                // failure.
                NotifyPrefs.setNotify(isChecked);
            }
        });
        clearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is set to fixed zero text rather than being recomputed after
                // clearCache runs.
                clearCache.setSubText("0.0Byte");
                ImageCacheManager.getInstance(getApplication()).clearCache();
            }
        });
        advice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the suggestion screen with no extras.
                Intent intent = new Intent(context,SuggestActivity.class);
                startActivity(intent);
            }
        });
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AboutActivity loads the page passed in the "url" extra. This entry and the user
                // agreement entry differ only in that URL.
                Intent intent = new Intent(context, AboutActivity.class);
                intent.putExtra("url", "http://app.community.example/singlePage/joinUs.html");
                startActivity(intent);
            }
        });
        userAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AboutActivity.class);
                intent.putExtra("url", "http://app.community.example/singlePage/protocol.html");
                startActivity(intent);
            }
        });
    }
}
