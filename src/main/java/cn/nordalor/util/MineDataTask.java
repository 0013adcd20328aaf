/*
 * Runnable that Utils.initMineData runs on its executor. It builds headers from the token, then
 * separately checks the network before each of two requests: the user profile, handled by
 * UserInfoListener with the caller's callback, and the favorites, handled by FavoritesListener.
 */
package cn.nordalor.util;

import android.content.Context;
import android.os.Handler;

import cn.nordalor.chengjiao.vo.HeadersVo;
import cn.nordalor.chengjiao.vo.TokenVo;

import org.xutils.x;

class MineDataTask implements Runnable {
    private final Handler.Callback callback;
    private final TokenVo token;
    private final Context con;

    MineDataTask(TokenVo vo, Context context, Handler.Callback callback) {
        token = vo;
        con = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        HeadersVo headers = new HeadersVo(token.getToken(), token.getUserId());
        if (Utils.hasNetwork(x.app())) {
            GetWebUtils.getUserInfo(headers,
                    new UserInfoListener(MineDataTask.this, callback));
        }
        if (Utils.hasNetwork(con.getApplicationContext())) {
            GetWebUtils.getMyFavorite(headers, new FavoritesListener(MineDataTask.this));
        }
    }
}
