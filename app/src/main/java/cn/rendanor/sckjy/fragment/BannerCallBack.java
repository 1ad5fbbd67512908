/*
 * Fills the home screen's scrolling text banner from the articles reply. Only the first article's
 * title is used, cut into 20-character pieces that become the banner's entries. A parse error, an
 * empty list or a network failure shows the single artice_default entry instead, with a toast for
 * the two error cases. The list is built on the calling thread and handed to tvBanner through the
 * fragment's uiHandler.
 */
package cn.rendanor.sckjy.fragment;

import cn.rendanor.sckjy.R;
import cn.rendanor.sckjy.bean.NewsAndPolicy;
import cn.rendanor.sckjy.utils.CallBack.NetCallBack;
import cn.rendanor.sckjy.utils.ToastUtil;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

//文章回调
class BannerCallBack implements NetCallBack {
    final HomeFragment homeFragment;

    BannerCallBack(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public void success(Call call, Response response) throws IOException {
        String data = response.body().string();
        List<NewsAndPolicy> newsAndPolicies;
        List<String> list = new ArrayList<>();
        try {
            newsAndPolicies = new Gson().fromJson(data, new BannerTypeToken().getType());
        } catch (Exception e) {
            homeFragment.uiHandler.post(() -> {
                ToastUtil.showDefaultToast(homeFragment.mContext, homeFragment.getResources().getString(R.string.artice_fail));
                List<String> stringList = new ArrayList<>();
                stringList.add(homeFragment.getResources().getString(R.string.artice_default));
                homeFragment.tvBanner.setDatas(stringList);
            });
            return;
        }

        // An empty or null list gives no toast, only the default entry.
        if (newsAndPolicies == null || newsAndPolicies.size() == 0) {
            list.add(homeFragment.getResources().getString(R.string.artice_default));
        } else {
            // The returned list is the same object as list, so the return value is not needed
            // here.
            textArtice(newsAndPolicies.get(0).getTitle(), list);

        }

        homeFragment.uiHandler.post(() -> homeFragment.tvBanner.setDatas(list));
    }

    @Override
    public void failed(Call call, IOException e) {
        homeFragment.uiHandler.post(() -> {
            ToastUtil.showDefaultToast(homeFragment.mContext, homeFragment.getResources().getString(R.string.artice_fail));
            List<String> stringList = new ArrayList<>();
            stringList.add(homeFragment.getResources().getString(R.string.artice_default));
            homeFragment.tvBanner.setDatas(stringList);
        });
    }

    //把标题按20个字符一段拆分加入列表
    private List<String> textArtice(String content, List<String> stringList) {
        // Example: a 45-character title yields pieces of 20, 20 and 5 characters, each recursive
        // call taking the first 20 off the remainder.
        if (content.length() < 20) {
            stringList.add(content);
        } else {
            stringList.add(content.substring(0, 20));
            return textArtice(content.substring(20, content.length()), stringList);
        }
        return stringList;
    }
}
