package cn.rendanor.sckjy.fragment;

import cn.rendanor.sckjy.fragment.bean.TeamItem;

import com.google.gson.reflect.TypeToken;

import java.util.List;

//成果列表的Gson解析类型
class AchTypeToken extends TypeToken<List<TeamItem>> {
    /**
     * The generic superclass keeps List<TeamItem> visible to Gson at runtime.
     */
}
