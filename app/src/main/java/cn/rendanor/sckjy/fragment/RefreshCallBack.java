/*
 * Handles the reply to a load-more request. It parses the next page into a local list and, on the
 * main thread, hands it to the adapter's updateView, advances the offset and tells the list
 * through loadComplete how many items arrived. Unlike BindCallBack it never touches mData or
 * retries, and any failure reports -1 to loadComplete instead of sending the request again.
 */
package cn.rendanor.sckjy.fragment;

import android.util.Log;
import android.view.View;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.adapter.TeamAdapter;
import cn.rendanor.sckjy.fragment.bean.TeamItem;
import cn.rendanor.sckjy.utils.CallBack.NetCallBack;
import cn.rendanor.sckjy.utils.ToastUtil;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

class RefreshCallBack implements NetCallBack {
    final TeamFragment fragment;
    RefreshCallBack(TeamFragment fragment){
        this.fragment=fragment;
    }

    @Override
    public void success(Call call, Response response) throws IOException {
        List<TeamItem> list;
        String mJson = response.body().string().replaceAll("\"abstract\":", "\"content\":");
        //将json解析为TeamItem列表
        try{
            // Any exception from parsing takes the catch path, which shows a toast and passes -1
            // to loadComplete.
            list = new Gson().fromJson(mJson, new RefreshListType().getType());
        }catch (Exception e){
            Runnable insertToastTask = () -> {
                ToastUtil.showDefaultToast(fragment.mContext, fragment.getResources().getString(R.string.net_fail));
                fragment.tvNoData.setVisibility(View.GONE);
                fragment.mListView.loadComplete(-1);
            };
            fragment.uiHandler.post(insertToastTask);
            return;
        }
        Runnable insertTask = () -> {
            if (list != null && list.size() > 0) {
                // A load-more can finish before any first page has set an adapter, so an empty one
                // is created and attached here first.
                if (fragment.adapter == null) {
                    fragment.adapter = new TeamAdapter(fragment.mContext, new ArrayList<>());
                    fragment.mListView.setAdapter(fragment.adapter);
                }
                fragment.adapter.updateView(list);
                // Offset moves only for a non-empty page; a null or empty reply leaves it
                // unchanged, so the next scroll asks for the same offset again.
                fragment.offset = fragment.offset + fragment.limit;
                Log.d(TeamFragment.TAG, "bindData: offset = " + fragment.offset + "-limit:" + fragment.limit);
            }
            // Runs whatever the page held, passing 0 when the list is null.
            fragment.mListView.loadComplete(list == null ? 0 : list.size());
        };
        fragment.uiHandler.post(insertTask);

    }

    @Override
    public void failed(Call call, IOException e) {

        fragment.mListView.loadComplete(-1);

    }
}
