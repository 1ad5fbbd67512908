/*
 * Handles the reply to a first-page or refresh request for the team list. It parses the JSON array
 * into the fragment's mData, then on the main thread builds a fresh adapter, hooks up
 * pull-to-refresh and moves the paging offset past the page. A parse failure shows a toast and
 * re-sends the same request, while a network failure resets paging to the first page. It reads and
 * writes TeamFragment's package-private fields directly, so offset, limit, retries and mData are
 * state it shares with RefreshCallBack.
 */
package cn.rendanor.sckjy.fragment;

import android.util.Log;
import android.view.View;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.adapter.TeamAdapter;
import cn.rendanor.sckjy.utils.CallBack.NetCallBack;
import cn.rendanor.sckjy.utils.ToastUtil;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

class BindCallBack implements NetCallBack {
    final TeamFragment fragment;
    BindCallBack(TeamFragment fragment){
        this.fragment=fragment;
    }

    @Override
    public void success(Call call, Response response) throws IOException {
        // The "abstract" key in the body text becomes "content" before parsing, so that key is
        // read as content.
        String mJson = response.body().string().replaceAll("\"abstract\":", "\"content\":");
        //将json解析为TeamItem列表
        try{
            // Any parse error goes to the catch below; a body that is JSON null makes Gson return
            // null, which the posted task treats as no data.
            fragment.mData = new Gson().fromJson(mJson, new BindListType().getType());
        }catch (Exception e){
            Runnable insertToastTask = () -> {
                ToastUtil.showDefaultToast(fragment.mContext, fragment.getResources().getString(R.string.net_fail));
                fragment.tvNoData.setVisibility(View.GONE);
            };
            fragment.uiHandler.post(insertToastTask);
            // Asks again for the same page, since offset is unchanged, twice at most.
            if (fragment.retries++ < 2) {
                fragment.bindData();
            }
            return;
        }
        fragment.retries = 0;
        Runnable insertTask = () -> {
            if (fragment.mData != null && fragment.mData.size() != 0) {
                fragment.adapter = new TeamAdapter(fragment.mContext, fragment.mData);
                fragment.mListView.setAdapter(fragment.adapter);
                fragment.tvNoData.setVisibility(View.GONE);
                // Pull-to-refresh restarts paging at offset 0 and limit 20, then bindData reuses
                // this callback, which replaces mData and the adapter and moves offset to 20 on
                // success.
                fragment.refreshableView.setOnRefreshListener(() -> {
                    fragment.haveRefreshable = true;
                    try {
                        Thread.sleep(2 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    fragment.offset = 0;
                    fragment.limit = 20;
                    fragment.bindData();
                    fragment.refreshableView.finishRefreshing();
                    fragment.uiHandler.post(() -> {
                        // Passes the current mData size to loadComplete, or 0 when mData is null.
                        fragment.mListView.loadComplete(fragment.mData == null ? 0 : fragment.mData.size());
                    });
                }, 5);
                // Moves past the page just shown, so from offset 0 with limit 20 the next
                // load-more asks for offset 20; an empty page skips this and leaves offset where
                // it was.
                fragment.offset = fragment.offset + fragment.limit;
            } else {
                fragment.tvNoData.setText(fragment.getResources().getString(R.string.no_data));
                fragment.tvNoData.setVisibility(View.VISIBLE);
                Log.d(TeamFragment.TAG, "success: mData数据为空");
            }
        };
        fragment.uiHandler.post(insertTask);

    }

    @Override
    public void failed(Call call, IOException e) {
        Log.d(TeamFragment.TAG, "success: 网络加载失败");
        Runnable insertToastTask = () -> {
            // A network failure sets paging back so that the next request starts from the first
            // page.
            fragment.offset=0;
            fragment.limit=20;
            ToastUtil.showDefaultToast(fragment.mContext, fragment.getResources().getString(R.string.no_net));
            fragment.tvNoData.setVisibility(View.GONE);
        };
        fragment.uiHandler.post(insertToastTask);
    }
}
