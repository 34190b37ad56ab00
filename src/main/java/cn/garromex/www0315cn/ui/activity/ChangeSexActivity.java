/*
 * Lets the current user set their sex with a three-button RadioGroup. The checked button is mapped
 * to 0, 1 or 2 in selectedSex as the selection changes, and saving needs some button to be
 * checked. Saving follows the other profile edit screens: the shared user is updated, the change
 * is sent through UserApi, and the result is persisted and broadcast on success or rolled back on
 * error.
 */
package cn.garromex.www0315cn.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.event.EventSubject;
import cn.garromex.www0315cn.helper.UserApi;
import cn.garromex.www0315cn.model.User;
import cn.garromex.www0315cn.widget.IFTextView;

public class ChangeSexActivity extends BaseActivity {

    private IFTextView closeButton;
    private TextView saveButton;
    private RelativeLayout titleBar;
    private RadioGroup sexGroup;
    /**
     * Code sent to the server: 0 for radio_unknow, 1 for male, 2 for female. It starts at 0 and
     * changes only through the checked-change listener.
     */
    private int selectedSex;
    private UserApi userHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first, because the listeners attach to the views it finds.
        initViews();
        initHelper();
        initListeners();
    }

    private void initViews() {
        setContentView(R.layout.activity_change_sex);
        closeButton = (IFTextView) findViewById(R.id.text_if_close);
        saveButton = (TextView) findViewById(R.id.text_no_select);
        titleBar = (RelativeLayout) findViewById(R.id.layout_title_bar);
        sexGroup = (RadioGroup) findViewById(R.id.radio_group);
    }

    private void initHelper() {
        userHelper = new UserApi();
    }

    private void initListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSex();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The three separate ifs match at most one id. Any other id, such as -1 when the
                // group is cleared, leaves selectedSex unchanged.
                if (checkedId == R.id.radio_unknow) {
                    selectedSex = 0;
                }
                if (checkedId == R.id.radio_female) {
                    selectedSex = 2;
                }
                if (checkedId == R.id.radio_male) {
                    selectedSex = 1;
                }
            }
        });
    }

    private void saveSex() {
        // RadioGroup returns -1 when no button is checked. Saving is blocked then, so the default
        // 0 is never sent without a selection.
        if (sexGroup.getCheckedRadioButtonId() == -1) {
            showToast("您还没有选呢");
        } else {
            User user = CustomApplication.getCurrentUser();
            // This is set on the shared user before the request, and only the success path
            // persists it with saveUser. onError restores the old value.
            final int originalSex = user.getSex();
            user.setSex(selectedSex);
            userHelper.updateSex(user, new UserApi.UpdateCallback() {
                @Override
                public void onSuccess(String response) {
                    UserApi.saveUser(context, CustomApplication.getCurrentUser());
                    // This is the same event name the other profile screens send, so observers
                    // refresh the displayed user info.
                    EventSubject.getInstance().notifyObservers("type_update_user_info");
                    showToast("修改成功");
                    finish();
                }

                @Override
                public void onError(int code, String msg) {
                    CustomApplication.getCurrentUser().setSex(originalSex);
                    showToast("修改失败");
                }
            });
        }
    }
}
