/*
 * Gson reads the whole search answer into SearchItem; the nested Res carries the found SearchData
 * rows under "data".
 */
package cn.rendanor.sckjy.fragment.bean;

import java.util.List;

/**
 * The answer of /api/search: {"res":{"data":[…]}}.
 */
public class SearchItem {
    private Res res;

    public Res getRes() {
        return res;
    }

    public static class Res {
        private List<SearchData> data;

        public List<SearchData> getData() {
            return data;
        }
    }
}
