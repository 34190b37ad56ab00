package cn.garromex.www0315cn.ui.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.widget.IFTextView;

public class AdviceActivity extends BaseActivity {
    private IFTextView closeButton;
    private RelativeLayout titleBar;
    private EditText contentInput;
    private EditText contactInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are set up first, so that initData and bindListeners can use the fields found
        // here.
        initViews();
        initData();
        bindListeners();
    }

    /**
     * 视图初始化
     */
    private void initViews() {
        setContentView(R.layout.activity_advice);
        closeButton = (IFTextView) findViewById(R.id.text_if_close);
        titleBar = (RelativeLayout) findViewById(R.id.layout_title_bar);
        contentInput = (EditText) findViewById(R.id.edit_content);
        contactInput = (EditText) findViewById(R.id.edit_contact);
    }

    /**
     * 数据初始化
     */
    private void initData() {

    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {

    }

}
