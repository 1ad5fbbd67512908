package cn.rendanor.sckjy.fragment;

import cn.rendanor.sckjy.fragment.bean.TeamItem;

import com.google.gson.reflect.TypeToken;

import java.util.List;

//机构列表的Gson解析类型
class TeamTypeToken extends TypeToken<List<TeamItem>> {
    /**
     * The generic superclass keeps List<TeamItem> visible to Gson at runtime.
     */
}
