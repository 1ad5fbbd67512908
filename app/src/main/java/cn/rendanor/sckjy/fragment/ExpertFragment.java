/*
 * Shows a paged list of experts fetched as JSON over HTTP, with pull-to-refresh, load-more, a
 * detail dialog and a collapsible filter panel. onCreateView wires the views, registers a touch
 * listener with MainActivity and asks for the first page through bindData and callBack, which
 * builds the adapter, installs the refresh listener and advances offset. The list's load-more
 * callback asks for the page at the current offset and appends it through adapter.updateView.
 * offset, limit, mData and adapter are shared by these paths, and every UI change from a network
 * callback is posted to uiHandler on the main looper.
 */
package cn.rendanor.sckjy.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.activity.MainActivity;
import cn.rendanor.sckjy.activity.SearchActivity;
import cn.rendanor.sckjy.adapter.ExpertAdapter;
import cn.rendanor.sckjy.bean.Expert;
import cn.rendanor.sckjy.fragment.bean.ExpertItem;
import cn.rendanor.sckjy.utils.CallBack.NetCallBack;
import cn.rendanor.sckjy.utils.OkHttpUtil;
import cn.rendanor.sckjy.utils.ToastUtil;
import cn.rendanor.sckjy.utils.Urls;
import cn.rendanor.sckjy.view.LoadListView;
import cn.rendanor.sckjy.view.MultiLineRadioGroup;
import cn.rendanor.sckjy.view.MyExpertDialog;
import cn.rendanor.sckjy.view.RefreshableView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ExpertFragment extends Fragment implements AdapterView.OnItemClickListener {
    static final String TAG = ExpertFragment.class.getName();
    LoadListView mListView;
    Context mContext;
    List<ExpertItem> mData;
    ExpertAdapter adapter;
    TextView tvNoData;
    /**
     * Start index of the next page passed to Urls.getEXPERTS; it grows by limit only after a
     * non-empty page, e.g. 0 → 20 after the first page, then 40 after one load-more.
     */
    int offset = 0;
    int limit = 20;
    /** First pages in a row that did not parse; the page is asked for again twice at most. */
    int retries = 0;
    private TextView tvMore;
    private LinearLayout llMore;
    private ImageView search;//搜索框
    RefreshableView refreshableView;
    private Button btnClean;
    private Button btnSure;
    /**
     * Set by onItemClick and read by itemRunable only when that runnable runs.
     */
    private int expertId;
    MyExpertDialog dialog;
    /**
     * 是否打开了专家筛选布局
     */
    private boolean more = false;
    private MultiLineRadioGroup radioGroup1;
    private MultiLineRadioGroup radioGroup2;
    private MultiLineRadioGroup radioGroup3;
    private MultiLineRadioGroup radioGroup4;
    private LinearLayout llMoreLayout;
    private OkHttpUtil okHttpUtil;
    boolean  haveRefreshable =false;

    final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Handles the first page, used both on creation and after pull-to-refresh.
     */
    NetCallBack callBack = new NetCallBack() {
        @Override
        public void success(Call call, Response response) throws IOException {
            String string = response.body().string();
            try {
                // If parsing throws, mData keeps whatever it held before.
                mData = new Gson().fromJson(string, new TypeToken<List<ExpertItem>>() {
                }.getType());
            } catch (Exception e) {
                uiHandler.post(() -> {
                    ToastUtil.showDefaultToast(mContext, mContext.getResources().getString(R.string.net_fail));
                    tvNoData.setVisibility(View.GONE);
                });
                // Parse failure sends the same page request again with unchanged offset and limit,
                // twice at most in a row.
                if (retries++ < 2) {
                    bindData();  //重新获取数据
                }
                return;
            }
            // Reset after a good parse, so the retry cap counts only failures in a row.
            retries = 0;
            Runnable runnable = () -> {
                // A null or empty page shows the empty-state text and leaves offset unchanged.
                if (mData != null && mData.size() != 0) {
                    // A new adapter replaces the whole list, so a refresh drops pages loaded
                    // earlier.
                    adapter = new ExpertAdapter(mContext, mData);
                    mListView.setAdapter(adapter);
                    tvNoData.setVisibility(View.GONE);
                    //设置刷新事件
                    refreshableView.setOnRefreshListener(() -> {
                        haveRefreshable = true;
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        offset = 0;
                        limit = 20;
                        bindData();//获取最新数据
                        refreshableView.finishRefreshing();
                        uiHandler.post(()->mListView.loadComplete(mData == null ? 0 : mData.size()));
                    }, 6);

                    // Runs on the main thread after the adapter is set, so the next load-more
                    // begins right after this page.
                    offset += limit;
                } else {
                    ToastUtil.showDefaultToast(mContext, mContext.getResources().getString(R.string.net_fail));
                    tvNoData.setVisibility(View.VISIBLE);
                    Log.d(TAG, "success: mData数据为空");
                }
            };
            uiHandler.post(runnable);

        }

        @Override
        public void failed(Call call, IOException e) {
            Log.d(TAG, "success: 网络加载失败");
            Runnable runnable=()->{
                // A network failure sends paging back to the first page.
                offset = 0;
               limit = 20;
                ToastUtil.showDefaultToast(mContext, mContext.getResources().getString(R.string.no_net));
                tvNoData.setVisibility(View.GONE);
            };
            uiHandler.post(runnable);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext must be set before initView, which builds the dialog with it, and okHttpUtil
        // before bindData uses it.
        View view = inflater.inflate(R.layout.fragment_expert, container, false);
        mContext = getActivity();
        ((MainActivity) mContext).addFragmentTouchListener(fragmentTouchListener);
        initView(view);
        setSearch();
        okHttpUtil = OkHttpUtil.getInstance();
        bindData();
        return view;
    }

    /**
     * Requests the page at the current offset and limit, handing the reply to callBack.
     */
    final void bindData() {
        Log.d(TAG, "bindData: offset = " + offset + "-limit:" + limit);
        okHttpUtil.getDataAsynFromNet(Urls.getEXPERTS(offset, limit), callBack);
    }


    private void initView(View view) {
        search = view.findViewById(R.id.main_search_layout);
        mListView = view.findViewById(R.id.lv_expert);
        tvNoData = view.findViewById(R.id.tv_no_expert);
        refreshableView = view.findViewById(R.id.refreshable_view_expert);
        tvMore = view.findViewById(R.id.tv_more_top);
        llMore = view.findViewById(R.id.ll_include_more);
        btnClean = view.findViewById(R.id.clean_all_btn);
        btnSure = view.findViewById(R.id.btn_sure);
        llMoreLayout = view.findViewById(R.id.ll_more_top);
        radioGroup1 = view.findViewById(R.id.radio_group_1);
        radioGroup2 = view.findViewById(R.id.radio_group_2);
        radioGroup3 = view.findViewById(R.id.radio_group_3);
        radioGroup4 = view.findViewById(R.id.radio_group_4);
        dialog = new MyExpertDialog(mContext, R.layout.dialog_expert);
        mListView.setOnItemClickListener(this);
        tvMore.setOnClickListener(moreClickListener);
        btnClean.setOnClickListener(cleanListener);
        btnSure.setOnClickListener(sureListener);
        // Load-more uses the same offset and limit fields as the first-page request.
        mListView.setInterface(() ->
                okHttpUtil.getDataAsynFromNet(Urls.getEXPERTS(offset, limit), new NetCallBack() {
                    @Override
                    public void success(Call call, Response response) throws IOException {
                        // Every "abstract" key in the raw text becomes "content" before parsing. The
                        // first-page callback does no such rename.
                        String data = response.body().string().replaceAll("\"abstract\":", "\"content\":");
                        List<ExpertItem> list;
                        try {
                            list = new Gson().fromJson(data, new TypeToken<List<ExpertItem>>() {
                            }.getType());
                        } catch (Exception e) {
                            uiHandler.post(() -> {
                                ToastUtil.showDefaultToast(mContext, mContext.getResources().getString(R.string.net_fail));
                                tvNoData.setVisibility(View.GONE);
                                // A parse failure ends the load with -1, the same value the
                                // network-failure branch passes.
                                mListView.loadComplete(-1);
                            });
                            return;
                        }
                        uiHandler.post(()->{
                            if (list != null && list.size() > 0) {
                                // If no first page ever loaded, an empty adapter is made here so
                                // load-more can still fill the list.
                                if (adapter == null) {
                                    adapter = new ExpertAdapter(mContext, new ArrayList<>()) ;
                                    mListView.setAdapter(adapter);
                                }
                                adapter.updateView(list);
                                // Only a non-empty page moves offset; an empty one leaves it and
                                // reports size 0 to loadComplete.
                                offset += limit;
                                Log.d(TAG, "bindData: offset = " + offset + "-limit:" + limit);
                            }
                            //判断是否加载完毕
                            mListView.loadComplete(list == null ? 0 : list.size());
                        });

                    }

                    @Override
                    public void failed(Call call, IOException e) {
                        mListView.loadComplete(-1);
                    }
                }));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Walks a fixed path in the row view (child 1, its child 0, then that one's child 0) to a
        // TextView whose tag holds the expert id as an Integer. Changing the row layout breaks
        // this, and a null tag throws when unboxed.
        ViewGroup textV = (ViewGroup) view;
        ViewGroup textV2 = (ViewGroup) textV.getChildAt(1);
        ViewGroup textV3 = (ViewGroup) textV2.getChildAt(0);
        TextView textV4 = (TextView) textV3.getChildAt(0);
        int expertID = (int) textV4.getTag();
        this.expertId = expertID;
        // The request is posted, so expertId is read later; a second tap before it runs replaces
        // the id.
        uiHandler.post(itemRunable);

    }

    /**
     * Fetches one expert, parses it into Expert and fills the single reused dialog; a parse
     * failure shows net_fail, a network failure a fixed message.
     */
    Runnable itemRunable = () -> okHttpUtil.getDataAsynFromNet(Urls.getExpert(String.valueOf(expertId)), new NetCallBack(){
        @Override
        public void success(Call call, Response response) throws IOException {
            String json = response.body().string();
              Expert expert;
            try {
                expert = new Gson().fromJson(json, Expert.class);
            } catch (Exception e) {
                uiHandler.post(() -> ToastUtil.showDefaultToast(mContext, mContext.getResources().getString(R.string.net_fail)));
                return;
            }
            uiHandler.post(() -> {
                dialog.setData(expert) ;
                dialog.show();
            });
        }

        @Override
        public void failed(Call call, IOException e) {
            uiHandler.post(() -> ToastUtil.showDefaultToast(mContext, "网络中断"));
        }
    });

    /**
     * Undoes showMoreLayout: hides the panel, swaps back the arrow, clears more and re-enables the
     * list.
     */
    private void hideMoreLayout() {
        llMore.setVisibility(View.GONE);
        Drawable drawable =
                mContext.getResources().getDrawable(R.drawable.bottom_selector);
        // setCompoundDrawables draws using the drawable's bounds, so they are set to its minimum
        // size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvMore.setCompoundDrawables(null, null, drawable, null);
        more = false;
        mListView.setEnabled(true);
        llMoreLayout.setBackgroundColor(getResources().getColor(R.color.bg_white));
    }

    private void showMoreLayout() {
        llMore.setVisibility(View.VISIBLE);
        // Raises the panel above its siblings so it draws over the list.
        llMore.bringToFront();
        Drawable drawable =
                mContext.getResources().getDrawable(R.drawable.top_selector);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvMore.setCompoundDrawables(null, null, drawable, null);
        more = true;
        // The list ignores input while the panel is open; touches below the panel close it through
        // fragmentTouchListener.
        mListView.setEnabled(false);
        llMoreLayout.setBackgroundColor(getResources().getColor(R.color.bg_white));

    }

    private void setSearch() {
        search.setOnClickListener(clicklistener);
    }

    /**
     * Toggles the panel on the more flag, which only the show and hide methods change.
     */
    View.OnClickListener moreClickListener = view -> {
        if (more) {
            hideMoreLayout();
        } else {
            showMoreLayout();
        }

    };

    /**
     * For each of the four groups, setCheckWithoutNotif is called with every child's id in turn,
     * so the last child's id is the final one passed.
     */
    View.OnClickListener cleanListener = view -> {
        int childCount1 = radioGroup1.getChildCount();
        for (int i = 0; i < childCount1; i++) {
            radioGroup1.setCheckWithoutNotif(radioGroup1.getChildAt(i).getId());
        }
        int childCount2 = radioGroup2.getChildCount();
        for (int i = 0; i < childCount2; i++) {
            radioGroup2.setCheckWithoutNotif(radioGroup2.getChildAt(i).getId());
        }
        int childCount3 = radioGroup3.getChildCount();
        for (int i = 0; i < childCount3; i++) {
            radioGroup3.setCheckWithoutNotif(radioGroup3.getChildAt(i).getId());
        }
        int childCount4 = radioGroup4.getChildCount();
        for (int i = 0; i < childCount4; i++) {
            radioGroup4.setCheckWithoutNotif(radioGroup4.getChildAt(i).getId());
        }

    };

    /**
     * Confirming only closes the panel; this listener sends no new request.
     */
    View.OnClickListener sureListener = view -> {
        hideMoreLayout();
    };

    View.OnClickListener clicklistener = view -> {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        getActivity().startActivity(intent);

    };

    MainActivity.FragmentTouchListener fragmentTouchListener=(event) -> {
        // The panel closes when a touch falls below this height, e.g. a panel of 600, search of
        // 100 and tvMore of 50 give 800, so a touch at y 900 closes it.
        float touchHeight = llMore.getHeight() + search.getHeight() + 2 * tvMore.getHeight();
        if (more == true && event.getY() > touchHeight) {
            hideMoreLayout();
        }
        return false;
    };

    /**
     * Removes the listener added in onCreateView so MainActivity stops passing touches to this
     * fragment.
     */
    @Override
    public void onDestroy() {
        ((MainActivity) mContext).reMoveFragmentTouchListener(fragmentTouchListener);
        super.onDestroy();
    }
}
