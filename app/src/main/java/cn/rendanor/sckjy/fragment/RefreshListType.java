/*
 * A second List<TeamItem> type token, used by RefreshCallBack when parsing pages.
 */
package cn.rendanor.sckjy.fragment;

import cn.rendanor.sckjy.fragment.bean.TeamItem;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class RefreshListType extends TypeToken<List<TeamItem>> {

}
