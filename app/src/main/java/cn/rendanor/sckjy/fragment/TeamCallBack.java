/*
 * Handles the institutions reply the same way the achievements reply is handled, but stores it in
 * the fragment's teamData and binds it to teamListView through a TeamAdapter. The JSON text is
 * parsed on the calling thread, and all view work is posted to uiHandler, which runs on the main
 * looper.
 */
package cn.rendanor.sckjy.fragment;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.adapter.TeamAdapter;
import cn.rendanor.sckjy.utils.CallBack.NetCallBack;
import cn.rendanor.sckjy.utils.ToastUtil;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

//机构回调
class TeamCallBack implements NetCallBack {
    final HomeFragment homeFragment;

    TeamCallBack(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public void success(Call call, Response response) throws IOException {
        String data = response.body().string();
        // abstract is a Java keyword and cannot be a field name, so the key is renamed to content.
        data = data.replaceAll("\"abstract\":", "\"content\":");
        try {
            // A Gson exception leaves teamData unchanged and posts only the net_fail toast.
            homeFragment.teamData = new Gson().fromJson(data, new TeamTypeToken().getType());
        } catch (Exception e) {
            homeFragment.uiHandler.post(() -> ToastUtil.showDefaultToast(homeFragment.mContext, homeFragment.getResources().getString(R.string.net_fail)));
            return;
        }
        Runnable runnable = () -> {
            // HomeFragment's item click listener reads an int tag from the first child of each
            // row, so rows built by TeamAdapter must carry it.
            if (homeFragment.teamData != null && homeFragment.teamData.size() != 0) {
                homeFragment.teamAdapter = new TeamAdapter(homeFragment.mContext, homeFragment.teamData);
                homeFragment.teamListView.setAdapter(homeFragment.teamAdapter);
            } else {
                ToastUtil.showDefaultToast(homeFragment.mContext, homeFragment.getResources().getString(R.string.net_fail));
            }
        };
        homeFragment.uiHandler.post(runnable);
    }

    @Override
    public void failed(Call call, IOException e) {
        // Network failures show no_net and leave the current list as it is.
        Runnable runnable = () -> ToastUtil.showDefaultToast(homeFragment.mContext, homeFragment.getResources().getString(R.string.no_net));
        homeFragment.uiHandler.post(runnable);
    }
}
