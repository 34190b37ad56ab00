/*
 * Hosts a tabbed pager with two fixed pages, a follow page and a content page, followed by one
 * page per circle. onCreateView builds the fixed tabs, opens on the second page and starts a topic
 * fetch that refills CustomApplication.circles. The circle tabs are rebuilt only when a
 * "type_refresh_circle_tab" event arrives through the base observer, and the adapter derives each
 * page from titles and tabCircles, which addCircleTabs keeps in step.
 */
package cn.garromex.www0315cn.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.helper.TopicHelper;
import cn.garromex.www0315cn.model.Circle;
import cn.garromex.www0315cn.ui.activity.SearchActivity;
import cn.garromex.www0315cn.widget.IFTextView;

import java.util.ArrayList;
import java.util.List;

public class DynamicFragment extends BaseFragment {

    private View rootView;
    private IFTextView searchText;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private Toolbar toolbar;

    private DynamicPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Page titles in page order, two fixed entries then one per circle tab; its size is the page
     * count.
     */
    private ArrayList<String> titles = new ArrayList<>();
    /**
     * Circles shown as tabs, in the same order as titles from index 2, so tabCircles.get(i)
     * belongs to page i + 2.
     */
    private ArrayList<Circle> tabCircles = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_dynamic, null);
        initViews();
        initPager();
        setupSearch();

        return rootView;
    }

    private void initViews() {
        searchText = (IFTextView)rootView.findViewById(R.id.text_if_search);
        tabLayout = (TabLayout)rootView.findViewById(R.id.layout_tab);
        viewPager = (ViewPager)rootView.findViewById(R.id.viewpager);
        toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
    }

    private void initPager() {
        // Uses the child fragment manager because the pages are nested inside this fragment.
        pagerAdapter = new DynamicPagerAdapter(getChildFragmentManager());
        setupTabs();
        loadCircles();
    }

    private void setupSearch() {
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SearchActivity.class);
                startActivity(intent);
            }
        });
    }

    private void loadCircles() {
        new TopicHelper().fetchTopics(new TopicHelper.CircleCallback() {
            @Override
            public void onSuccess(List<Circle> items) {

                // Only the shared list changes here; the tabs follow when the refresh event is
                // handled.
                CustomApplication.circles.clear();
                CustomApplication.circles.addAll(items);

            }

            @Override
            public void onError(String error) {

            }
        });
    }

    private void setupTabs() {
        titles.clear();
        // The two fixed titles are added before the adapter is set, so getCount starts at 2 and
        // addCircleTabs can keep indices 0 and 1.
        titles.add("关注");
        tabLayout.addTab(tabLayout.newTab());
        titles.add("广场");
        tabLayout.addTab(tabLayout.newTab());

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);
        // Opens on page 1, the content page.
        viewPager.setCurrentItem(1);

    }

    @Override
    protected String[] getMessageTypes() {
        // Returned in onCreate to the base class, which subscribes this fragment to the tab
        // refresh event.
        return new String[]{"type_refresh_circle_tab"};
    }

    @Override
    protected void handleMessage(String type) {
        super.handleMessage(type);

        // Each event replaces the circle tabs of the one before.
        if (type.equals("type_refresh_circle_tab")) {
            addCircleTabs();
        }
    }

    private void addCircleTabs() {
        // one tab per circle, except the circle with id "1"
        titles.subList(2, titles.size()).clear();
        tabCircles.clear();
        // Notifying after clearing shrinks the pager back to the two fixed pages before circle
        // pages are added again.
        pagerAdapter.notifyDataSetChanged();
        for (int i = 0; i < CustomApplication.circles.size(); i ++) {
            // For example, circles with ids 1, 2 and 3 give two tabs, for circles 2 and 3, at
            // pages 2 and 3.
            if (!CustomApplication.circles.get(i).getId().equals("1")) {
                titles.add(CustomApplication.circles.get(i).getCtname());
                tabCircles.add(CustomApplication.circles.get(i));
                tabLayout.addTab(tabLayout.newTab());
                // titles and tabCircles grow together before each notify, so getItem for every new
                // page finds its circle.
                pagerAdapter.notifyDataSetChanged();
            }

        }
    }


    class DynamicPagerAdapter extends FragmentStatePagerAdapter {

        public DynamicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;

            // Pages 0 and 1 are the fixed follow and content pages; every later page is a circle
            // page.
            if (position == 0) {
                fragment = new FirstFollowFragment();
            } else if (position == 1) {
                fragment = new FirstContentFragment();
            } else {
                FirstCircleFragment circleFragment = new FirstCircleFragment();
                // Page 2 is the first circle given a tab, page 3 the second, as the titles are.
                circleFragment.setCircle(tabCircles.get(position - 2));
                fragment = circleFragment;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
