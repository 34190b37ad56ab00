/*
 * Lets a logged-in user bind a phone number to their account in two steps: request a verification
 * code, then submit that code. Both buttons first require a non-empty phone field and a current
 * user from CustomApplication, and only then call the shared MobileHelper. Every outcome is shown
 * as a toast, and each error toast uses the helper's message as it comes. Only a successful bind
 * closes the screen.
 */
package cn.garromex.www0315cn.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.helper.MobileHelper;
import cn.garromex.www0315cn.widget.IFTextView;

import com.flyco.roundview.RoundTextView;

public class CertifyActivity extends BaseActivity {
    private IFTextView closeButton;
    private RelativeLayout titleBar;
    private EditText phoneInput;
    private TextView certifyText;
    private EditText certifyInput;
    private RoundTextView sendCertifyButton;
    private RoundTextView bindButton;
    /**
     * Created once in initHelper and shared by both button listeners, so it must exist before any
     * click can reach it.
     */
    private MobileHelper certifyHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initViews calls setContentView before findViewById, and initListeners
        // needs those views to be non-null.
        initViews();
        initHelper();
        initListeners();
    }

    private void initViews() {
        setContentView(R.layout.activity_certify);
        closeButton = (IFTextView) findViewById(R.id.text_if_close);
        titleBar = (RelativeLayout) findViewById(R.id.layout_title_bar);
        phoneInput = (EditText) findViewById(R.id.edit_phone);
        certifyText = (TextView) findViewById(R.id.text_certify);
        certifyInput = (EditText) findViewById(R.id.edit_certify);
        sendCertifyButton = (RoundTextView) findViewById(R.id.text_send_certify);
        bindButton = (RoundTextView) findViewById(R.id.text_bind);
    }

    private void initHelper() {
        certifyHelper = new MobileHelper();
    }

    private void initListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sendCertifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TextUtils.isEmpty is true for null and for zero-length text; only emptiness is
                // tested, so any other text reaches the helper as typed.
                if (TextUtils.isEmpty(phoneInput.getText())) {
                    showToast("请输入手机号码");
                } else {
                    // The current user is read at click time, not cached, so whoever is logged in
                    // at the moment of the click is the user the code is sent for.
                    if (CustomApplication.getCurrentUser() == null) {
                        showToast("请先登录");
                    } else {
                        certifyHelper.sendVerifyCode(phoneInput.getText().toString(), CustomApplication.getCurrentUser(), new MobileHelper.MobileCallback() {
                            @Override
                            public void onSuccess() {
                                showToast("发送成功");
                            }

                            @Override
                            public void onError(int code, String msg) {
                                // The error code is ignored; the helper's message is shown as it
                                // comes.
                                showToast(msg);
                            }
                        });
                    }
                }
            }
        });
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same guards as the send button apply here, but the code field is not
                // checked, so an empty code is passed to bindMobile as an empty string.
                if (TextUtils.isEmpty(phoneInput.getText())) {
                    showToast("请输入手机号码");
                } else {
                    if (CustomApplication.getCurrentUser() == null) {
                        showToast("请先登录");
                    } else {
                        certifyHelper.bindMobile(phoneInput.getText().toString(), certifyInput.getText().toString(), CustomApplication.getCurrentUser(), new MobileHelper.MobileCallback() {
                            @Override
                            public void onSuccess() {
                                showToast("绑定成功");
                                // Only a successful bind closes the screen; a successful send
                                // leaves it open so the user can type the code.
                                finish();
                            }

                            @Override
                            public void onError(int code, String msg) {
                                showToast(msg);
                            }
                        });
                    }
                }
            }
        });
    }
}
