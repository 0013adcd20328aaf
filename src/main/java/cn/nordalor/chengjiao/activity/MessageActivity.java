/*
 * Lists the signed-in user's stored messages from the local database, newest first, and lets a
 * long press delete one message or clear them all. init clears the hasMessage preference and loads
 * the list through loadAllMessage. It then shows either the list or an empty notice and registers
 * the list for the context menu. Deletions update the in-memory list and the adapter first, then
 * the database.
 */
package cn.nordalor.chengjiao.activity;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.nordalor.base.BaseActivty;
import cn.nordalor.chengjiao.CjApplication;
import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.adapter.MessageSetAdapter;
import cn.nordalor.chengjiao.bean.Message;
import cn.nordalor.chengjiao.vo.TokenVo;
import cn.nordalor.util.Utils;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 *         接消息页面
 */
public class MessageActivity extends BaseActivty {

    private DbManager db;

    private ListView messageBody;
    private TextView isEmptyTv;
    private MessageSetAdapter mMessageSetAdapter;

    private List<Message> messageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_message);
        initTopBarForLeft("信息");

        init();
    }

    private void init() {
        db = x.getDb(CjApplication.daoConfig);

        // Opening this screen removes the hasMessage flag from the shared preferences.
        sp.edit().remove("hasMessage").commit();

        messageBody = (ListView) super
                .findViewById(R.id.lv_messageactivity_body);
        isEmptyTv = (TextView) super
                .findViewById(R.id.tv_messageactivity_isEmpty);

        try {
            // If the query throws, messageList stays null and the empty notice is shown below.
            messageList = loadAllMessage();
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (messageList != null && messageList.size() > 0) {
            mMessageSetAdapter = new MessageSetAdapter(MessageActivity.this,
                    messageList);

            messageBody.setAdapter(mMessageSetAdapter);
        } else {
            isEmptyTv.setVisibility(View.VISIBLE);
            messageBody.setVisibility(View.GONE);
        }

        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(messageBody);
    }

    private List<Message> loadAllMessage() throws DbException {
        TokenVo token = Utils.getTokenVo(getApplicationContext());
        // Selects rows whose userId equals the current token's user id, ordered by created_time
        // with the descending flag set, so the newest come first.
        return db
                .selector(Message.class)
                .where("userId", "=", token.getUserId())
                .orderBy("created_time", true).findAll();
    }

    // 长按菜单响应函数
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        // Item ids 1 to 3 are what onContextItemSelected switches on; id 3 has no case, so it only
        // closes the menu.
        menu.add(0, 1, 0, "删除");
        menu.add(0, 2, 0, "清空");
        menu.add(0, 3, 0, "取消");

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // 获取当前被选择的菜单项的信息。这里只用到position字段，即在列表中的位置
        AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        switch (item.getItemId()) {
            case 1: // 删除一条记录
                // 先取出要删除的记录 id，再从列表中移除
                int messageId = mMessageSetAdapter.getMessage(itemInfo.position).getId();
                messageList.remove(itemInfo.position);
                mMessageSetAdapter.notifyDataSetChanged();

                try {
                    // The stored row is looked up again by that id before it is deleted.
                    Message mMessage = db.selector(Message.class).where("id", "=",
                            messageId).findFirst();
                    db.delete(mMessage);
                } catch (DbException e) {
                    e.printStackTrace();
                }

                break;

            case 2: // 清空表
                messageList.clear();
                mMessageSetAdapter.notifyDataSetChanged();

                try {
                    // This selector has no userId filter, so rows of every user are deleted,
                    // unlike the per-user query in loadAllMessage.
                    db.delete(db.selector(Message.class).findAll());
                } catch (DbException e) {
                    e.printStackTrace();
                }
                break;
        }

        return super.onContextItemSelected(item);
    }
}
