package cn.garromex.www0315cn.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

public class BaseActivity extends BaseObserverActivity {
    protected Context context;
    protected Activity activity;
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= 21){
            getWindow().setStatusBarColor(Color.BLACK);
        }
        context=this;
        activity = this;
    }

    @Override
    protected void onObserved(String name) {

	}

    @Override
    protected String[] getObserverKeys() {
        // No keys means this activity registers for no events.
        return new String[0];
    }

    /**
     * Callable from any thread. Null or empty text is ignored. One Toast is reused, so a new
     * message replaces the shown text instead of queueing.
     */
    public void showToast(final String msg) {
        if (!TextUtils.isEmpty(msg)) {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (toast == null) {
                            toast = Toast.makeText(
                                    getApplicationContext(), msg,
                                    Toast.LENGTH_SHORT);
                        } else {
                            toast.setText(msg);
                        }
                        toast.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
