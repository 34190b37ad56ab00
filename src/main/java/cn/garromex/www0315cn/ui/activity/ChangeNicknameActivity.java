/*
 * Edits the current user's nickname. The field is pre-filled from CustomApplication's user, and on
 * save the length is checked, the new name is written onto that shared user object, and UserApi
 * sends it. On success the user is persisted with UserApi.saveUser, a "type_update_user_info"
 * event goes out through EventSubject and the screen closes; on error the previous nickname is put
 * back.
 */
package cn.garromex.www0315cn.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.event.EventSubject;
import cn.garromex.www0315cn.helper.UserApi;
import cn.garromex.www0315cn.model.User;
import cn.garromex.www0315cn.widget.IFTextView;

import com.optimus.edittextfield.EditTextField;

public class ChangeNicknameActivity extends BaseActivity {

    private IFTextView closeButton;
    private TextView saveButton;
    private RelativeLayout titleBar;
    private EditTextField nicknameInput;
    private UserApi userHelper;
    /**
     * Holds the nickname as it was just before the latest save attempt, so onError can roll the
     * shared user back.
     */
    private String originalNickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        setContentView(R.layout.activity_change_nickname);
        closeButton = (IFTextView) findViewById(R.id.text_if_close);
        saveButton = (TextView) findViewById(R.id.text_no_select);
        titleBar = (RelativeLayout) findViewById(R.id.layout_title_bar);
        nicknameInput = (EditTextField) findViewById(R.id.edit_nickname);
    }

    private void initData() {
        userHelper = new UserApi();
        // Assumes a logged-in user: if getCurrentUser returns null when the screen opens, this
        // line throws.
        nicknameInput.setText(CustomApplication.getCurrentUser().getNickname());
    }

    private void initListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveNickname();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void saveNickname() {
        // Length counts UTF-16 chars: 15 characters pass and 16 are rejected. Spaces count, so a
        // name of only spaces is accepted.
        if (nicknameInput.getText().toString().length() == 0) {
            showToast("用户名不能为空");
        } else if (nicknameInput.getText().toString().length() > 15) {
            showToast("用户名不能多于15个字符");
        } else {
            User user = CustomApplication.getCurrentUser();
            // Captured right before the change, so each attempt restores what was there at that
            // attempt.
            originalNickname = user.getNickname();
            user.setNickname(nicknameInput.getText().toString());
            userHelper.updateNickname(user, new UserApi.UpdateCallback() {
                @Override
                public void onSuccess(String response) {
                    // The shared user already holds the new nickname, so this stores the accepted
                    // value.
                    UserApi.saveUser(context, CustomApplication.getCurrentUser());
                    EventSubject.getInstance().notifyObservers("type_update_user_info");
                    showToast("修改成功");
                    finish();
                }

                @Override
                public void onError(int code, String msg) {
                    CustomApplication.getCurrentUser().setNickname(originalNickname);
                    // Code -24 gets its own toast, which says the name is already taken; every
                    // other code shows the same generic failure toast.
                    if (code == -24) {
                        showToast("该用户名已占用");
                    } else {
                        showToast("修改失败");
                    }
                }
            });
        }
    }
}
