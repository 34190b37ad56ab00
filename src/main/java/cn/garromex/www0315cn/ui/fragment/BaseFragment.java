/*
 * Base for the app's fragments: it captures the host activity and context in onCreateView,
 * supplies a no-op message handler and an empty message-type list so that by default no event
 * subscription is made, and offers a toast helper that reuses one Toast across calls.
 */
package cn.garromex.www0315cn.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public class BaseFragment extends BaseObserverFragment {
    /**
     * Set in onCreateView and null before it runs, so showToast and subclasses that use these
     * fields need the view to have been created first.
     */
    protected Activity activity;
    protected Context context;
    private Toast toast;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        context = getContext();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void handleMessage(String type) {

    }

    @Override
    protected String[] getMessageTypes() {
        // An empty array makes registerListener and unregisterListener skip the event subject
        // entirely; subclasses override this to subscribe.
        return new String[]{};
    }

    /**
     * Shows a short toast on the UI thread, reusing the same Toast instance.
     *
     * @param message text to show; ignored when empty
     */
    public void showToast(final String message) {
        if (!TextUtils.isEmpty(message)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Reusing one Toast means a new message replaces the text of the toast
                        // already made instead of building another; it is created with the
                        // application context, not the activity.
                        if (toast == null) {
                            toast = Toast.makeText(activity.getApplicationContext(), message,
                                    Toast.LENGTH_SHORT);
                        } else {
                            toast.setText(message);
                        }
                        toast.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
