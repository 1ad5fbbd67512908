/*
 * Hosts three tabbed child pages with a search button. bindTabData pairs each title with a child
 * fragment by index and feeds both lists to a ViewPager, and the TabLayout takes its labels from
 * the pager. The views must be found in initView before setSearch and bindTabData use them, which
 * is the order onCreateView keeps.
 */
package cn.rendanor.sckjy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.activity.SearchActivity;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class TechFragment extends Fragment{
    //点击搜索图标的变量声明
    private ImageView search;
    private ViewPager mViewPager;
    private TabLayout tabLayout;
    //存放数据
    private List<String> mTitle;
    //填充界面
    private List<Fragment> mFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tech,container,false);

        initView(view);
        setSearch();
        bindTabData();
        return view;
    }

    /**
     * 滑动的布局控制类
     */
    private void bindTabData(){
        // Titles and fragments are matched by position, so both lists must keep the same order and
        // length; a shorter title list would make getPageTitle throw an IndexOutOfBoundsException.
        mTitle=new ArrayList<>();
        mTitle.add(getResources().getString(R.string.achievement));
        mTitle.add(getResources().getString(R.string.achievements));
        mTitle.add(getResources().getString(R.string.patent_trading));
        mFragment=new ArrayList<>();
        mFragment.add(new AchievementFragment());
        mFragment.add(new TransformFragment());
        mFragment.add(new PatentFragment());
        //将id为vp_list_tech的控件的adapter初始化
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragment.get(position);
            }

            @Override
            public int getCount() {
                return mFragment.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitle.get(position);
            }
        });
        // This comes after setAdapter so that the tabs are built from the adapter's page count and
        // page titles.
        tabLayout.setupWithViewPager(mViewPager);
    }

    private void initView(View view) {
        search=(ImageView)view.findViewById(R.id.main_search_layout);
        tabLayout=view.findViewById(R.id.tablayout_tech);
        mViewPager=view.findViewById(R.id.vp_list_tech);
    }

    private void setSearch(){
        //点击搜索事件
        search.setOnClickListener(clicklistener);
    }

    /**
     * Opens the search screen through the hosting activity, the same way TeamFragment's search
     * button does.
     */
    View.OnClickListener clicklistener = v -> {
        Intent intent=new Intent(getActivity(), SearchActivity.class);
        getActivity().startActivity(intent);
    };
}
