/*
 * Shows the user's messages as two swipeable pages, one MessageFragment each, with a TabLayout
 * above them. Titles and fragments sit in two parallel lists, so index i of each describes the
 * same page. initView must run before bindTabData, because bindTabData uses the pager and tab
 * views that initView finds.
 */
package cn.rendanor.sckjy.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.fragment.MessageFragment;
import cn.rendanor.sckjy.utils.UiUtils;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 名称: 我的消息
 * Two pages, the unread and the read messages of the logged-in user.
 */
public class MessageActivity extends AppCompatActivity {
    private ViewPager mViewPager;
    private TabLayout tabLayout;
    //页标题
    private List<String> mTitle;
    //页面
    private List<Fragment> mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView();
        bindTabData();
    }

    private void initView() {
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
        TextView tvMenu = findViewById(R.id.tv_menu);
        tvMenu.setText(UiUtils.index2Menu(7));
        tabLayout = findViewById(R.id.tablayout_message);
        mViewPager = findViewById(R.id.vp_message);
    }

    /**
     * Title i names page i, as in TechFragment.
     */
    private void bindTabData() {
        mTitle = new ArrayList<>();
        mTitle.add(getString(R.string.user_message_unread));
        mTitle.add(getString(R.string.user_message_read));
        mFragment = new ArrayList<>();
        // Each page learns its kind from the string passed to newInstance; the order here must
        // match the order of mTitle.
        mFragment.add(MessageFragment.newInstance("unread"));
        mFragment.add(MessageFragment.newInstance("read"));
        // FragmentPagerAdapter keeps the fragments it has created in the fragment manager, so
        // getItem is asked for a page only when that page is first needed.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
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
        // setupWithViewPager builds one tab per page from getPageTitle, so it runs after the
        // adapter is set.
        tabLayout.setupWithViewPager(mViewPager);
    }
}
