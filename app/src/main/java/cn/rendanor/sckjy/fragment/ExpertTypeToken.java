package cn.rendanor.sckjy.fragment;

import cn.rendanor.sckjy.fragment.bean.ExpertItem;

import com.google.gson.reflect.TypeToken;

import java.util.List;

//专家列表的Gson解析类型
class ExpertTypeToken extends TypeToken<List<ExpertItem>> {
    /**
     * The generic superclass keeps List<ExpertItem> visible to Gson at runtime.
     */
}
