/*
 * Hosts four tab fragments under a bottom bar, plus a publish button that requires a logged-in
 * user. selectTab is the single place that switches tabs: it resets every tab's look, hides all
 * fragments, then either shows the chosen fragment or adds it under its tabTags tag, and
 * highlights its icon. On creation the activity first recovers the fragments and the selected
 * index after recreation. It then starts three background loads: refreshing the stored current
 * user, loading circles with retry into CustomApplication.circles, and fetching unread notice
 * counts. Results are announced through EventSubject. A second back press within 2 seconds exits,
 * and onDestroy detaches this activity's views from InputMethodManager.
 */
package cn.garromex.www0315cn.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.event.EventSubject;
import cn.garromex.www0315cn.helper.NoticeHelper;
import cn.garromex.www0315cn.helper.TopicHelper;
import cn.garromex.www0315cn.helper.UserApi;
import cn.garromex.www0315cn.model.Circle;
import cn.garromex.www0315cn.model.User;
import cn.garromex.www0315cn.retry.RetryWithDelay;
import cn.garromex.www0315cn.ui.fragment.CircleFragment;
import cn.garromex.www0315cn.ui.fragment.DynamicFragment;
import cn.garromex.www0315cn.ui.fragment.MeFragment;
import cn.garromex.www0315cn.ui.fragment.ReportFragment;
import cn.garromex.www0315cn.widget.IFTextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class MainActivity extends BaseActivity {

    private IFTextView dynamicIcon;
    private TextView dynamicText;
    private LinearLayout dynamicTab;
    private IFTextView reportIcon;
    private TextView reportText;
    private LinearLayout reportTab;

    private IFTextView photoIcon;              //发布按钮

    private IFTextView circleIcon;
    private TextView circleText;
    private LinearLayout circleTab;
    private IFTextView meIcon;
    private TextView meText;
    private LinearLayout meTab;

    private DynamicFragment dynamicFragment;
    private ReportFragment reportFragment;
    private CircleFragment circleFragment;
    private MeFragment meFragment;
    private FragmentManager fragmentManager;
    private TopicHelper circleHelper;
    /**
     * Holds the circle-loading subscription; the error path of loadCircles clears it.
     */
    private CompositeSubscription subscriptions;


    /**
     * Expected range is 0 to 3, matching tabTags and the cases in selectTab. Any other value
     * leaves every fragment hidden and no tab highlighted.
     */
    private int selectedIndex = 0;
    /**
     * Used as fragment tags so restoreFragments can find the existing fragments again. The order
     * must match the case numbers in selectTab.
     */
    private String[] tabTags = {"dynamic", "report", "circle", "me"};
    /**
     * Starts at 0, so the first back press always exceeds the 2000 ms window and only shows the
     * hint.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in restoreFragments so the same tab is selected after recreation.
        outState.putInt("SELECTED_INDEX", selectedIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        setup(savedInstanceState);
        bindListeners();
    }

    private void initViews() {
        setContentView(R.layout.activity_main);

        dynamicIcon = (IFTextView) findViewById(R.id.text_if_dynamic);
        dynamicText = (TextView) findViewById(R.id.text_dynamic);
        dynamicTab = (LinearLayout) findViewById(R.id.layout_dynamic);

        reportIcon = (IFTextView) findViewById(R.id.text_if_report);
        reportText = (TextView) findViewById(R.id.text_report);
        reportTab = (LinearLayout) findViewById(R.id.layout_report);
        photoIcon = (IFTextView) findViewById(R.id.text_if_photo);
        circleIcon = (IFTextView) findViewById(R.id.text_if_circle);
        circleText = (TextView) findViewById(R.id.text_circle);
        circleTab = (LinearLayout) findViewById(R.id.layout_circle);
        meIcon = (IFTextView) findViewById(R.id.text_if_me);
        meText = (TextView) findViewById(R.id.text_me);
        meTab = (LinearLayout) findViewById(R.id.layout_me);
    }

    private void setup(Bundle savedInstanceState) {
        circleHelper = new TopicHelper();
        subscriptions = new CompositeSubscription();

        // Must run before any selectTab call, because it assigns the fragmentManager that
        // selectTab uses to begin transactions.
        restoreFragments(savedInstanceState);
        selectTab(selectedIndex);

        loadUser();

        loadCircles();

        loadNotifications();
    }

    private void bindListeners() {
        dynamicTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0);
            }
        });

        reportTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });

        circleTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(2);
            }
        });

        meTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(3);
            }
        });

        // Publishing needs a current user. Without one, the login screen opens with the same
        // slide-up animation it uses when closing.
        photoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(CustomApplication.getCurrentUser() != null) {
                    startActivity(new Intent(context, PublishActivity.class));
                }else {
                    startActivity(new Intent(context, LoginActivity.class));
                    overridePendingTransition(R.anim.anim_bottom_in_slow, R.anim.anim_bottom_out_slow);
                }
            }
        });
    }

    /**
     * Sends the stored user as a one-element list and replaces it with element 0 of the result.
     * The refreshed user is saved so the stored copy matches.
     */
    private void loadUser() {
        if(CustomApplication.getCurrentUser() != null) {
            UserApi userApi = new UserApi();
            List<User> users = new ArrayList<>();
            users.add(CustomApplication.getCurrentUser());
            userApi.loadUsers(users, new UserApi.UserListCallback() {
                @Override
                public void onSuccess(List<User> users) {
                    CustomApplication.setCurrentUser(users.get(0));
                    UserApi.saveUser(context, CustomApplication.getCurrentUser());
                }

                @Override
                public void onError(String message) {

                }
            });
        }
    }

    /**
     * Does nothing when logged out. The "Up", "Comment" and "System" values arrive as Doubles and
     * are truncated with intValue into the application counters, then "type_notify_unread" tells
     * observers to redraw.
     */
    private void loadNotifications() {
        if(CustomApplication.getCurrentUser()!= null) {
            new NoticeHelper().fetchNotices(CustomApplication.getCurrentUser(), new NoticeHelper.NoticeCallback() {
                @Override
                public void onLoaded(HashMap<String, Double> map) {
                    CustomApplication.unreadUpCount = map.get("Up").intValue();
                    CustomApplication.unreadCommentCount = map.get("Comment").intValue();
                    CustomApplication.unreadSystemCount = map.get("System").intValue();
                    EventSubject.getInstance().notifyObservers("type_notify_unread");
                }

                @Override
                public void onError(String message) {

                }
            });
        }
    }

    /**
     * Wraps the callback-based fetchTopics in an Observable. A null or empty list is turned into
     * an error, so it goes through the same retry path as a failed request. Each resubscription by
     * retryWhen calls fetchTopics again; how many times and how long apart is up to
     * RetryWithDelay(3, 1000).
     */
    private void loadCircles() {
        Subscription subscription = Observable.create(new Observable.OnSubscribe<List<Circle>>() {
            @Override
            public void call(final Subscriber<? super List<Circle>> subscriber) {
                circleHelper.fetchTopics(new TopicHelper.CircleCallback() {

                    @Override
                    public void onSuccess(List<Circle> circles) {
                        if(circles == null || circles.size() == 0) {
                            subscriber.onError(new RuntimeException("No Circle Data!"));
                        }else {
                            subscriber.onNext(circles);
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        subscriber.onError(new RuntimeException(message));
                    }
                });
            }
        }).retryWhen(new RetryWithDelay(3, 1000)).subscribeOn(AndroidSchedulers.mainThread()) .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Circle>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached only after retryWhen stops retrying, so a single toast covers
                        // all the failed attempts.
                        showToast("当前网络不可用");

                        subscriptions.clear();
                    }

                    @Override
                    public void onNext(List<Circle> circles) {
                        refreshCircles(circles);
                    }

                    public void refreshCircles(List<Circle> circles) {
                        // Replaces the shared list's contents in place instead of assigning a new
                        // list, then broadcasts "type_refresh_circle_tab" so tabs reload from it.
                        CustomApplication.circles.clear();
                        CustomApplication.circles.addAll(circles);

                        EventSubject.getInstance().notifyObservers("type_refresh_circle_tab");
                    }
                });

        subscriptions.add(subscription);
    }

    private void restoreFragments(Bundle savedInstanceState) {
        fragmentManager = getSupportFragmentManager();

        // After recreation the FragmentManager already holds the old fragments. Looking them up by
        // tag fills the fields, so selectTab shows them instead of adding duplicates, since a null
        // field is what triggers an add.
        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt("SELECTED_INDEX", selectedIndex);

            dynamicFragment = (DynamicFragment) fragmentManager.findFragmentByTag(tabTags[0]);
            reportFragment = (ReportFragment) fragmentManager.findFragmentByTag(tabTags[1]);
            circleFragment = (CircleFragment) fragmentManager.findFragmentByTag(tabTags[2]);
            meFragment = (MeFragment) fragmentManager.findFragmentByTag(tabTags[3]);

        }

        selectTab(selectedIndex);
    }

    /**
     * Example: selecting tab 2 on a fresh start resets all four tabs and hides the dynamic
     * fragment, which is the only one already added. It then creates a CircleFragment and adds it
     * under tag "circle", and the commit makes it visible. Selecting tab 2 again later just shows
     * the same instance.
     */
    public void selectTab(int index) {
        resetTabColors();
        selectedIndex = index;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);

        switch (index) {
            case 0:
                dynamicIcon.setText(R.string.text_if_dynamic_pressed);
                dynamicIcon.setTextColor(getResources().getColor(R.color.bottom_bar_item_selected));
                dynamicText.setTextColor(getResources().getColor(R.color.bottom_bar_item_selected));

                if (dynamicFragment == null) {
                    dynamicFragment = new DynamicFragment();
                    transaction.add(R.id.layout_content, dynamicFragment, tabTags[index]);
                } else {
                    transaction.show(dynamicFragment);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(Color.BLACK);
                }
                break;
            case 1:
                reportIcon.setText(R.string.text_if_report_pressed);
                reportIcon.setTextColor(getResources().getColor(R.color.bottom_bar_item_selected));
                reportText.setTextColor(getResources().getColor(R.color.bottom_bar_item_selected));

                if (reportFragment == null) {
                    reportFragment = new ReportFragment();
                    transaction.add(R.id.layout_content, reportFragment, tabTags[index]);

                } else {
                    transaction.show(reportFragment);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(Color.BLACK);
                }
                break;
            case 2:
                circleIcon.setText(R.string.text_if_circle_pressed);
                circleIcon.setTextColor(getResources().getColor(R.color.bottom_bar_item_selected));
                circleText.setTextColor(getResources().getColor(R.color.bottom_bar_item_selected));

                if (circleFragment == null) {
                    circleFragment = new CircleFragment();
                    transaction.add(R.id.layout_content, circleFragment, tabTags[index]);

                } else {
                    transaction.show(circleFragment);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(Color.BLACK);
                }
                break;
            case 3:
                meIcon.setText(R.string.text_if_me_pressed);
                meIcon.setTextColor(getResources().getColor(R.color.bottom_bar_item_selected));
                meText.setTextColor(getResources().getColor(R.color.bottom_bar_item_selected));

                if (meFragment == null) {
                    meFragment = new MeFragment();
                    transaction.add(R.id.layout_content, meFragment, tabTags[index]);

                } else {
                    transaction.show(meFragment);
                }
                // Runs on every selection of the Me tab, so the unread counts are redrawn each
                // time it is opened.
                meFragment.refreshNotifyCounts();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(Color.BLACK);
                }
                break;
        }

        // Allows the commit after the state has been saved without throwing, but such a change can
        // be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    private void hideAllFragments(FragmentTransaction transaction) {
        if (dynamicFragment != null) {
            transaction.hide(dynamicFragment);
        }

        if (reportFragment != null) {
            transaction.hide(reportFragment);
        }

        if (circleFragment != null) {
            transaction.hide(circleFragment);
        }

        if (meFragment != null) {
            transaction.hide(meFragment);
        }
    }

    private void resetTabColors() {

        // Puts all four tabs back to the normal glyph and color, so only the tab that selectTab
        // then highlights looks selected.
        dynamicText.setTextColor(getResources().getColor(R.color.bottom_bar_item_normal));
        dynamicIcon.setTextColor(getResources().getColor(R.color.bottom_bar_item_normal));
        dynamicIcon.setText(getString(R.string.text_if_dynamic_normal));

        reportText.setTextColor(getResources().getColor(R.color.bottom_bar_item_normal));
        reportIcon.setTextColor(getResources().getColor(R.color.bottom_bar_item_normal));
        reportIcon.setText(getString(R.string.text_if_report_normal));

        circleText.setTextColor(getResources().getColor(R.color.bottom_bar_item_normal));
        circleIcon.setTextColor(getResources().getColor(R.color.bottom_bar_item_normal));
        circleIcon.setText(getString(R.string.text_if_circle_normal));

        meText.setTextColor(getResources().getColor(R.color.bottom_bar_item_normal));
        meIcon.setTextColor(getResources().getColor(R.color.bottom_bar_item_normal));
        meIcon.setText(getString(R.string.text_if_me_normal));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: with lastBackPressTime at 0, a press at 10000 ms shows the hint and stores
        // 10000. A press at 11500 (1500 ms later) finishes the activity and ends the process. A
        // press at 12500 instead (2500 ms later) only shows the hint again. The back key is
        // consumed in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs after super.onDestroy, when this activity's views are no longer in use, so
        // references to them can be dropped.
        clearInputMethodLeak(this);
    }

    /**
     * 添加InputMethodManager内存泄漏补救
     */
    private void clearInputMethodLeak(Context context) {
        // Nothing to clear without a context or an InputMethodManager.
        if(context == null) {
            return ;

        }else {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(manager == null) {
                return ;
            }else {
                // Private InputMethodManager fields. If one is absent on a given Android version,
                // the lookup throws, and the catch skips just that field.
                String[] fieldNamesArray = new String[] {
                        "mCurRootView",
                        "mServedView",
                        "mNextServedView"
                };

                // Each field is handled on its own, so a failure on one field does not stop the
                // others.
                for(int index = 0; index < fieldNamesArray.length; index ++) {
                    String fieldName = fieldNamesArray[index];

                    try {
                        // getDeclaredField looks only at fields declared by the manager's own
                        // runtime class, not at inherited ones.
                        Field field = manager.getClass().getDeclaredField(fieldName);
                        if(!field.isAccessible()) {
                            field.setAccessible(true);
                        }

                        Object obj = field.get(manager);
                        // Only a View that belongs to this activity's context is cleared; views of
                        // other contexts and non-View values are left as they are.
                        if(obj != null && obj instanceof View) {
                            View view = (View) obj;
                            if(view.getContext() == context) {
                                // 只要被context的任何view占用，则会造成内存泄漏
                                field.set(manager, null);

                            }else {
                                // 如果该view不是当前context视图，则不需要处理
                                continue;
                            }
                        }

                    }catch(Throwable throwable) {
                        // Any failure, such as a field that does not exist, is printed and the
                        // loop moves on to the next name.
                        throwable.printStackTrace();
                    }
                }

            }
        }
    }
}
