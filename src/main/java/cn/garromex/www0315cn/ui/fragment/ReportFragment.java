package cn.garromex.www0315cn.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garromex.www0315cn.R;

import java.util.ArrayList;

public class ReportFragment extends BaseFragment {

    private View rootView;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_report,null);
        bindViews();
        initLayout();
        initListeners();
        return rootView;
    }

    private void bindViews() {
        tabLayout = (TabLayout) rootView.findViewById(R.id.layout_tab);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
    }

    private void initLayout() {
        setupTabs();
    }

    private void initListeners() {
    }

    class ReportPagerAdapter extends FragmentStatePagerAdapter{
        public ReportPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    private void setupTabs() {
        ReportShopFragment reportShopFragment = new ReportShopFragment();
        ReportTopListFragment reportTopListFragment = new ReportTopListFragment();
        // A view made again starts its tabs afresh.
        titles.clear();
        fragments.clear();
        titles.add("探店报告");
        titles.add("榜单专辑");
        fragments.add(reportShopFragment);
        fragments.add(reportTopListFragment);
        viewPager.setAdapter(new ReportPagerAdapter(getChildFragmentManager()));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);
    }
}
