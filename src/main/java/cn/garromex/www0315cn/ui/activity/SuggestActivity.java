/*
 * Shows a feedback form with a content field and a contact field, and submits it through
 * SuggestHelper on behalf of the current user. Views are bound first and listeners attached after,
 * because the listeners use those fields. The close icon and a submit with content both finish the
 * screen.
 */
package cn.garromex.www0315cn.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.helper.SuggestHelper;
import cn.garromex.www0315cn.widget.IFTextView;

public class SuggestActivity extends BaseActivity {

    private IFTextView closeButton;

    private LinearLayout rootLayout;
    private RelativeLayout titleBar;
    private TextView commitView;
    private EditText contentEdit;
    private EditText contactEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        setContentView(R.layout.activity_suggest);
        closeButton = (IFTextView) findViewById(R.id.text_if_close);
        commitView = (TextView) findViewById(R.id.text_commit);
        titleBar = (RelativeLayout) findViewById(R.id.layout_title_bar);
        contentEdit = (EditText) findViewById(R.id.edit_content);
        contactEdit = (EditText) findViewById(R.id.edit_contact);
        rootLayout = (LinearLayout) findViewById(R.id.layout_root);
    }

    private void initData() {

    }

    private void initListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the content field is checked, so an empty contact is sent as an empty
                // string. Whitespace-only content passes, because TextUtils.isEmpty tests length
                // and not blanks.
                if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                    showToast("内容不能为空");
                } else {
                    SuggestHelper helper = new SuggestHelper();
                    helper.sendSuggestion(CustomApplication.getCurrentUser(),
                            contentEdit.getText().toString(),
                            contactEdit.getText().toString(),
                            new SuggestHelper.SuggestCallback() {
                                @Override
                                public void onSuggestionSent() {
                                    showToast("提交成功");
                                }

                                @Override
                                public void onSuggestionFailed() {
                                }
                            });
                    // The screen closes as soon as the request is issued, without waiting for
                    // either callback.
                    finish();
                }
            }
        });
    }
}
