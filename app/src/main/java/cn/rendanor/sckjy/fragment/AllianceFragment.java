/*
 * Shows a paged list of alliance items loaded from the network, with pull-to-refresh, load-more, a
 * back button and item taps that open a detail activity. newInstance can set the starting offset
 * and limit; onCreate copies them into the fields before the first request. The first page goes
 * through bindData and the shared callBack, which fills mData, builds the adapter and registers
 * the refresh listener. The load-more hook set in bindView adds later pages through the same
 * adapter and moves the shared offset. Unlike the achievement list, a failed parse or an empty
 * first page shows the no-data view. Back navigation hands control to MainActivity's mid fragment.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.activity.AlliancedetailActivity;
import cn.rendanor.sckjy.activity.MainActivity;
import cn.rendanor.sckjy.adapter.AllianceAdapter;
import cn.rendanor.sckjy.fragment.bean.AllianceItem;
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
 * A simple {@link Fragment} subclass.
 * Use the {@link AllianceFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AllianceFragment extends Fragment {

    static final String TAG = AllianceFragment.class.getName();

    private OkHttpUtil okHttpUtil;
    List<AllianceItem> mData;
    Context mContext;
    private ImageView backBtn;
    LoadListView listView;
    TextView tvNoData;
    RefreshableView refreshableView;

    AllianceAdapter allianceAdapter;
    private static final int RESULTCODE_ALLIANCE = 0;
    int offset = 0;
    int limit = 20;
    /** First pages in a row that did not parse; the page is asked for again twice at most. */
    int retries = 0;
    boolean haveRefreshable = false;
    public AllianceFragment() {
        // Required empty public constructor
    }
    /**
     * Stores the paging start in the arguments: newInstance(40, 10) makes the first request ask
     * for 10 items starting at item 40.
     */
    public static AllianceFragment newInstance(int offset, int limit) {
        AllianceFragment fragment = new AllianceFragment();
        Bundle args = new Bundle();
        args.putInt("offset", offset);
        args.putInt("limit",limit);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, as after the public constructor, the defaults 0 and 20 remain.
        if (getArguments() != null) {
            offset = getArguments().getInt("offset");
            limit = getArguments().getInt("limit");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_alliance, container, false);
        // mContext must be a MainActivity, since the back button and onBackPressed cast it to that
        // type.
        mContext = getActivity();
        okHttpUtil = OkHttpUtil.getInstance();
        // bindView runs before bindData so the views the callback posts to are already found.
        bindView(v);
        bindData();
        return v;
    }


    final Handler uiHandler = new Handler(Looper.getMainLooper());
    final void bindData(){
        Log.d(TAG, "bindData: offset = "+offset+"-limit:"+limit);
        // The offset is read when the request is built, so a later change does not affect a
        // request already sent.
        okHttpUtil.getDataAsynFromNet(Urls.getAllianceData(offset, limit), callBack);
    }
    NetCallBack callBack = new NetCallBack() {
        @Override
        public void success(Call call, Response response) throws IOException {
            // The "abstract" key in the raw body is renamed "content" before Gson maps it onto the
            // bean; values stay as they are.
            String jsonStr = response.body().string().replaceAll("\"abstract\":", "\"content\":");
            try{
                // A null result from Gson is possible, and the main-thread runnable below checks
                // for it.
                mData = new Gson().fromJson(jsonStr,new TypeToken<List<AllianceItem>>(){}.getType());
            }catch (Exception e){
                uiHandler.post(()->{
                    ToastUtil.showDefaultToast(mContext,getResources().getString(R.string.net_fail));
                    tvNoData.setVisibility(View.VISIBLE);
                });
                // If the body does not parse, the no-data view is shown and the same page is
                // requested again with offset unchanged, twice at most.
                if (retries++ < 2) {
                    bindData();
                }
                return;
            }
            // A page that parses clears the retry count.
            retries = 0;

            final Runnable r = ()->{
                // Gson yields null for an empty body, so null and an empty list are treated alike:
                // a toast and the no-data view, and offset is not advanced.
                if(mData==null||mData.size()==0){
                    ToastUtil.showDefaultToast(mContext,getResources().getString(R.string.net_fail));
                    tvNoData.setVisibility(View.VISIBLE);
                    Log.d(TAG, "success: mData数据为空");

                }else{
                    // Each first page gets a new adapter, replacing whatever the list showed
                    // before.
                    allianceAdapter = new AllianceAdapter(mContext,mData);
                    listView.setAdapter(allianceAdapter);
                    tvNoData.setVisibility(View.GONE);
                    refreshableView.setOnRefreshListener(()->{
                        haveRefreshable = true;

                        try {
                            Thread.sleep(2000);
                        }catch (InterruptedException e){
                            e.printStackTrace();
                        }
                        // Refresh resets paging to 0 and 20, which drops any offset or limit given
                        // through newInstance.
                        offset = 0;
                        limit = 20;
                        bindData();
                        refreshableView.finishRefreshing();
                        uiHandler.post(()->listView.loadComplete(mData == null ? 0 : mData.size()));
                    }, 11);
                    // With arguments offset 40 and limit 10, a shown page moves offset to 50.
                    offset+=limit;
                }
            };
            uiHandler.post(r);
        }

        @Override
        public void failed(Call call, IOException e) {
            Log.d(TAG, "success: 网络加载失败");
            final Runnable r = ()->{
                // A network failure also resets to 0 and 20 and, unlike a parse failure, hides the
                // no-data view.
                offset = 0;
                limit = 20;
                ToastUtil.showDefaultToast(mContext,getResources().getString(R.string.no_net));
                tvNoData.setVisibility(View.GONE);
            };
            uiHandler.post(r);
        }
    };
    private void bindView(View v) {
        tvNoData = v.findViewById(R.id.tv_no_alliance);
        refreshableView = v.findViewById(R.id.refreshable_view_alliance);
        listView = v.findViewById(R.id.lv_alliance);
        listView.setInterface(()->{
            // Requests the next page with the current offset and limit; mData is left unchanged on
            // this path.
            okHttpUtil.getDataAsynFromNet(Urls.getAllianceData(offset, limit), new NetCallBack() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    String json = response.body().string().replaceAll("\"abstract\":", "\"content\":");
                    List<AllianceItem> list;
                    try{
                        list = new Gson().fromJson(json, new TypeToken<List<AllianceItem>>(){}.getType());
                    }catch (Exception e){
                        uiHandler.post(()->{
                            ToastUtil.showDefaultToast(mContext,getResources().getString(R.string.net_fail));
                            tvNoData.setVisibility(View.GONE);
                            listView.loadComplete(-1);
                        });
                        return ;
                    }
                    uiHandler.post(()->{
                        if(list != null && list.size()>0){
                            // Covers the case where no first page was ever shown, so load-more can
                            // still fill the list.
                            if(allianceAdapter==null) {
                                allianceAdapter = new AllianceAdapter(mContext,new ArrayList<>());
                                listView.setAdapter(allianceAdapter);
                            }
                            allianceAdapter.updateView(list);
                            // offset moves only for a non-empty page, so an empty reply asks for
                            // the same range next time.
                            offset+=limit;
                            Log.d(TAG, "bindData: offset = "+offset+"-limit:"+limit);
                        }
                        listView.loadComplete(list == null ? 0 : list.size());
                    });
                }

                @Override
                public void failed(Call call, IOException e) {
                    // A network failure reports -1 to the list, as a parse failure does.
                    listView.loadComplete(-1);
                }
            });
        });
        listView.setOnItemClickListener(itemClickListener);
        backBtn = v.findViewById(R.id.back_btn);
        // The cast requires the hosting activity to be MainActivity.
        backBtn.setOnClickListener(v1 -> ((MainActivity)mContext).showMidFragment());
    }
    /**
     * The id tag is read from the second child of the row's first child, a LinearLayout; it must
     * hold an Integer for the cast to succeed.
     */
    AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
        TextView tvId = (TextView) ((LinearLayout)((ViewGroup)view).getChildAt(0)).getChildAt(1);
        int id0 = (int) tvId.getTag();
        Intent intent = new Intent(mContext, AlliancedetailActivity.class);
        intent.putExtra("id",String.valueOf(id0));
        // No flag guards this tap, so each tap starts the detail activity.
        startActivityForResult(intent,RESULTCODE_ALLIANCE);
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only delegates to the superclass; the result is not used here.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Always switches MainActivity to its mid fragment and returns true, whatever the fragment's
     * state.
     */
    public boolean onBackPressed(){
        ((MainActivity)mContext).showMidFragment();
        return true;
    }
}
