/*
 * Posts a comment report to the server with the comment id and a type code, and turns the reply
 * into a status number.
 */
package com.bririrex.app.sdk.bz.paiyouq.dao;

import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONObject;

/**
 * 评论相关的服务器接口
 */
public class ResCommentNao extends AbsSrvDao {
    /** 举报评论，返回0成功 */
    public int reportComment(long commentId, int typeCode) {
        try {
            ServerRst<JSONObject> rst = postJson(ServerApiV1.STO_COMMENT_REPORT, new JSONObject().put("commentId", commentId).put("type", typeCode));
            // Gives 0 on success, otherwise the server's code. Any exception, from JSON building
            // or the post, is logged and gives -1.
            return rst.isSuccess() ? 0 : rst.code;
        } catch (Exception e) {
            VLog.e("ResCommentNao", e);
            return -1;
        }
    }
}
