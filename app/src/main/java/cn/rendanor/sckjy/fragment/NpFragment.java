package cn.rendanor.sckjy.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.activity.MainActivity;
import cn.rendanor.sckjy.utils.UiUtils;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻政策: the full news and policy lists in two tabs (opened by MainActivity.moreNews). The
 * back button returns to the home tab.
 */
public class NpFragment extends Fragment {
    /**
     * Large enough for every article of a category, as Urls.getALLIANCE asks for every member.
     */
    private static final int LIMIT_ALL = 9999;

    Context mContext;
    private ImageView backBtn;
    private TabLayout tabLayout;
    private ViewPager mViewPager;
    private List<String> mTitle;
    private List<Fragment> mFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_np, container, false);
        // The back button casts this to MainActivity, the only host.
        mContext = getActivity();
        backBtn = view.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(v -> ((MainActivity) mContext).showHomeFragment());
        TextView tvMenu = view.findViewById(R.id.tv_menu);
        tvMenu.setText(getResources().getString(R.string.np_title));
        tabLayout = view.findViewById(R.id.tablayout_np);
        mViewPager = view.findViewById(R.id.vp_np);
        tabBindView();
        return view;
    }

    private void tabBindView() {
        // Index i in both lists describes the same page.
        mTitle = new ArrayList<>();
        mTitle.add(UiUtils.index2Menu(3));
        mTitle.add(UiUtils.index2Menu(4));
        mFragment = new ArrayList<>();
        mFragment.add(NewsFragment.newInstance(0, LIMIT_ALL));
        mFragment.add(PolicyFragment.newInstance(0, LIMIT_ALL));
        // The child manager keeps these pages apart from the home pager's pages, which live in
        // the activity's manager.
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
        tabLayout.setupWithViewPager(mViewPager);
    }
}
