/*
 * Fetches one page of news articles when the view is created and parses the JSON array with Gson
 * on the callback's thread. It then posts the result to the main looper, which either fills a
 * SimpleAdapter list or shows the no-data text. The page bounds come from the fragment arguments
 * set by newInstance, and getListUrl is the only point that picks the category. The parsed list is
 * kept in mData so that a row tap can map its position back to an article id and open
 * CasedetailActivity.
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
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.activity.CasedetailActivity;
import cn.rendanor.sckjy.bean.NewsAndPolicy;
import cn.rendanor.sckjy.utils.CallBack.NetCallBack;
import cn.rendanor.sckjy.utils.OkHttpUtil;
import cn.rendanor.sckjy.utils.ToastUtil;
import cn.rendanor.sckjy.utils.Urls;
import cn.rendanor.sckjy.view.MyListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 新闻列表: one page (offset, limit) of the articles of category 1, title and date per row.
 * A tap on a row opens the article in CasedetailActivity. PolicyFragment lists category 2 the
 * same way.
 */
public class NewsFragment extends Fragment {
    static final String TAG = NewsFragment.class.getName();

    Context mContext;
    MyListView listView;
    TextView tvNoData;
    List<NewsAndPolicy> mData;
    private OkHttpUtil okHttpUtil;
    /**
     * These defaults apply when the fragment is created without arguments: offset 0 and limit 5,
     * which asks for the first five articles.
     */
    int offset = 0;
    int limit = 5;
    final Handler uiHandler = new Handler(Looper.getMainLooper());

    public NewsFragment() {
        // Required empty public constructor
    }

    public static NewsFragment newInstance(int offset, int limit) {
        NewsFragment fragment = new NewsFragment();
        fragment.setArguments(pageArgs(offset, limit));
        return fragment;
    }

    static Bundle pageArgs(int offset, int limit) {
        Bundle args = new Bundle();
        args.putInt("offset", offset);
        args.putInt("limit", limit);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getInt gives 0 for a missing key, so arguments that lack "limit" pass a limit
            // of 0 into the URL.
            offset = getArguments().getInt("offset");
            limit = getArguments().getInt("limit");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_news, container, false);
        mContext = getActivity();
        okHttpUtil = OkHttpUtil.getInstance();
        listView = v.findViewById(R.id.lv_news);
        tvNoData = v.findViewById(R.id.tv_no_news);
        listView.setOnItemClickListener(itemClickListener);
        // The request is sent each time the view is created, so coming back to this fragment after
        // its view was destroyed loads the page again.
        okHttpUtil.getDataAsynFromNet(getListUrl(), callBack);
        return v;
    }

    /**
     * The page of this list's category. PolicyFragment asks for category 2.
     */
    String getListUrl() {
        return Urls.getNEWS(offset, limit);
    }

    NetCallBack callBack = new NetCallBack() {
        @Override
        public void success(Call call, Response response) throws IOException {
            String json = response.body().string();
            final List<NewsAndPolicy> list;
            try {
                // Gson returns null for an empty body, and bindList treats that like an empty
                // page. Malformed JSON throws instead and shows the net_fail toast.
                list = new Gson().fromJson(json, new TypeToken<List<NewsAndPolicy>>() {
                }.getType());
            } catch (Exception e) {
                uiHandler.post(() -> ToastUtil.showDefaultToast(mContext, mContext.getResources().getString(R.string.net_fail)));
                return;
            }
            // Views are touched only on the main looper, so the parsed list is handed over through
            // uiHandler.
            uiHandler.post(() -> bindList(list));
        }

        @Override
        public void failed(Call call, IOException e) {
            Log.d(TAG, "failed: 网络加载失败");
            uiHandler.post(() -> ToastUtil.showDefaultToast(mContext, mContext.getResources().getString(R.string.no_net)));
        }
    };

    /**
     * An empty page shows the no-data text instead of rows.
     */
    private void bindList(List<NewsAndPolicy> list) {
        if (list == null || list.size() == 0) {
            tvNoData.setVisibility(View.VISIBLE);
            return;
        }
        // mData is set only for a non-empty page. After an empty page it stays as it was and no
        // new adapter is set, so no new row can be tapped.
        mData = list;
        List<Map<String, String>> rows = new ArrayList<>();
        for (NewsAndPolicy item : list) {
            Map<String, String> row = new HashMap<>();
            row.put("title", item.getTitle());
            // "2024-01-02 09:01:00" shows as its day, "2024-01-02".
            row.put("date", item.getCreated_at() == null ? "" : item.getCreated_at().split(" ")[0]);
            rows.add(row);
        }
        // Keys map to view ids by index: "title" fills tv_article_title and "date" fills
        // tv_article_date.
        listView.setAdapter(new SimpleAdapter(mContext, rows, R.layout.item_list_article,
                new String[]{"title", "date"}, new int[]{R.id.tv_article_title, R.id.tv_article_date}));
        tvNoData.setVisibility(View.GONE);
    }

    /**
     * Rows keep the order of mData, so the position gives the article.
     */
    AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
        Intent intent = new Intent(mContext, CasedetailActivity.class);
        // CasedetailActivity reads "id" as a String and parses it with Integer.parseInt, so the
        // int id goes in as its decimal text, for example 42 becomes "42".
        intent.putExtra("id", String.valueOf(mData.get(position).getId()));
        startActivity(intent);
    };
}
