package cn.rendanor.sckjy.fragment;

import cn.rendanor.sckjy.bean.NewsAndPolicy;

import com.google.gson.reflect.TypeToken;

import java.util.List;

//文章列表的Gson解析类型
class BannerTypeToken extends TypeToken<List<NewsAndPolicy>> {
    /**
     * The generic superclass keeps List<NewsAndPolicy> visible to Gson at runtime.
     */
}
