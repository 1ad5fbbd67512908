/*
 * Shows a paged list of TransformItem records fetched as JSON over HTTP, and expands a tapped row
 * with a detail text fetched separately. The first page goes through bindData and the shared
 * callBack, which builds a fresh adapter, arms pull-to-refresh and advances offset. Later pages
 * come from the list's load-more hook, which feeds the same adapter and also advances offset.
 * Network callbacks parse the body and post view changes through uiHandler. openMap is filled
 * through the DataChangeListener handed to the adapter and flipped by clicks, and records for each
 * position whether the next tap expands or collapses that row.
 */
package cn.rendanor.sckjy.fragment;

import android.content.Context;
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
import cn.rendanor.sckjy.adapter.TransformAdapter;
import cn.rendanor.sckjy.fragment.bean.TransformItem;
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

public class TransformFragment extends Fragment implements AdapterView.OnItemClickListener {
    static final String TAG = TransformFragment.class.getCanonicalName();
    /**
     * Maps a list position to true when its next tap should fetch and expand the detail, and to
     * false when its next tap should collapse it back.
     */
    Map<Integer, Boolean> openMap = new HashMap<>();
    //数据项指针
    int offset = 0;
    //每次加载的数据量
    int limit = 20;
    /** First pages in a row that did not parse; the page is asked for again twice at most. */
    int retries = 0;
    LoadListView mListView;
    boolean haveRefreshable = false;
    private OkHttpUtil okHttpUtil;
    Context mContext;
    RefreshableView refreshableView;
    TextView tvNoData;
    TransformAdapter adapter;
    /**
     * Latest first-page result; it is replaced on each parsed first-page response and handed to a
     * new adapter when it is not empty.
     */
    List<TransformItem> mData;
    /**
     * Bound to the main looper so network callbacks can post view and state changes onto the UI
     * thread.
     */
    final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Handles the response for the first page requested by bindData, both at start and after a
     * pull-to-refresh.
     */
    NetCallBack callBack = new NetCallBack() {
        @Override
        public void success(Call call, Response response) throws IOException {
            // Rewrites the raw body so the JSON field "abstract" arrives as "content" for
            // TransformItem; only the key is replaced, values keep the word.
            String str = response.body().string().replaceAll("\"abstract\":", "\"content\":");
            try {
                Gson gson = new Gson();
                mData = gson.fromJson(str, new TypeToken<List<TransformItem>>() {
                }.getType());
            } catch (Exception e) {
                uiHandler.post(() -> {
                    ToastUtil.showDefaultToast(mContext, getResources().getString(R.string.net_fail));
                    tvNoData.setVisibility(View.GONE);
                });
                // Requests the same page again with unchanged offset and limit, twice at most.
                if (retries++ < 2) {
                    bindData();
                }
                return;
            }
            // Any parsed response, even an empty one, ends the retry run, so a later parse failure
            // again gets two re-requests.
            retries = 0;
            Runnable uiThread = () -> {
                if (mData != null && mData.size() != 0) {
                    // A new adapter replaces any earlier one, so after a refresh the list shows
                    // only the new first page.
                    adapter = new TransformAdapter(mContext, mData, listener);
                    mListView.setAdapter(adapter);
                    tvNoData.setVisibility(View.GONE);
                    //初始化下拉刷新控件
                    refreshableView.setOnRefreshListener(() -> {
                        haveRefreshable = true;
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        offset = 0;
                        limit = 20;
                        bindData();
                        refreshableView.finishRefreshing();
                        uiHandler.post(() -> mListView.loadComplete(mData == null ? 0 : mData.size()));
                    }, 3);
                    // Moves past the page just shown: with limit 20, the first page moves offset
                    // from 0 to 20, so the next load-more asks for items 20 to 39.
                    offset += limit;
                } else {
                    tvNoData.setText(getResources().getString(R.string.no_data));
                    tvNoData.setVisibility(View.VISIBLE);
                    Log.d(TAG, "success: mData数据为空");
                }
            };
            uiHandler.post(uiThread);
        }

        @Override
        public void failed(Call call, IOException e) {
            Log.d(TAG, "success: 网络加载失败");
            // Runs on the main thread. It hides the no-data text instead of showing it, so only
            // the toast tells the user that the request failed.
            Runnable uiThread = () -> {
                //重置数据指针
                offset = 0;
                limit = 20;
                ToastUtil.showDefaultToast(mContext, getResources().getString(R.string.no_net));
                tvNoData.setVisibility(View.GONE);
            };
            uiHandler.post(uiThread);
        }
    };

    public TransformFragment() {
        // The listener given to each adapter marks positions from s up to but not including e as
        // collapsed; for example, (0, 20) sets entries 0 through 19 to true.
        listener = (s, e) -> {
            for (int i = s; i < e; i++) {
                openMap.put(i, true);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transform, container, false);
        mContext = getActivity();
        initView(view);
        okHttpUtil = OkHttpUtil.getInstance();
        bindData();
        return view;
    }

    DataChangeListener listener;

    /**
     * Requests the window at the current offset and limit with the shared callBack. okHttpUtil
     * must already be set, which onCreateView does before its first call.
     */
    final void bindData() {
        Log.d(TAG, "bindData: offset = " + offset + "-limit:" + limit);
        okHttpUtil.getDataAsynFromNet(Urls.getTRANSFORMS(offset, limit), callBack);
    }

    private void initView(View view) {
        mListView = view.findViewById(R.id.lv_transform);
        tvNoData = view.findViewById(R.id.tv_no_transform);
        refreshableView = view.findViewById(R.id.refreshable_view_transform);
        mListView.setOnItemClickListener(this);
        // Load-more hook: fetches the window at the current offset and limit, then reports to the
        // list through loadComplete. It passes the item count on success, 0 for a null list, and
        // -1 for a failed request or an unparsable body.
        mListView.setInterface(() ->
                okHttpUtil.getDataAsynFromNet(Urls.getTRANSFORMS(offset, limit), new NetCallBack() {
                    @Override
                    public void success(Call call, Response response) throws IOException {
                        //将返回内容中的abstract字段替换为content
                        String str = response.body().string().replaceAll("\"abstract\":", "\"content\":");
                        List<TransformItem> items;
                        try {
                            Gson gson = new Gson();
                            items = gson.fromJson(str, new TypeToken<List<TransformItem>>() {
                            }.getType());
                        } catch (Exception e) {
                            uiHandler.post(() -> {
                                ToastUtil.showDefaultToast(mContext, getResources().getString(R.string.net_fail));
                                tvNoData.setVisibility(View.GONE);
                                mListView.loadComplete(-1);
                            });
                            return;
                        }
                        uiHandler.post(() -> {
                            if (items != null && items.size() > 0) {
                                // Without a successful first page there is no adapter yet, so one
                                // is built on an empty list and set on the list before adding items.
                                if (adapter == null) {
                                    adapter = new TransformAdapter(mContext, new ArrayList<>(), listener);
                                    mListView.setAdapter(adapter);
                                }
                                adapter.updateView(items);
                                // Only a non-empty page advances offset, so an empty one leaves
                                // the next load-more asking for the same window.
                                offset += limit;
                                Log.d(TAG, "bindData: offset = " + offset + "-limit:" + limit);
                            }
                            mListView.loadComplete(items == null ? 0 : items.size());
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
        // Relies on the row layout: the row's first child is a group whose children 0, 1 and 2 are
        // the title, tag and content TextViews. The title's tag holds the number used to fetch the
        // detail.
        ViewGroup viewGroup = (ViewGroup) view;
        TextView tvTitle = (TextView) (((ViewGroup) viewGroup.getChildAt(0)).getChildAt(0));
        TextView tvTag = (TextView) (((ViewGroup) viewGroup.getChildAt(0)).getChildAt(1));
        TextView tvContent = (TextView) (((ViewGroup) viewGroup.getChildAt(0)).getChildAt(2));
        String number = String.valueOf(tvTitle.getTag());
        // The list text, kept so the row can be restored when it collapses.
        String content = adapter.getmData().get(position).getContent();
        // Each clicked position is expected to already have an entry. When the entry is true, the
        // detail is fetched and the state flips only when the response arrives, so taps before
        // then send the request again.
        if (openMap.get(position)) {
            okHttpUtil.getDataAsynFromNet(Urls.getTRANSFORM(number), new NetCallBack() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    String str = response.body().string();
                    TransformItem item;
                    try {
                        item = new Gson().fromJson(str, TransformItem.class);
                    } catch (Exception e) {
                        uiHandler.post(() -> ToastUtil.showDefaultToast(mContext, "加载失败，请重试"));
                        // A parse failure keeps the row marked collapsed, so the next tap fetches
                        // the detail again.
                        uiHandler.post(() -> openMap.put(position, true));
                        return;
                    }
                    // A null item or an empty introduction leaves the row text as it is, yet the
                    // state below still flips to false, so the next tap runs the collapse branch.
                    if (item != null && !"".equals(item.getIntroduction())) {
                        uiHandler.post(() -> {
                            tvContent.setText(item.getIntroduction());
                            tvContent.setMaxLines(100);
                            tvContent.setEllipsize(TextUtils.TruncateAt.END);
                            tvContent.setTextColor(getResources().getColor(R.color.patent_text_color));
                            tvTag.setTextColor(getResources().getColor(R.color.patent_text_color));
                            tvTitle.setTextColor(getResources().getColor(R.color.bg_black));
                        });
                    }
                    uiHandler.post(() -> openMap.put(position, false));
                }

                @Override
                public void failed(Call call, IOException e) {
                    uiHandler.post(() -> ToastUtil.showDefaultToast(mContext, "加载失败，请重试"));
                    uiHandler.post(() -> openMap.put(position, true));
                }
            });
        } else {
            // Collapses the row back to three lines with the list text and grey colours, and marks
            // it so the next tap fetches the detail again.
            tvContent.setMaxLines(3);
            tvContent.setEllipsize(TextUtils.TruncateAt.END);
            tvContent.setText(content);
            tvContent.setTextColor(getResources().getColor(R.color.patent_text_color_gray));
            tvTag.setTextColor(getResources().getColor(R.color.patent_text_color_gray));
            tvTitle.setTextColor(getResources().getColor(R.color.bg_black));
            openMap.put(position, true);
        }
    }
}
