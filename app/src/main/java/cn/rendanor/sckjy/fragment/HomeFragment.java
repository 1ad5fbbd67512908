/*
 * Builds the home screen: a search button, an image carousel, a text banner, an auto-scrolling
 * expert row, achievement and institution lists, and news and policy tabs. onCreateView finds the
 * views first and only then fires four asynchronous requests. Their callback objects write results
 * straight into this fragment's package-private fields and post view updates to uiHandler. The
 * expert row scrolls itself through run_scroll_up on handler; this starts when expert data arrives
 * and pauses while the user drags or flings. Taps on achievement and institution rows open a
 * detail screen at most once until a matching result code comes back.
 */
package cn.rendanor.sckjy.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.activity.AchievementActivity;
import cn.rendanor.sckjy.activity.LoginActivity;
import cn.rendanor.sckjy.activity.MainActivity;
import cn.rendanor.sckjy.activity.OrgdetailActivity;
import cn.rendanor.sckjy.activity.SearchActivity;
import cn.rendanor.sckjy.adapter.AchievementMainAdapter;
import cn.rendanor.sckjy.adapter.HomeExpertAdapter;
import cn.rendanor.sckjy.adapter.TeamAdapter;
import cn.rendanor.sckjy.fragment.bean.ExpertItem;
import cn.rendanor.sckjy.fragment.bean.TeamItem;
import cn.rendanor.sckjy.utils.BannerImageLoader;
import cn.rendanor.sckjy.utils.CallBack.NetCallBack;
import cn.rendanor.sckjy.utils.OkHttpUtil;
import cn.rendanor.sckjy.utils.Urls;
import cn.rendanor.sckjy.view.HorizontalListView;
import cn.rendanor.sckjy.view.MyListView;
import cn.rendanor.sckjy.view.MyScrollView;

import com.google.android.material.tabs.TabLayout;
import com.superluo.textbannerlibrary.TextBannerView;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeFragment extends Fragment {
    private TabLayout tabLayout;
    private ViewPager mViewPager;
    private ImageView search;
    private List<String> mTitle;
    private List<Fragment> mFragment;
    /**
     * Set to the hosting activity in onCreateView; the click listeners cast it to MainActivity, so
     * the fragment must sit in that activity.
     */
    Context mContext;
    TextBannerView tvBanner;
    private Banner banner;
    private List<String> paths = new ArrayList<>();
    /**
     * Two fixed image URLs, shown by the carousel in this order.
     */
    private String[] path = {Urls.getBANNER1(), Urls.getBANNER2()};
    HorizontalListView expertListView;
    HomeExpertAdapter adapter;
    List<ExpertItem> mData;
    private TextView expertText;
    private TextView achText;
    private TextView registerExpert;
    private MyScrollView myScrollView;
    private OkHttpUtil okHttpUtil;
    /**
     * onActivityResult compares these against resultCode, not requestCode; the same values also
     * serve as request codes when the detail screens are launched.
     */
    private static final int RESULTCODE_ACHIEVEMENT = 2;
    private static final int RESULTCODE_TEAM = 5;
    /**
     * True while a tap on an achievement row may open a detail screen; it is set false on launch
     * and back to true only when the result code is RESULTCODE_ACHIEVEMENT.
     */
    private boolean enableAch = true;
    private boolean enableTeam = true;
    /**
     * Every callback posts its view work here, so views are touched only on the main thread.
     */
    final Handler uiHandler = new Handler(Looper.getMainLooper());
    MyListView achListView;
    AchievementMainAdapter achievementAdapter;
    List<TeamItem> achData;
    MyListView teamListView;
    TeamAdapter teamAdapter;
    List<TeamItem> teamData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mContext = getActivity();
        okHttpUtil = OkHttpUtil.getInstance();
        // initView must run before the requests go out, since the callbacks use the views it
        // assigns.
        initView(view);
        setSearch();
        tvBannerBindData();
        bannerBindView();
        tabBindView();
        return view;
    }

    private void setSearch() {
        search.setOnClickListener(clicklistener);
    }

    private void tvBannerBindData() {
        // These are four independent requests; their callbacks may complete in any order, and each
        // one touches only its own views.
        okHttpUtil.getDataAsynFromNet(Urls.getEXPERTS(0, 20), expertCallBack);
        okHttpUtil.getDataAsynFromNet(Urls.getACHIEVEMENTS(0, 5), achCallBack);
        okHttpUtil.getDataAsynFromNet(Urls.getINSTITUTIONS(0, 5), teamCallBack);
        okHttpUtil.getDataAsynFromNet(Urls.getARTICE(), bannerCallBack);
    }

   public void listScrollUp(int position) {
        // A zero delay runs run_scroll_up on handler's next turn, and from then on it reposts
        // itself every 10 ms.
        handler.postDelayed(run_scroll_up, 0);
    }

    private void bannerBindView() {
        paths = Arrays.asList(path);
        //设置轮播的样式和动画效果
        banner.setBannerStyle(6)//样式
                .isAutoPlay(true)
                .setViewPagerIsScroll(true)
                .setDelayTime(2000)
                .setBannerAnimation(Transformer.DepthPage)//换页效果
                .setImageLoader(new BannerImageLoader())
                .setImages(paths)
                .start();
    }

    private void tabBindView() {
        mTitle = new ArrayList<>();
        mTitle.add(getResources().getString(R.string.news));
        mTitle.add(getResources().getString(R.string.policy));
        mFragment = new ArrayList<>();
        mFragment.add(NewsFragment.newInstance(0, 5));
        mFragment.add(PolicyFragment.newInstance(0, 5));
        // Built on getChildFragmentManager because the pages are nested inside this fragment.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            //获取某一个页面
            @Override
            public Fragment getItem(int position) {
                return mFragment.get(position);
            }

            //总共有几页
            @Override
            public int getCount() {
                return mFragment.size();
            }

            //获取页卡标题，若在Tablayout中使用这个则会直接显示在Tablayout中
            @Override
            public CharSequence getPageTitle(int position) {
                // Titles are matched to pages by index, so mTitle and mFragment must keep the same
                // length and order.
                return mTitle.get(position);
            }
        };
        mViewPager.setAdapter(adapter);
        // setupWithViewPager builds one tab per page and takes each tab's text from getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);

    }

    private void updateUi() {
        // Passing a list to its own removeAll empties it; tabBindView then replaces both lists and
        // the adapter anyway.
        mTitle.removeAll(mTitle);
        mFragment.removeAll(mFragment);
        tabBindView();
    }

    private void initView(View view) {
        myScrollView = (MyScrollView) view.findViewById(R.id.home_scroll_view);
        search = (ImageView) view.findViewById(R.id.main_search_layout);
        tvBanner = (TextBannerView) view.findViewById(R.id.tv_banner);
        banner = (Banner) view.findViewById(R.id.banner);
        tabLayout = (TabLayout) view.findViewById(R.id.tablayout_news);
        mViewPager = (ViewPager) view.findViewById(R.id.vp_list);
        expertListView = (HorizontalListView) view.findViewById(R.id.expert_list_view);
        expertText = (TextView) view.findViewById(R.id.tv_text_expert);
        achText = (TextView) view.findViewById(R.id.tv_text_ach);
        // Both labels switch to another fragment through MainActivity rather than launching an
        // activity.
        expertText.setOnClickListener(view1 -> ((MainActivity) mContext).showExpertFragment());
        achText.setOnClickListener(view1 -> ((MainActivity) mContext).showAchFragment());
        registerExpert = (TextView) view.findViewById(R.id.tv_to_register_expert);
        registerExpert.setOnClickListener(view1 -> {
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra("from", "home");
            // The login screen learns the caller through the from extra; onActivityResult reacts
            // to its reply only if the result code is 2 or 5.
            startActivityForResult(intent, 6);
        });
        mViewPager.setOnTouchListener((v, event) -> {
            // Stops the outer scroll view from taking over the gesture so horizontal swipes reach
            // the pager; returning false lets the pager still handle the event.
            myScrollView.requestDisallowInterceptTouchEvent(true);
            return false;
        });
        expertListView.setOnScrollStateChangedListener(state -> {
            switch (state) {
                case SCROLL_STATE_IDLE:
                    // When the row comes to rest, auto-scroll resumes at once; dragging or
                    // flinging removes the pending step so it does not fight the user.
                    handler.postDelayed(run_scroll_up, 0);
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    handler.removeCallbacks(run_scroll_up);
                    break;
                case SCROLL_STATE_FLING:
                    handler.removeCallbacks(run_scroll_up);
                    break;
            }
        });
        // One listener serves all three lists and tells them apart by the parent view's id.
        expertListView.setOnItemClickListener(itemClickListener);
        achListView = (MyListView) view.findViewById(R.id.ach_list_view);
        achListView.setOnItemClickListener(itemClickListener);
        teamListView = (MyListView) view.findViewById(R.id.team_list_view);
        teamListView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, the self-reposting runnable would keep moving a destroyed view every 10
        // ms.
        handler.removeCallbacks(run_scroll_up);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than 2 or 5, including a cancel, leaves the matching flag false,
        // so further taps on that list are ignored.
        if (resultCode == RESULTCODE_ACHIEVEMENT) {
            enableAch = true;
        } else if (resultCode == RESULTCODE_TEAM) {
            enableTeam = true;
        }
    }

    View.OnClickListener clicklistener = (View v) -> {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        getActivity().startActivity(intent);
    };
    //文章回调
    NetCallBack bannerCallBack = new BannerCallBack(this);
    //专家回调
    NetCallBack expertCallBack = new ExpertCallBack(this);
    //成果回调
    NetCallBack achCallBack = new AchCallBack(this);
    //机构回调
    NetCallBack teamCallBack = new TeamCallBack(this);
    /**
     * Any message delivered here cancels the pending scroll step; the scroll loop itself runs
     * through postDelayed, not through messages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handler.removeCallbacks(run_scroll_up);
        }
    };
    //专家列表自动滚动，每次执行后再次延时投递自身
    Runnable run_scroll_up = new Runnable() {
        // Each tick moves the row by 50 and reposts after 10 ms. The loop ends only when
        // run_scroll_up is removed from handler, as onDestroyView does.
        public void run() {
            expertListView.move(50);
            handler.postDelayed(run_scroll_up, 10);
        }
    };
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Expert rows ignore position and open the expert list fragment.
            if (parent.getId() == R.id.expert_list_view) {
                ((MainActivity) mContext).showExpertFragment();
            } else if (parent.getId() == R.id.ach_list_view) {
                if (enableAch) {
                    // Each achievement or institution row's first child must be a TextView whose
                    // tag holds an Integer id; that id is sent as a string extra.
                    TextView textView = (TextView) ((ViewGroup) view).getChildAt(0);
                    int p = (int) textView.getTag();
                    Intent intent = new Intent(getActivity(), AchievementActivity.class);
                    intent.putExtra("id", String.valueOf(p));
                    intent.putExtra("from", "achFrg");
                    startActivityForResult(intent, RESULTCODE_ACHIEVEMENT);
                    // Cleared only after startActivityForResult, so a double tap cannot open two
                    // detail screens.
                    enableAch = false;
                }
            } else if (parent.getId() == R.id.team_list_view) {
                if (enableTeam) {
                    TextView textView = (TextView) ((ViewGroup) view).getChildAt(0);
                    int p = (int) textView.getTag();
                    Intent intent = new Intent(getActivity(), OrgdetailActivity.class);
                    intent.putExtra("id", String.valueOf(p));
                    startActivityForResult(intent, RESULTCODE_TEAM);
                    enableTeam = false;
                }
            }
        }
    };
}
