/*
 * Builds a middle screen with an auto-playing banner, four circular navigation icons and two
 * lists, one of institutions and one of cases, filled from the network. onCreateView inflates the
 * layout, initView wires every view and listener, then bindData starts two asynchronous requests.
 * Each NetCallBack parses its body where the callback runs and posts all toast and adapter work to
 * uiHandler on the main thread. Navigation taps switch fragments through the hosting MainActivity,
 * while list row taps open a detail activity carrying the id tagged on the row.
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

import androidx.fragment.app.Fragment;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.activity.AlliancedetailActivity;
import cn.rendanor.sckjy.activity.CasedetailActivity;
import cn.rendanor.sckjy.activity.MainActivity;
import cn.rendanor.sckjy.adapter.AllianceAdapter;
import cn.rendanor.sckjy.adapter.CaseAdapter;
import cn.rendanor.sckjy.fragment.bean.AllianceItem;
import cn.rendanor.sckjy.fragment.bean.CaseItem;
import cn.rendanor.sckjy.utils.BannerImageLoader;
import cn.rendanor.sckjy.utils.CallBack.NetCallBack;
import cn.rendanor.sckjy.utils.OkHttpUtil;
import cn.rendanor.sckjy.utils.ToastUtil;
import cn.rendanor.sckjy.utils.Urls;
import cn.rendanor.sckjy.view.MyListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * FileName: MidFragment
 * Description: 中间页
 **/
public class MidFragment extends Fragment implements View.OnClickListener{
    // log tag
    final static String TAG = MidFragment.class.getName();

    Context mContext;
    /**
     * Bound to the main looper so network callbacks, which may run off the UI thread, can hand
     * adapter and toast work back to the thread that owns the views.
     */
    Handler uiHandler=new Handler(Looper.getMainLooper());
    MyListView allianceListView;        //联盟列表
    private ImageView ivNvaOne;       //机构、评价、商家、服务导航
    private ImageView ivNvaTwo;
    private ImageView ivNvaThree;
    private ImageView ivNvaFour;

    private LinearLayout llMoreOne;     //机构、评价、商家、服务导航布局
    private LinearLayout llMoreTwo;
    private LinearLayout llMoreThree;
    private LinearLayout llMoreFour;
    private TextView tvMoreServer;      //更多服务
    private TextView tvMoreCase;        //更多案例
    MyListView caseListView;            //案例列表

    AllianceAdapter allianceAdapter;
    CaseAdapter caseAdapter;

    private  Banner midBanner;          //广告轮播图
    private List<String> paths=new ArrayList<>();
    private String[] path={
            Urls.getBANNER1(),
    };
    private OkHttpUtil okHttp;
    List<CaseItem> caseDatas;
    List<AllianceItem> allianceDatas;
    /**
     * Passed as request codes to startActivityForResult; onActivityResult only delegates to super,
     * so neither code changes anything on return.
     */
    private static final int RESULTCODE_ALLIANCE = 0;
    private static final int RESULTCODE_CASE = 1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState) {
        View root=inflater.inflate(R.layout.fragment_mid,vg,false);
        // onClick casts this to MainActivity, so hosting the fragment in any other activity makes
        // those taps throw ClassCastException.
        mContext = getActivity();
        okHttp=OkHttpUtil.getInstance();
        // initView must run before bindData so that both list views exist by the time a posted
        // callback sets an adapter on them.
        initView(root);
        bindData();
        return root;
    }

    /**
     * Both requests start at once and may finish in either order; each callback writes only its
     * own list field and adapter, so neither waits on the other.
     */
    private void bindData() {
        //绑定机构
        okHttp.getDataAsynFromNet(Urls.getINDEXALLIANCE(),allianceCallBack);
        //绑定案例
        okHttp.getDataAsynFromNet(Urls.getCaseData(0,3),caseCallBack);
    }

    private void initView(View root) {
        //初始化banner
        midBanner=root.findViewById(R.id.mid_banner);
        //设置滚动动画和路径
        bannerBindView();

        //获取导航控件
        ivNvaOne=root.findViewById(R.id.nva_one);
        ivNvaTwo=root.findViewById(R.id.nva_two);
        ivNvaThree=root.findViewById(R.id.nva_three);
        ivNvaFour=root.findViewById(R.id.nva_four);
        //设置导航
        Glide.with(mContext)
                .load(getResources().getDrawable(R.drawable.institution))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(ivNvaOne);
        // Each icon goes through Glide with a CircleCrop transform, so the drawable is shown
        // cropped to a circle.
        Glide.with(mContext)
                .load(getResources().getDrawable(R.drawable.evaluation))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(ivNvaTwo);
        Glide.with(mContext)
                .load(getResources().getDrawable(R.drawable.service))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(ivNvaThree);
        Glide.with(mContext)
                .load(getResources().getDrawable(R.drawable.service))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(ivNvaFour);

        //导航布局
        llMoreOne=root.findViewById(R.id.ll_more_one);
        llMoreTwo=root.findViewById(R.id.ll_more_two);
        llMoreThree=root.findViewById(R.id.ll_more_three);
        llMoreFour=root.findViewById(R.id.ll_more_four);

        //更多
        tvMoreServer=root.findViewById(R.id.tv_more_server);
        tvMoreCase=root.findViewById(R.id.tv_more_case);
        //布局按钮绑定监听
        llMoreOne.setOnClickListener(this);
        llMoreTwo.setOnClickListener(this);
        llMoreThree.setOnClickListener(this);
        // All six clickable views share this fragment as listener, and onClick chooses the action
        // by view id.
        llMoreFour.setOnClickListener(this);
        //更多按钮绑定监听
        tvMoreServer.setOnClickListener(this);
        tvMoreCase.setOnClickListener(this);
        //加盟机构适配器与列表
        allianceListView=root.findViewById(R.id.ll_institution);
        // Row taps do not use the position; they read the record id from a tag stored on a view
        // inside the row.
        allianceListView.setOnItemClickListener(allianceListViewClickListener);
        caseListView=root.findViewById(R.id.ll_case);
        caseListView.setOnItemClickListener(caseListViewClickListener);

    }

    private void bannerBindView() {
        // Arrays.asList wraps the array as a fixed-size list and replaces the empty ArrayList;
        // with one URL in path, the banner pages through a single image.
        paths= Arrays.asList(path);
        // The chain sets a two-second delay between pages (2000 ms), a DepthPage transition and
        // BannerImageLoader for fetching each path, then start() begins playback.
        midBanner.setBannerStyle(6)
                .isAutoPlay(true)
                .setViewPagerIsScroll(true)
                .setDelayTime(2000)
                .setBannerAnimation(Transformer.DepthPage)
                .setImageLoader(new BannerImageLoader())
                .setImages(paths)
                .start();
    }

    @Override
    public void onClick(View view) {
        // ll_more_two has no case here, so taps on that row do nothing.
        switch (view.getId()){
            case R.id.ll_more_one:    //切换到机构列表
                ((MainActivity)mContext).showAllianceFragment();
                break;

            case R.id.ll_more_three:    //切换到案例列表
                ((MainActivity)mContext).showCaseFragment();
                break;

            case R.id.ll_more_four:     //切换到服务列表
                ((MainActivity)mContext).showServerFragment();
                break;

            // The "more services" link opens the same fragment as the first navigation row.
            case R.id.tv_more_server:
                ((MainActivity)mContext).showAllianceFragment();
                break;
            case R.id.tv_more_case:
                ((MainActivity)mContext).showCaseFragment();
                break;
        }
    }
    //案例详情点击监听器
    AdapterView.OnItemClickListener caseListViewClickListener=new AdapterView.OnItemClickListener() {
        // Expects the row's second child to be a TextView whose tag holds an Integer; a missing
        // tag makes the unboxing cast throw. The id is sent as a String extra, so tag 42 arrives
        // as "42".
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            //获得Tag的id
            int id = (int) ((TextView) ((ViewGroup) view).getChildAt(1)).getTag();
            Intent intent=new Intent(MidFragment.this.mContext, CasedetailActivity.class);
            intent.putExtra("id",String.valueOf(id));
            MidFragment.this.startActivityForResult(intent,RESULTCODE_CASE);
        }
    };
    //机构详情点击监听器
    AdapterView.OnItemClickListener allianceListViewClickListener=new AdapterView.OnItemClickListener() {
        // Here the id sits one level deeper: the row's first child is a LinearLayout, and that
        // layout's second child is the tagged TextView.
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            //获得Tag的id
            int id= (int) ((TextView)((LinearLayout)((ViewGroup)view).getChildAt(0)).getChildAt(1)).getTag();
            Intent intent=new Intent(MidFragment.this.mContext, AlliancedetailActivity.class);
            intent.putExtra("id",String.valueOf(id));
            MidFragment.this.startActivityForResult(intent,RESULTCODE_ALLIANCE);
        }
    };
    //跳转详情页面的回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //加载更多列表联盟机构的回调
    NetCallBack allianceCallBack=new NetCallBack() {

        @Override
        public void success(Call call, Response response) throws IOException {
            // The "abstract" key in the body becomes "content" before Gson parses the list; values
            // stay as they are.
            String json = response.body().string().replaceAll("\"abstract\":", "\"content\":");
            try{
                // A body Gson cannot parse as an array lands in the catch; the user sees net_fail
                // and allianceDatas keeps its earlier value.
                allianceDatas = new Gson().fromJson(json, new TypeToken<List<AllianceItem>>() {
                }.getType());
            }catch (Exception e){
                uiHandler.post(()-> ToastUtil.showDefaultToast(mContext,getResources().getString(R.string.net_fail)));
                return;
            }
            // The runnable reads the field later on the main thread. A body of null or [] yields a
            // null or empty list, which shows net_fail and leaves any earlier adapter in place.
            Runnable r=()->{
                if (allianceDatas==null||allianceDatas.size()==0){
                    ToastUtil.showDefaultToast(mContext,getResources().getString(R.string.net_fail));
                    Log.d(TAG,"success: mData数据为空");
                }else {
                    // A new adapter is built on every success instead of refreshing the old one.
                    allianceAdapter = new AllianceAdapter(mContext, allianceDatas);
                    allianceListView.setAdapter(allianceAdapter);
                }
            };
            uiHandler.post(r);
        }
        @Override
        public void failed(Call call, IOException e) {
            // Transport failures show no_net, which is distinct from the net_fail message used for
            // unparsable or empty data. getResources runs when the runnable executes, so it needs
            // the fragment still attached.
            Log.d(TAG,"success: 网络加载失败");
            Runnable r=()-> ToastUtil.showDefaultToast(mContext,getResources().getString(R.string.no_net));
            uiHandler.post(r);
        }
    };
    //加载更多列表案例的回调
    NetCallBack caseCallBack=new NetCallBack() {
        // Mirrors allianceCallBack step for step, but parses CaseItem records and fills
        // caseListView.
        @Override
        public void success(Call call, Response response) throws IOException {
            // The "abstract" key in the body becomes "content" before Gson parses the list; values
            // stay as they are.
            String json = response.body().string().replaceAll("\"abstract\":", "\"content\":");
            try{
                caseDatas = new Gson().fromJson(json, new TypeToken<List<CaseItem>>() {
                }.getType());
            }catch (Exception e){
                uiHandler.post(()-> ToastUtil.showDefaultToast(mContext,getResources().getString(R.string.net_fail)));
                return;
            }
            Runnable r=()->{
                // Null covers a literal null body, and size 0 covers an empty array; both keep the
                // previous case adapter.
                if (caseDatas==null||caseDatas.size()==0){
                    ToastUtil.showDefaultToast(mContext,getResources().getString(R.string.net_fail));
                    Log.d(TAG,"success: mData数据为空");
                }else {
                    caseAdapter = new CaseAdapter(mContext, caseDatas);
                    caseListView.setAdapter(caseAdapter);
                }
            };
            uiHandler.post(r);
        }
        @Override
        public void failed(Call call, IOException e) {
            Log.d(TAG,"success: 网络加载失败");
            // Posted like the success path, because a toast must be shown from the main thread.
            Runnable r=()-> ToastUtil.showDefaultToast(mContext,getResources().getString(R.string.no_net));
            uiHandler.post(r);
        }
    };
}
