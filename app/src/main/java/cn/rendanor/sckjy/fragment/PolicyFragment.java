package cn.rendanor.sckjy.fragment;

import cn.rendanor.sckjy.utils.Urls;

/**
 * 政策列表: one page (offset, limit) of the articles of category 2, shown and opened as
 * NewsFragment shows and opens the news.
 */
public class PolicyFragment extends NewsFragment {

    public PolicyFragment() {
        // Required empty public constructor
    }

    public static PolicyFragment newInstance(int offset, int limit) {
        PolicyFragment fragment = new PolicyFragment();
        fragment.setArguments(pageArgs(offset, limit));
        return fragment;
    }

    @Override
    String getListUrl() {
        return Urls.getPOLICYS(offset, limit);
    }
}
