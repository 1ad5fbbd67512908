/*
 * Callback that receives a clicked list row's item id as a string.
 */
package cn.rendanor.sckjy.activity.listener;

public interface WebViewClickListener {
    void clickListener (String itemId);
}
