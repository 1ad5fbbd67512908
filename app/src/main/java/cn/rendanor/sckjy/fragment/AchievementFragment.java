/*
 * Shows a paged list of achievement items loaded from the network, with pull-to-refresh and
 * load-more. onCreateView wires the views and asks for the first page through bindData and the
 * shared callBack. That callback fills mData, builds a fresh adapter, registers the refresh
 * listener and moves offset past the page. The list's load-more hook fetches later pages at the
 * current offset and adds them through the same adapter. offset, limit and adapter are shared by
 * both paths, and view updates from responses are posted through uiHandler. Tapping a row opens
 * the detail activity for the id stored in the row's tag.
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.activity.AchievementActivity;
import cn.rendanor.sckjy.adapter.AchievementAdapter;
import cn.rendanor.sckjy.fragment.bean.TeamItem;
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

/**
 * Acts as its own item-click listener; initView registers it on the list.
 */
public class AchievementFragment extends Fragment implements AdapterView.OnItemClickListener {

    static final String TAG = AchievementFragment.class.getName();
    List<TeamItem> mData;
    AchievementAdapter adapter;
    Context mContext;
    RefreshableView refreshableView;
    LoadListView mListView;
    TextView tvNoData;
    /**
     * Blocks further row taps from opening another detail screen until onActivityResult sets it
     * back to true.
     */
    private boolean enable = true;
    private static final int RESULTCODE_ACHIEVEMENT = 2;
    private OkHttpUtil okHttpUtil;
    /**
     * Start index of the next page to request; each successful non-empty page adds limit, so 0
     * becomes 20 after the first page and 40 after one load-more.
     */
    int offset = 0;
    int limit = 20;
    /** First pages in a row that did not parse; the page is asked for again twice at most. */
    int retries = 0;
    boolean haveRefreshable = false;

    public AchievementFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_achievement, container, false);
        mContext = getActivity();
        initView(view);
        // okHttpUtil must be set before bindData, which uses it at once; the load-more lambda from
        // initView reads it only when the list later asks for more.
        okHttpUtil = OkHttpUtil.getInstance();
        bindData();
        return view;
    }
    /**
     * Runs posted work on the main thread, where the views may be touched.
     */
    final Handler uiHandler = new Handler(Looper.getMainLooper());
    final void bindData(){

        Log.d(TAG, "bindData: offset = "+offset+"-limit:"+limit);
        okHttpUtil.getDataAsynFromNet(Urls.getACHIEVEMENTS(offset, limit), callBack);
    }
    NetCallBack callBack = new NetCallBack() {
        @Override
        public void success(Call call, Response response) throws IOException {
            // The "abstract" key of the raw body becomes "content" before parsing, so the bean
            // receives that field as content.
            String jsonStr = response.body().string().replaceAll("\"abstract\":", "\"content\":");
            try {
                // Replaces mData as a whole; the load-more path parses into its own local list and
                // leaves mData alone.
                mData = new Gson().fromJson(jsonStr,new TypeToken<List<TeamItem>>(){}.getType());
            }catch (Exception e){
                uiHandler.post(()->{
                    ToastUtil.showDefaultToast(mContext,getResources().getString(R.string.net_fail));
                    tvNoData.setVisibility(View.GONE);
                    Log.d(TAG, "success: mData数据为空");
                });
                // If the body does not parse, the same page is requested again with offset
                // unchanged, twice at most.
                if (retries++ < 2) {
                    bindData();
                }
                return ;
            }
            // A page that parses resets the counter, so a later bad response again gets two
            // retries.
            retries = 0;

            // Builds a new adapter from this page alone, so a refresh replaces the list instead of
            // adding to it.
            Runnable r = ()->{
                if(mData==null||mData.size()==0){
                    ToastUtil.showDefaultToast(mContext,getResources().getString(R.string.net_fail));
                    tvNoData.setVisibility(View.GONE);
                }else{
                    adapter = new AchievementAdapter(mContext,mData);
                    mListView.setAdapter(adapter);
                    tvNoData.setVisibility(View.GONE);
                    // The listener is registered again each time a non-empty first page arrives.
                    refreshableView.setOnRefreshListener(()->{
                        haveRefreshable = true;
                        try{
                            Thread.sleep(2000);
                        }catch (InterruptedException e){
                            e.printStackTrace();
                        }
                        // Refresh resets paging so the next response starts again from item 0.
                        offset = 0;
                        limit = 20;
                        bindData();
                        refreshableView.finishRefreshing();
                        uiHandler.post(()->mListView.loadComplete(mData == null ? 0 : mData.size()));
                    },2);
                    // Moves only after a page is shown: offset 0 with limit 20 becomes 20, so the
                    // first load-more asks for items 20 to 39.
                    offset+=limit;
                }
            };
            uiHandler.post(r);
        }

        @Override
        public void failed(Call call, IOException e) {
            Log.d(TAG, "success: 网络加载失败");
            Runnable r = ()->{
                // A failed request sends paging back to the first page.
                offset = 0;
                limit = 20;
                ToastUtil.showDefaultToast(mContext,getResources().getString(R.string.no_net));
                tvNoData.setVisibility(View.GONE);
            };
            uiHandler.post(r);
        }
    };
    private void initView(View v){
        mListView = v.findViewById(R.id.lv_acheievement);
        tvNoData = v.findViewById(R.id.tv_no_acheievement);
        refreshableView = v.findViewById(R.id.refreshable_view_acheievement);
        mListView.setOnItemClickListener(this);
        mListView.setInterface(()->{
            // Uses a separate callback with its own local list; mData is never touched on this
            // path.
            okHttpUtil.getDataAsynFromNet(Urls.getACHIEVEMENTS(offset, limit), new NetCallBack() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    String json = response.body().string().replaceAll("\"abstract\":", "\"content\":");
                    List<TeamItem> list;
                    try{
                        list = new Gson().fromJson(json, new TypeToken<List<TeamItem>>(){}.getType());
                    }catch (Exception e){
                        uiHandler.post(()->{
                            ToastUtil.showDefaultToast(mContext,getResources().getString(R.string.net_fail));
                            tvNoData.setVisibility(View.GONE);
                            // loadComplete gets -1 on a parse or network failure, 0 for an empty
                            // page and the item count otherwise.
                            mListView.loadComplete(-1);
                        });
                        return;
                    }
                    uiHandler.post(()->{
                        if(list != null && list.size() > 0){
                            // adapter is still null if no first page was ever shown, so an empty
                            // one is created and later pages still appear.
                            if(adapter==null) {
                                adapter = new AchievementAdapter(mContext,new ArrayList<TeamItem>());
                                mListView.setAdapter(adapter);
                            }
                            adapter.updateView(list);
                            offset+=limit;
                            Log.d(TAG, "bindData: offset = "+offset+"-limit:"+limit);
                        }
                        mListView.loadComplete(list == null ? 0 : list.size());

                    });
                }

                @Override
                public void failed(Call call, IOException e) {
                    mListView.loadComplete(-1);
                }
            });
        });
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(enable){
            // The id comes from the tag on the first child of the row's first child; the cast
            // needs an Integer there, else a ClassCastException, or a NullPointerException if the
            // tag is null.
            TextView t0 = (TextView) ((ViewGroup)((ViewGroup) view).getChildAt(0)).getChildAt(0);
            int id0 = (int) t0.getTag();
            Intent intent = new Intent(getActivity(), AchievementActivity.class);
            intent.putExtra("id",String.valueOf(id0));
            intent.putExtra("from","achFrg");
            startActivityForResult(intent,RESULTCODE_ACHIEVEMENT);
            enable = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clicks are re-enabled for every result, whatever the request or result code.
        enable = true;
    }
}
