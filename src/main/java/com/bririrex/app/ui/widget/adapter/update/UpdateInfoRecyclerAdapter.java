/*
 * Renders one row for each available update: a title, an optional notice taken from JSON, and a
 * description. convert runs the three steps on every bind. Each step writes only its own views, so
 * a recycled holder always gets every field reset.
 */
package com.bririrex.app.ui.widget.adapter.update;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.resmgr.model.ProductInfo;
import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.widget.listview.recyclerview.BaseRecyclerAdapter;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

import org.json.JSONObject;

/**
 * 发现更新。版本说明recyclerview adapter
 *
 */
public class UpdateInfoRecyclerAdapter extends BaseRecyclerAdapter<UpdateInfo> {
    /**
     * Tag used when logging a failed parse of the extend JSON.
     */
    private static final String TAG = "UpdateInfoRecyclerAdapt";
    /**
     * Every row inflates item_update_info.
     */
    public UpdateInfoRecyclerAdapter(Context context){
        super(context, R.layout.item_update_info);
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, int position, UpdateInfo updateInfo) {
        showTitle(holder, updateInfo);
        showNotice(holder, updateInfo);
        showContent(holder, updateInfo);
    }

    private void showContent(BaseRecyclerViewHolder holder, UpdateInfo updateInfo) {
        // The update manager picks the description by language. A null or empty result falls back
        // to a fixed "no description" string.
        String des = AppLib.getInstance().updateMgr.getDesByLanguage(updateInfo);
        if(TextUtils.isEmpty(des)){
            des = mContext.getString(R.string.about_update_no_des);
        }
        // Only updates of type 1 for this one model get a fixed note, written in Chinese, appended
        // on a new line.
        if(updateInfo.updateType == 1 && "8008C-NNNB".equals(updateInfo.model)) {//升级支架
            des += "\n注意：升级支架需要手机连接支架蓝牙并在支架附近升级，升级时长大约在7分钟左右，升级过程中请勿退出APP界面，并保持手机常亮";
        }
        // Turns the literal two-character sequence backslash-n from the data into real newlines,
        // so "a\\nb" shows on two lines. The note appended above already uses a real newline and
        // is left unchanged.
        des = des.replace("\\n", "\n");  //转换字符串的换行
        holder.setText(R.id.tv_hint_desc, des);
    }

    private void showNotice(BaseRecyclerViewHolder holder, UpdateInfo updateInfo) {
        String extend = "";
        try {
            // An empty extend skips parsing. For valid JSON, optString returns an empty string
            // when "notice" is missing.
            if (!TextUtils.isEmpty(updateInfo.extend)) {
                JSONObject json = new JSONObject(updateInfo.extend);
                extend = json.optString("notice");
            }
        } catch (Exception e) {
            // Malformed JSON is logged and treated as having no notice.
            VLog.e(TAG, e);
        }
        // Visibility is set in both branches so a recycled holder does not keep the previous row's
        // notice on screen.
        if(!TextUtils.isEmpty(extend)) {
            holder.setText(R.id.tv_note_desc, extend);
            holder.setVisibility(R.id.tv_note_desc, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.tv_note_desc, View.GONE);
        }
    }

    private void showTitle(BaseRecyclerViewHolder holder, UpdateInfo updateInfo) {
        // The product's market name is preferred, and getShowName is the fallback when there is no
        // product info or its market name is empty.
        ProductInfo productInfo = AppLib.getInstance().productService.getProductInfo(updateInfo.model);
        String name = "";
        if(productInfo != null && !TextUtils.isEmpty(productInfo.marketName)) {
            name = productInfo.marketName;
        } else {
            name = updateInfo.getShowName();
        }
        // Type 0 shows the fixed title "App" with no version. Any other type shows the name, a
        // space and the version, so name "X" and version "1.2" give "X 1.2".
        if(updateInfo.updateType == 0){
            holder.setText(cn.smssdk.gui.R.id.tv_title, "App");
        } else {
            holder.setText(cn.smssdk.gui.R.id.tv_title, name + " " + updateInfo.version);
        }
    }
}
