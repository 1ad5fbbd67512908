/*
 * Shows a paged list of patent items fetched as JSON, with pull-to-refresh, load-more at the list
 * end, and tap-to-expand abstracts. onCreateView wires the views, then bindData asks for the first
 * page, and callBack parses it, binds a fresh adapter and installs the refresh listener. The
 * load-more callback set in initView asks for the page at offset and appends it to the same
 * adapter. offset and limit are shared by the first page, refresh and load-more paths, while
 * openMap holds each row's expand state for onItemClick; network callbacks hand view and state
 * changes to the main looper through uiHandler.
 */
package cn.rendanor.sckjy.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.adapter.PatentAdapter;
import cn.rendanor.sckjy.fragment.bean.PatentItem;
import cn.rendanor.sckjy.fragment.listener.DataChangeListener;
import cn.rendanor.sckjy.utils.CallBack.NetCallBack;
import cn.rendanor.sckjy.utils.OkHttpUtil;
import cn.rendanor.sckjy.utils.ToastUtil;
import cn.rendanor.sckjy.utils.Urls;
import cn.rendanor.sckjy.view.LoadListView;
import cn.rendanor.sckjy.view.RefreshableView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class PatentFragment extends Fragment implements AdapterView.OnItemClickListener {
    Context mContext;
    LoadListView mListView;
    List<PatentItem> mData;
    static final String TAG = PatentFragment.class.getName();
    PatentAdapter adapter;
    /**
     * Keyed by list position: true means the abstract is collapsed, so the next tap expands it,
     * and false means it is expanded.
     */
    Map<Integer, Boolean> openMap = new HashMap<>();
    private OkHttpUtil okHttpUtil;
    /**
     * Start index of the next page to request; it moves by limit after each non-empty page, so
     * with limit 20 the requests go 0, 20, 40, and refresh or a first-page failure sets it back to
     * 0.
     */
    int offset = 0;
    int limit = 20;
    /** First pages in a row that did not parse; the page is asked for again twice at most. */
    int retries = 0;
    RefreshableView refreshableView;
    boolean haveRefreshable = false;
    TextView tvNoData;
    /**
     * Network callbacks touch views and the paging fields only through posts to this handler on
     * the main looper.
     */
    final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * 数据变化监听：将区间内的条目标记为摘要收起状态
     */
    DataChangeListener listener = (startPos, endPos) -> {
        // The range is half-open: startPos 0 and endPos 20 mark positions 0 through 19 as
        // collapsed.
        for (int i = startPos; i < endPos; i++) {
            openMap.put(i, true);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_patent, container, false);
        mContext = getActivity();
        initView(view);
        // okHttpUtil must be set before bindData runs; the load-more lambda in initView reads it
        // only when it fires, so wiring it earlier is fine.
        okHttpUtil = OkHttpUtil.getInstance();
        bindData();
        return view;
    }

    /**
     * 数据绑定
     */
    final void bindData() {
        Log.d(TAG, "bindData: offset = " + offset + "-limit:" + limit);
        // Asks for the page at the current offset and limit; the result arrives in callBack, which
        // replaces the whole list, so this is the first-page, retry and refresh path.
        okHttpUtil.getDataAsynFromNet(Urls.getPATENTS(offset, limit), callBack);

    }

    NetCallBack callBack = new NetCallBack() {
        @Override
        public void success(Call call, Response response) throws IOException {
            //将返回数据中的 abstract 字段改名为 content
            String responseData = response.body().string().replaceAll("\"abstract\":", "\"content\":");
            try {
                // mData is replaced wholesale; it holds only the latest first page, not pages
                // appended by load-more.
                mData = new Gson().fromJson(responseData, new TypeToken<List<PatentItem>>() {
                }.getType());
            } catch (Exception e) {
                uiHandler.post(() -> {
                    tvNoData.setText(getResources().getString(R.string.no_net));
                    tvNoData.setVisibility(View.VISIBLE);
                });
                // Post-increment caps re-requests at two: retries goes 0 to 1 and 1 to 2 with a
                // retry each time, then 2 to 3 without one, and stays there until a page parses.
                if (retries++ < 2) {
                    bindData();
                }
                return;
            }
            // Reset on any parse that succeeds, even one that yields an empty list.
            retries = 0;

            uiHandler.post(() -> {
                // Gson gives null for an empty body or a JSON null; either case, like an empty
                // array, leaves the old adapter and offset untouched.
                if (mData == null || mData.size() == 0) {
                    tvNoData.setText(getResources().getString(R.string.no_data));
                    tvNoData.setVisibility(View.VISIBLE);
                    Log.d(TAG, "success: mData数据为空");
                    return;
                }
                //绑定适配器
                adapter = new PatentAdapter(mContext, mData, listener);
                mListView.setAdapter(adapter);
                //隐藏无数据提示
                tvNoData.setVisibility(View.GONE);
                //开启刷新
                refreshableView.setOnRefreshListener(() -> {
                    haveRefreshable = true;
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // 重新从第一页加载
                    offset = 0;
                    limit = 20;
                    bindData();
                    refreshableView.finishRefreshing();
                    uiHandler.post(() -> {
                        mListView.loadComplete(mData == null ? 0 : mData.size());
                    });
                }, 4);
                // Advanced inside the same post, after the adapter is bound, so the first
                // load-more asks for offset 20.
                offset += limit;
            });


        }

        @Override
        public void failed(Call call, IOException e) {
            // Paging goes back to the first page on a transport failure, and the no-data text is
            // hidden, with a toast shown instead.
            Log.d(TAG, "success: 网络加载失败");
            uiHandler.post(() -> {
                offset = 0;
                limit = 20;
                ToastUtil.showDefaultToast(mContext, getResources().getString(R.string.no_net));
                tvNoData.setVisibility(View.GONE);

            });

        }
    };

    /**
     * 初始化界面视图
     */
    private void initView(View view) {
        // Casts assume the layout's ids refer to these custom view types.
        mListView = (LoadListView) view.findViewById(R.id.lv_patent);
        tvNoData = (TextView) view.findViewById(R.id.tv_no_patent);
        refreshableView = (RefreshableView) view.findViewById(R.id.refreshable_view_patent);
        mListView.setOnItemClickListener(this);
        mListView.setInterface(() -> {
            // Load-more reuses offset and limit and the same key rename as the first page, but
            // appends to the adapter instead of replacing it.
            okHttpUtil.getDataAsynFromNet(Urls.getPATENTS(offset, limit), new NetCallBack() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    // A plain text replacement over the whole body, so the JSON key abstract lands
                    // in the item's content field; values keep the word.
                    String responseData = response.body().string().replaceAll("\"abstract\":", "\"content\":");
                    List<PatentItem> loadData = null;
                    try {
                        loadData = new Gson().fromJson(responseData, new TypeToken<List<PatentItem>>() {
                        }.getType());
                    } catch (Exception e) {
                        uiHandler.post(() -> {
                            ToastUtil.showDefaultToast(mContext, getResources().getString(R.string.net_fail));
                            tvNoData.setVisibility(View.GONE);
                            // -1 marks a failed load; offset is left as it was, so the next
                            // load-more asks for the same page again.
                            mListView.loadComplete(-1);
                        });
                        return;
                    }
                    List<PatentItem> finalData = loadData;
                    uiHandler.post(() -> {
                        if (finalData != null && finalData.size() > 0) {
                            // The adapter is null when no first page was ever bound, for example
                            // when it came back empty, so one is made from an empty list and the
                            // new items go in through updateView.
                            if (adapter == null) {
                                adapter = new PatentAdapter(mContext, new ArrayList<>(), listener);
                                mListView.setAdapter(adapter);
                            }
                            adapter.updateView(finalData);
                            // Only a non-empty page moves the offset; an empty page passes 0 to
                            // loadComplete and leaves the offset in place.
                            offset += limit;
                            Log.d(TAG, "bindData: offset = " + offset + "-limit:" + limit);
                        }
                        mListView.loadComplete(finalData == null ? 0 : finalData.size());
                    });

                }

                // A transport failure reports -1 like a parse failure and also leaves offset
                // unchanged.
                @Override
                public void failed(Call call, IOException e) {
                    //加载结束
                    mListView.loadComplete(-1);
                }
            });
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //根据Item中内容点击
        ViewGroup viewGroup = (ViewGroup) view;
        // Relies on the row layout: the row's first child is a ViewGroup whose children 0, 1 and 2
        // are the title, code and info text views, and the item code is read from the title's tag.
        TextView titleTv = (TextView) ((ViewGroup) viewGroup.getChildAt(0)).getChildAt(0);
        TextView codeTv = (TextView) ((ViewGroup) viewGroup.getChildAt(0)).getChildAt(1);
        TextView infoTv = (TextView) ((ViewGroup) viewGroup.getChildAt(0)).getChildAt(2);
        //相关代号
        String code = String.valueOf(titleTv.getTag());
        //相关摘要
        String content = adapter.getmData().get(position).getContent();
        //true 摘要当前收起；false 摘要当前展开
        if (openMap.get(position)) {
            //展开摘要
            okHttpUtil.getDataAsynFromNet(Urls.getPATENT(code), new NetCallBack() {
                // Expanding first fetches the item's detail by code; until the posted state change
                // runs, openMap still reads true.
                @Override
                public void success(Call call, Response response) throws IOException {
                    String json = response.body().string();
                    PatentItem patentItem = null;
                    try {
                        patentItem = new Gson().fromJson(json, PatentItem.class);
                    } catch (Exception e) {
                        uiHandler.post(() -> {
                            ToastUtil.showDefaultToast(mContext, getResources().getString(R.string.net_fail));
                            tvNoData.setVisibility(View.GONE);
                        });
                        // On a parse failure the state stays collapsed, so the next tap tries the
                        // detail request again.
                        uiHandler.post(() -> openMap.put(position, true));
                        return;
                    }
                    // With no detail or an empty introduction, the row is marked expanded without
                    // any view change, so the next tap runs the collapse branch, which rewrites
                    // the short content.
                    if (patentItem == null || "".equals(patentItem.getIntroduction())) {
                        uiHandler.post(() -> openMap.put(position, false));
                        return;
                    }
                    PatentItem finalPatentItem = patentItem;
                    uiHandler.post(() -> {
                        infoTv.setText(finalPatentItem.getIntroduction());
                        // Up to 100 lines of introduction; setBounds is needed because
                        // setCompoundDrawables draws with the drawable's own bounds, and the
                        // minimum size gives the icon its natural size.
                        infoTv.setMaxLines(100);
                        infoTv.setEllipsize(TextUtils.TruncateAt.END);
                        infoTv.setTextColor(getResources().getColor(R.color.patent_text_color));
                        codeTv.setTextColor(getResources().getColor(R.color.patent_text_color));
                        Drawable drawable = getResources().getDrawable(R.drawable.zl_code_open);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        codeTv.setCompoundDrawables(drawable, null, null, null);
                        titleTv.setTextColor(getResources().getColor(R.color.bg_black));
                    });
                    // The state flips on the main looper too, right after that update.
                    uiHandler.post(() -> openMap.put(position, false));
                }

                @Override
                public void failed(Call call, IOException e) {
                    // A transport failure behaves like a parse failure: a toast is shown and the
                    // row stays collapsed.
                    uiHandler.post(() -> {
                        ToastUtil.showDefaultToast(mContext, getResources().getString(R.string.net_fail));
                        tvNoData.setVisibility(View.GONE);
                    });
                    uiHandler.post(() -> openMap.put(position, true));
                }
            });
        } else {
            //关闭摘要
            infoTv.setMaxLines(3);
            // Collapsing needs no request: it runs at once on the main thread, cutting the text to
            // three ellipsized lines and restoring the abstract held in the adapter's data.
            infoTv.setEllipsize(TextUtils.TruncateAt.END);
            infoTv.setText(content);
            infoTv.setTextColor(getResources().getColor(R.color.patent_text_color_gray));
            codeTv.setTextColor(getResources().getColor(R.color.patent_text_color_gray));
            Drawable drawable = getResources().getDrawable(R.drawable.zl_code_close);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            codeTv.setCompoundDrawables(drawable, null, null, null);
            titleTv.setTextColor(getResources().getColor(R.color.bg_black));
            // Back to collapsed, so the next tap fetches the detail again.
            openMap.put(position, true);
        }
    }
}
