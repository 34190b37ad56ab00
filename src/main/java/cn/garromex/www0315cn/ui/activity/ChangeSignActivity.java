/*
 * Edits the current user's signature with a 35-character counter. The stored signature is loaded
 * into the field and the counter before the text watcher is attached. The watcher then updates the
 * counter on each edit and cuts text that goes over maxLength. Saving updates the shared user,
 * sends the change through UserApi, and persists and broadcasts it on success or rolls it back on
 * error.
 */
package cn.garromex.www0315cn.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.event.EventSubject;
import cn.garromex.www0315cn.helper.UserApi;
import cn.garromex.www0315cn.model.User;
import cn.garromex.www0315cn.widget.IFTextView;

import com.flyco.roundview.RoundTextView;

public class ChangeSignActivity extends BaseActivity {

    /**
     * The watcher compares against this value, but the counter text uses a separate literal "35",
     * so both need to change together.
     */
    private int maxLength = 35;
    private IFTextView closeButton;
    private TextView saveButton;
    private RelativeLayout titleBar;
    private EditText signInput;
    private RoundTextView countText;
    private UserApi userHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initHelper();
        initListeners();
    }

    private void initViews() {
        setContentView(R.layout.activity_change_sign);
        closeButton = (IFTextView) findViewById(R.id.text_if_close);
        saveButton = (TextView) findViewById(R.id.text_no_select);
        titleBar = (RelativeLayout) findViewById(R.id.layout_title_bar);
        signInput = (EditText) findViewById(R.id.edit_sign);
        countText = (RoundTextView) findViewById(R.id.text_num);
    }

    private void initHelper() {
        userHelper = new UserApi();
        // Runs after initViews, so signInput and countText exist. It also runs before
        // initListeners, so loading the text does not trigger the watcher.
        loadSignature();
    }

    private void initListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        signInput.addTextChangedListener(new TextWatcher() {
            // The sequence handed to beforeTextChanged, kept so afterTextChanged can test its
            // length.
            private CharSequence temp;
            private int editStart;
            private int editEnd;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                temp = charSequence;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Refreshes on every edit: for example, 12 characters show "12/35".
                countText.setText(editable.length() + "/" + "35");
                editStart = signInput.getSelectionStart();
                editEnd = signInput.getSelectionEnd();
                // When over the limit, this removes the range from one character before the
                // selection start to the selection end, which is the character before the cursor
                // when nothing is selected. Because setText fires the watchers again, the counter
                // is refreshed for the shortened text.
                if (temp.length() > maxLength) {
                    editable.delete(editStart - 1, editEnd);
                    int tempSelection = editEnd;
                    signInput.setText(editable);
                    // Puts the cursor back at the end position saved before the deletion, since
                    // setText would otherwise reset the cursor.
                    signInput.setSelection(tempSelection);
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSignature();
            }
        });
    }

    private void loadSignature() {
        // Assumes a logged-in user whose signature is non-null, because length() is called on it
        // below.
        String signature = CustomApplication.getCurrentUser().getSignature();
        signInput.setText(signature);
        // Set by hand because the watcher is not attached yet.
        countText.setText(signature.length() + "/" + "35");
    }

    private void saveSignature() {
        User user = CustomApplication.getCurrentUser();
        // Nothing is checked here, so an empty signature is sent as it is. The watcher is what
        // limits the length while typing. onError restores the old value.
        final String originalSignature = user.getSignature();
        user.setSignature(signInput.getText().toString());
        userHelper.updateSignature(user, new UserApi.UpdateCallback() {
            @Override
            public void onSuccess(String response) {
                // The shared user already holds the new text, so this stores the accepted
                // signature.
                UserApi.saveUser(context, CustomApplication.getCurrentUser());
                EventSubject.getInstance().notifyObservers("type_update_user_info");
                showToast("修改成功");
                finish();
            }

            @Override
            public void onError(int code, String msg) {
                CustomApplication.getCurrentUser().setSignature(originalSignature);
                showToast("修改失败");
            }
        });
    }
}
