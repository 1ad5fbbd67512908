/*
 * Shows a paged list of assessment items for the logged-in user, fetched as JSON and parsed with
 * Gson into an AssessmentAdapter. bindData requests the page at offset/limit, and callBack handles
 * that first page: it builds a fresh adapter and installs the pull-to-refresh listener. The
 * LoadListView load-more interface appends later pages through its own callback. offset and limit
 * are shared by all three paths: each non-empty page advances offset by limit, and a refresh or
 * hideListView sets it back to 0. uiHandler, bound to the main looper, carries view updates out of
 * the network callbacks.
 */
package cn.rendanor.sckjy.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.adapter.AssessmentAdapter;
import cn.rendanor.sckjy.bean.UserSp;
import cn.rendanor.sckjy.fragment.bean.AssessmentItem;
import cn.rendanor.sckjy.utils.CallBack.NetCallBack;
import cn.rendanor.sckjy.utils.CommonUtils;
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

public class AssessmentFragment extends Fragment {

    /**
     * Load-more list; its interface callback fetches the next page at the current offset and
     * appends it.
     */
    LoadListView mListView;
    TextView tvNoData;
    RefreshableView refreshableView;
    AssessmentAdapter adapter;
    Context mContext;
    /**
     * Offset of the next page to request. It starts at 0 and grows by limit after each non-empty
     * page, e.g. 0, then 20, then 40.
     */
    int offset = 0;
    /**
     * Page size sent with each request; a refresh sets it back to 20.
     */
    int limit = 20;
    /** First pages in a row that did not parse; the page is asked for again twice at most. */
    int retries = 0;
    final static String TAG = AssessmentFragment.class.getName();
    /**
     * When true, onResume reloads the user and fetches again. onCreateView has already asked for the
     * first page, so it starts false. A successful response clears it and a failed request sets it
     * again.
     */
    boolean resume = false;
    /**
     * Set to true once a pull-to-refresh has run; it is never set back to false.
     */
    boolean haveRefreshable =false;
    final Handler uiHandler = new Handler(Looper.getMainLooper());
    private OkHttpUtil okHttpUtil;
    /**
     * Saved user, read in initView and again in onResume when resume is set; its id and token go
     * into every assessment request.
     */
    private UserSp user;
    /**
     * Handles the response to bindData. A parse error triggers the limited retry, and a valid list
     * replaces the adapter.
     */
    NetCallBack callBack = new NetCallBack() {
        @Override
        public void success(Call call, Response response) throws IOException {
            // The body can be read only once, so it is read into res before parsing.
            final String res = response.body().string();
            final List<AssessmentItem> assessmentList;
            try {
                // A body that is not a JSON list makes Gson throw. The toast is shown and bindData
                // then repeats the request with the same offset, twice at most in a row.
                assessmentList = new Gson().fromJson(res, new TypeToken<List<AssessmentItem>>() {
                }.getType());
            } catch (Exception e) {
                uiHandler.post(() -> {
                    ToastUtil.showDefaultToast(mContext, mContext.getResources().getString(R.string.net_fail));
                    tvNoData.setVisibility(View.GONE);
                });
                // bindData changes views, so it runs on the main looper.
                if (retries++ < 2) {
                    uiHandler.post(() -> bindData());
                }
                return;
            }
            retries = 0;
            Runnable r = () -> {
                // A null or empty list hides the refresh container and shows the no-data text;
                // offset is not advanced.
                if (assessmentList == null || assessmentList.size() == 0) {
                    refreshableView.setVisibility(View.GONE);
                    tvNoData.setVisibility(View.VISIBLE);
                    tvNoData.setText(mContext.getResources().getString(R.string.no_data));
                    Log.d(TAG, "success: mData数据为空");
                } else {
                    // A new adapter replaces any earlier one, so a refresh shows only the newly
                    // fetched first page rather than appending to the old one.
                    adapter = new AssessmentAdapter(mContext, assessmentList);
                    mListView.setAdapter(adapter);
                    tvNoData.setVisibility(View.GONE);
                    // The listener is registered again on each non-empty first page. It waits 2000
                    // ms on the refresh thread, resets paging to offset 0 and limit 20, then
                    // reloads.
                    refreshableView.setOnRefreshListener(() -> {
                        haveRefreshable =true;
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        offset = 0;
                        limit = 20;
                        // This listener runs on RefreshableView's thread; bindData changes views.
                        uiHandler.post(() -> bindData());
                        refreshableView.finishRefreshing();
                        // The size reported here is that of the list captured when this listener
                        // was set, not of the list the reload will return.
                        uiHandler.post(() -> mListView.loadComplete(assessmentList.size()));
                    }, 7);
                    // Moves past the page just shown, e.g. from 0 to 20, so the next load-more
                    // sends offset 20.
                    offset += limit;
                }
            };
            uiHandler.post(r);
            // This runs on the callback thread right after r is posted, so it can be cleared
            // before r has updated any view.
            resume = false;


        }

        @Override
        public void failed(Call call, IOException e) {
            uiHandler.post(() -> {
                ToastUtil.showDefaultToast(mContext, mContext.getResources().getString(R.string.net_fail));
                tvNoData.setVisibility(View.GONE);
            });
            // Marks the fragment so the next onResume reloads the user and fetches again.
            resume = true;
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assessment, container, false);
        mContext = getActivity();
        initView(view);
        okHttpUtil = OkHttpUtil.getInstance();
        bindData();
        return view;
    }


    /**
     * Only a logged-in user gets a request; otherwise the list and refresh views are hidden and
     * the no-data text is shown. The request uses the current offset and limit, so callers set
     * offset to 0 first when they want the first page.
     */
    final void bindData() {
        if (CommonUtils.getLoginStatus(mContext)){
            Log.d(TAG, "bindData: offset = " + offset + "-limit:" + limit);
            okHttpUtil.getDataAsynFromNet(Urls.getASSESSMENTS(offset, limit,user.getUser_id()),user.getToken(),callBack);
            tvNoData.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            refreshableView.setVisibility(View.VISIBLE);
        }else {
            tvNoData.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            refreshableView.setVisibility(View.GONE);
        }

    }

    private void initView(View view) {
        mListView = view.findViewById(R.id.lv_assessment);
        tvNoData = view.findViewById(R.id.tv_no_assessment);
        refreshableView = view.findViewById(R.id.refreshable_view_assessment);
        user = CommonUtils.getUserFromSharedPreferences(mContext);
        // Load-more requests the page at the current offset with a separate callback that appends
        // rather than replaces.
        mListView.setInterface(() -> okHttpUtil.getDataAsynFromNet(Urls.getASSESSMENTS(offset, limit,user.getUser_id()),user.getToken(),new NetCallBack() {
                    @Override
                    public void success(Call call, Response response) throws IOException {
                        final String res = response.body().string();
                        final List<AssessmentItem> assessmentList;
                        try {
                            assessmentList = new Gson().fromJson(res, new TypeToken<List<AssessmentItem>>() {
                            }.getType());
                        } catch (Exception e) {
                            uiHandler.post(() -> {
                                ToastUtil.showDefaultToast(mContext, mContext.getResources().getString(R.string.net_fail));
                                tvNoData.setVisibility(View.GONE);
                                mListView.loadComplete(-1);
                            });
                            return;
                        }
                        uiHandler.post(() -> {
                            if (assessmentList != null && assessmentList.size() > 0) {
                                // When no first page has created an adapter yet, an empty one is
                                // made so the new page can be appended.
                                if (adapter == null) {
                                    adapter = new AssessmentAdapter(mContext, new ArrayList<>());
                                    mListView.setAdapter(adapter);
                                }
                                adapter.updateView(assessmentList);
                                offset += limit;
                                Log.d(TAG, "bindData: offset = " + offset + "-limit:" + limit);
                            }
                            // A count of 0 is reported for a null or empty page; parse and network
                            // errors pass -1 instead.
                            mListView.loadComplete(assessmentList == null ? 0 : assessmentList.size());
                        });

                    }

                    @Override
                    public void failed(Call call, IOException e) {
                        mListView.loadComplete(-1);
                    }
                })
        );

    }


    /**
     * Lets the host mark the fragment so that onResume refetches.
     */
    public void setResume(boolean resume) {
        this.resume = resume;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user is reloaded first so that bindData sends the currently saved id and token.
        if (resume) {
            user = CommonUtils.getUserFromSharedPreferences(mContext);
            bindData();
        }
    }

    /**
     * Resetting offset makes the next bindData start again at the first page.
     */
    public void hideListView() {
        offset = 0;
        refreshableView.setVisibility(View.GONE);
        tvNoData.setVisibility(View.VISIBLE);
    }

    public void showListView() {
        refreshableView.setVisibility(View.VISIBLE);
        tvNoData.setVisibility(View.GONE);
    }
}
