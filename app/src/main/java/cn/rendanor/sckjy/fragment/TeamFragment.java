/*
 * Shows a paged list of items fetched from the network, with pull-to-refresh, scroll-to-load-more,
 * a search button and tap-to-open detail. The first page and each refresh go through bindData and
 * the shared BindCallBack, and each further page goes through a new RefreshCallBack. Both
 * callbacks read and advance offset and limit held here, and post their view changes onto the main
 * thread through uiHandler. A tapped row's id is sent to OrgdetailActivity, and further taps are
 * ignored until that activity returns.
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
import cn.rendanor.sckjy.activity.OrgdetailActivity;
import cn.rendanor.sckjy.activity.SearchActivity;
import cn.rendanor.sckjy.adapter.TeamAdapter;
import cn.rendanor.sckjy.fragment.bean.TeamItem;
import cn.rendanor.sckjy.utils.CallBack.NetCallBack;
import cn.rendanor.sckjy.utils.OkHttpUtil;
import cn.rendanor.sckjy.utils.Urls;
import cn.rendanor.sckjy.view.LoadListView;
import cn.rendanor.sckjy.view.RefreshableView;

import java.util.List;

public class TeamFragment extends Fragment implements AdapterView.OnItemClickListener{
    static final String TAG = TeamFragment.class.getName();
    private ImageView search;
    List<TeamItem> mData;
    TextView tvNoData;
    LoadListView mListView;
    Context mContext;
    private OkHttpUtil okHttpUtil;
    RefreshableView refreshableView;
    TeamAdapter adapter;
    private boolean enable=true;
    /**
     * offset and limit form the paging window: each successful non-empty page adds limit to
     * offset, and a refresh or a network failure sets them back to 0 and 20.
     */
    int offset=0;
    int limit=20;
    /** First pages in a row that did not parse; the page is asked for again twice at most. */
    int retries = 0;
    boolean haveRefreshable=false;
    private static final int RESULTCODE_TEAM=0X05;
    final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * This one instance serves the first load and every later refresh.
     */
    NetCallBack callBack=new BindCallBack(this);
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_team, container, false);

        mContext=getActivity();
        initView(view);
        setSearch();
        // This must be assigned before the bindData call below, which uses okHttpUtil at once; the
        // load-more lambda set in initView reads the field only when it fires.
        okHttpUtil=OkHttpUtil.getInstance();
        bindData();
        return view;
    }

    final void bindData(){
        Log.d(TAG, "bindData: offset = "+offset+"-limit:"+limit);
        okHttpUtil.getDataAsynFromNet(Urls.getINSTITUTIONS(offset,limit), callBack);
    }

    private void initView(View view) {
        search=(ImageView)view.findViewById(R.id.main_search_layout);
        mListView = (LoadListView) view.findViewById(R.id.lv_team);
        tvNoData = (TextView) view.findViewById(R.id.tv_no_team);
        refreshableView=(RefreshableView)view.findViewById(R.id.refreshable_view_team);
        mListView.setOnItemClickListener(this);
        mListView.setInterface(()->{
            // Each load-more reads offset and limit at the moment it fires, so it asks for the
            // page after the last one shown.
            okHttpUtil.getDataAsynFromNet(Urls.getINSTITUTIONS(offset,limit),new RefreshCallBack(this));
        });
    }
    // 创建点击事件触发的方法
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 从条目第一个文字控件的tag中取出id
        if(enable) {
            ViewGroup layout = (ViewGroup) view;
            TextView t = (TextView) layout.getChildAt(0);
            // The row's first child must be a TextView whose tag holds an Integer; otherwise one
            // of these casts throws.
            int id2 = (int) t.getTag();
            //实例化Intent
            Intent intent = new Intent(getActivity(), OrgdetailActivity.class);
            intent.putExtra("id", String.valueOf(id2)); // 把 id 数据发送给下一个界面
            // RESULTCODE_TEAM is passed as the request code.
            startActivityForResult(intent, RESULTCODE_TEAM);
            // This blocks further taps until onActivityResult, which re-enables tapping on any
            // result whatever its request code.
            enable=false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        enable=true;
    }



    private void setSearch(){
        //点击搜索事件
        search.setOnClickListener(clicklistener);
    }

    View.OnClickListener clicklistener = v -> {
        Intent intent=new Intent(getActivity(), SearchActivity.class);
        getActivity().startActivity(intent);
    };
}
