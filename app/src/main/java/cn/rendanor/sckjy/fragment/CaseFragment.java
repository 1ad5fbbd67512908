/*
 * Shows a paged list of cases fetched as JSON, and opens a case's detail screen when a row is
 * tapped. bindData requests the page at offset/limit with caseCallBack, which fills a new
 * CaseAdapter and installs pull-to-refresh. The LoadListView load-more interface appends later
 * pages through its own callback. Both paths share offset and limit: a non-empty page advances
 * offset by limit, while a refresh or a failed first request resets it to 0. Requests carry no
 * login check or token.
 */
package cn.rendanor.sckjy.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.activity.CasedetailActivity;
import cn.rendanor.sckjy.activity.MainActivity;
import cn.rendanor.sckjy.adapter.CaseAdapter;
import cn.rendanor.sckjy.fragment.bean.CaseItem;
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
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class CaseFragment extends Fragment {
    Context mContext;
    LoadListView listView;
    TextView tvNoData;
    RefreshableView refreshableView;
    CaseAdapter caseAdapter;
    private ImageView backBtn;
    /**
     * Result of the latest first-page parse; the refresh listener reads its size.
     */
    List<CaseItem> caseDatas;
    /**
     * Request code passed to startActivityForResult when a case's detail screen is opened.
     */
    private final static int RESULTCODE_CASE = 1;
    static final String TAG = AllianceFragment.class.getName();
    private OkHttpUtil okHttp;
    /**
     * Offset of the next page, e.g. 0, then 20 after the first non-empty page, then 40 after a
     * load-more.
     */
    int offset = 0;
    int limit = 20;
    /** First pages in a row that did not parse; the page is asked for again twice at most. */
    int retries = 0;
    boolean haveRefreshable = false;
    final Handler uiHandler = new Handler(Looper.getMainLooper());
    NetCallBack caseCallBack = new NetCallBack() {
        @Override
        public void success(Call call, Response response) throws IOException {
            // The "abstract" key is renamed so it maps onto CaseItem's content field
            final String res = response.body().string().replaceAll("\"abstract\":", "\"content\":");
            try {
                caseDatas = new Gson().fromJson(res, new TypeToken<List<CaseItem>>() {
                }.getType());
            } catch (Exception e) {
                uiHandler.post(() -> {
                    ToastUtil.showDefaultToast(mContext, getResources().getString(R.string.net_fail));
                });
                // After a parse error the same page is requested again with offset unchanged,
                // twice at most.
                if (retries++ < 2) {
                    // bindData only sends the request and touches no views, so it is called
                    // directly from the callback thread. The check passes while retries is 0 or 1,
                    // which gives two repeats; at 2 nothing more is sent.
                    bindData();
                }
                return;
            }
            retries = 0;
            Runnable r = () -> {
                // A null or empty result shows the network-failure toast and the no-data view, and
                // leaves the list as it was.
                if (caseDatas == null || caseDatas.size() == 0) {
                    ToastUtil.showDefaultToast(mContext, getResources().getString(R.string.net_fail));
                    tvNoData.setVisibility(View.VISIBLE);
                    Log.d(TAG, "success: mData数据为空");
                } else {
                    // Each non-empty first page gets a fresh adapter, so a refresh replaces the
                    // list rather than extending it.
                    caseAdapter = new CaseAdapter(mContext, caseDatas);
                    listView.setAdapter(caseAdapter);
                    tvNoData.setVisibility(View.GONE);
                    // The listener is registered again on every non-empty first page. After a 2000
                    // ms wait on the refresh thread, it resets to offset 0 and limit 20 and
                    // requests the first page again.
                    refreshableView.setOnRefreshListener(() -> {
                        haveRefreshable = true;
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        offset = 0;
                        limit = 20;
                        bindData();
                        refreshableView.finishRefreshing();
                        // This reads the caseDatas field when the post runs, and at that point it
                        // may still hold the list from before the reload.
                        uiHandler.post(() -> listView.loadComplete(caseDatas == null ? 0 : caseDatas.size()));
                    }, 12);
                    // Advances past the page just shown, e.g. from 0 to 20, for the next
                    // load-more.
                    offset += limit;
                }
            };
            uiHandler.post(r);


        }

        @Override
        public void failed(Call call, IOException e) {
            Log.d(TAG, "success: 网络加载失败");
            // A failed first request is not retried; paging starts over at offset 0 and the
            // no-network toast is shown.
            Runnable r1 = () -> {
                offset = 0;
                limit = 20;
                ToastUtil.showDefaultToast(mContext, getResources().getString(R.string.no_net));
                tvNoData.setVisibility(View.GONE);
            };
            uiHandler.post(r1);
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_case, container, false);
        mContext = getActivity();
        okHttp = OkHttpUtil.getInstance();
        initView(view);
        bindData();
        return view;
    }


    /**
     * Sends the current offset and limit, so callers reset offset to 0 first when they want the
     * first page.
     */
    final void bindData() {
        okHttp.getDataAsynFromNet(Urls.getCaseData(offset, limit),caseCallBack);
    }

    private void initView(View view) {

        backBtn = view.findViewById(R.id.back_btn);
        // The cast needs the host activity to be MainActivity; any other host throws
        // ClassCastException.
        backBtn.setOnClickListener((View view1) -> {
            ((MainActivity) mContext).showMidFragment();

        });
        tvNoData = view.findViewById(R.id.tv_no_case);
        refreshableView = view.findViewById(R.id.refreshable_view_case);
        listView = view.findViewById(R.id.lv_case);
        // Load-more uses its own callback, which appends to the adapter instead of replacing it.
        listView.setInterface(() -> {

            okHttp.getDataAsynFromNet(Urls.getCaseData(offset, limit), new NetCallBack() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    final String res = response.body().string().replaceAll("\"abstract\":", "\"content\":");
                    final List<CaseItem> caseItems;
                    try {
                        caseItems = new Gson().fromJson(res, new TypeToken<List<CaseItem>>() {
                        }.getType());
                    } catch (Exception e) {
                        uiHandler.post(() -> {
                            ToastUtil.showDefaultToast(mContext, getResources().getString(R.string.net_fail));
                            tvNoData.setVisibility(View.GONE);
                            listView.loadComplete(-1);
                        });
                        return;
                    }

                    uiHandler.post(() -> {
                        if (caseItems != null && caseItems.size() > 0) {
                            // An empty adapter is made when no first page has created one yet.
                            if (caseAdapter == null) {
                                caseAdapter = new CaseAdapter(mContext, new ArrayList<>());
                                listView.setAdapter(caseAdapter);
                            }
                            caseAdapter.updateView(caseItems);
                            offset += limit;
                            Log.d(TAG, "bindData: offset = " + offset + "-limit:" + limit);
                        }
                        // A null or empty page reports 0; parse and network errors report -1
                        // instead.
                        listView.loadComplete(caseItems == null ? 0 : caseItems.size());
                    });


                }

                @Override
                public void failed(Call call, IOException e) {
                    listView.loadComplete(-1);
                }
            });
}
        );
        listView.setOnItemClickListener(
        itemClickListener);
    }

    /**
     * Opening a case needs the row's second child to be a TextView whose tag holds an Integer case
     * id. The id is sent to CasedetailActivity as the string extra "id".
     */
    AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
        ViewGroup contentView = (ViewGroup) view;

        int topicId = (int) ((TextView) (contentView.getChildAt(1))).getTag();
        Intent toCasedetail = new Intent(mContext, CasedetailActivity.class);
        toCasedetail.putExtra("id", String.valueOf(topicId));
        startActivityForResult(toCasedetail, RESULTCODE_CASE);
    };

    /**
     * Does the same as the back button, switching with showMidFragment, and returns true on every
     * call.
     */
    public boolean onBackPressed() {
        ((MainActivity) mContext).showMidFragment();
        return true;
    }
}
