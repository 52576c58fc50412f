/*
 * Reads the user from the intent, sets the title from getTitleRes and lists names in a ListView,
 * loading them through query in a VTask. These two hooks are what a subclass changes: the fans
 * screen returns its own title and query. users holds the Attention rows and the adapter holds
 * their display names in the same order, so a clicked row's index finds its Attention.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.bz.usermgr.model.account.Attention;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.model.db.AttentionNao;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.router.account.AccountIntents;
import com.bririrex.app.ui.util.UiConst;
import com.bririrex.app.ui.util.VToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The users a user (extra_user) follows; a tap opens that user's page.
 */
public class UserFollowActivity extends AbsActionbarActivity {
    /**
     * Only page 1 of this size is requested, so the list shows at most what that one page returns.
     */
    protected static final int PAGE_SIZE = 100;
    protected final AttentionNao attentionNao = new AttentionNao();
    private final List<Attention> users = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a user there is no id to query, so the screen closes.
        final User user = getIntent().getParcelableExtra(UiConst.EXTRA_USER);
        if (user == null) {
            finish();
            return;
        }
        getSupportActionBar().setTitle(getTitleRes());
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Attention attention = users.get(position);
            // The opened page gets a User that carries only the id and nickname from the clicked
            // row.
            User other = new User();
            other.id = attention.userId;
            other.nickName = attention.nickName;
            AccountIntents.toPersonalHomePage(this, other);
        });
        setContentView(listView);
        new VTask<Object, SvrRstWrapper<List<Attention>>>() {
            @Override
            protected SvrRstWrapper<List<Attention>> doBackground(Object param) {
                return query(user.id);
            }

            @Override
            protected void doPost(SvrRstWrapper<List<Attention>> result) {
                // Results arriving after the screen is destroyed are dropped.
                if (isDestroy()) {
                    return;
                }
                // A null result, a nonzero faultNo or a missing list is shown as a connection
                // failure and leaves the list empty.
                if (result == null || result.faultNo != 0 || result.obj == null) {
                    VToast.makeShort(R.string.comm_msg_net_connected_fail);
                    return;
                }
                users.addAll(result.obj);
                for (Attention attention : result.obj) {
                    // Each row's label comes from getAnonymousName, given both the nickname and
                    // the user id.
                    adapter.add(StringUtils.getAnonymousName(attention.nickName, attention.userId));
                }
            }
        };
    }

    protected int getTitleRes() {
        return R.string.onroad_follows_already;
    }

    protected SvrRstWrapper<List<Attention>> query(long userId) {
        return attentionNao.queryAttentonFollow(userId, 1, PAGE_SIZE);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
