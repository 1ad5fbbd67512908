/*
 * Parses the experts reply into the fragment's mData. On the main looper, it binds that data to
 * the horizontal expert row through a new HomeExpertAdapter and then starts the row's auto-scroll.
 * Parse failures and empty results show net_fail; transport failures show no_net.
 */
package cn.rendanor.sckjy.fragment;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.adapter.HomeExpertAdapter;
import cn.rendanor.sckjy.utils.CallBack.NetCallBack;
import cn.rendanor.sckjy.utils.ToastUtil;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

//专家回调
class ExpertCallBack implements NetCallBack {
    final HomeFragment homeFragment;

    ExpertCallBack(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public void success(Call call, Response response) throws IOException {
        // OkHttp's string() reads the whole body into memory once, and the body cannot be read a
        // second time.
        String data = response.body().string();
        try {
            // On a Gson exception mData is left as it was and nothing is rebound.
            homeFragment.mData = new Gson().fromJson(data, new ExpertTypeToken().getType());
        } catch (Exception e) {
            homeFragment.uiHandler.post(() -> ToastUtil.showDefaultToast(homeFragment.mContext, homeFragment.getResources().getString(R.string.net_fail)));
            return;
        }
        Runnable runnable = () -> {
            if (homeFragment.mData != null && homeFragment.mData.size() != 0) {
                homeFragment.adapter = new HomeExpertAdapter(homeFragment.mContext, homeFragment.mData);
                homeFragment.expertListView.setAdapter(homeFragment.adapter);
                // Scrolling starts only once data is bound; the loop keeps reposting itself until
                // the fragment's handler drops it.
                homeFragment.listScrollUp(0);
            } else {
                ToastUtil.showDefaultToast(homeFragment.mContext, homeFragment.getResources().getString(R.string.net_fail));
            }
        };
        homeFragment.uiHandler.post(runnable);
    }

    @Override
    public void failed(Call call, IOException e) {
        Runnable runnable = () -> ToastUtil.showDefaultToast(homeFragment.mContext, homeFragment.getResources().getString(R.string.no_net));
        homeFragment.uiHandler.post(runnable);
    }
}
