/*
 * Stores the signed-in user's profile from a user-info response. On a zero error code it parses
 * the JSON string into a UserInfoVo and copies it field by field into a new Myinfo, turning empty
 * strings into null. It then replaces the cached Myinfo row and all BuyerTag rows in the database.
 * The callback from MineDataTask is invoked only after these writes succeed, so a handler can read
 * the fresh profile from the database.
 */
package cn.nordalor.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.nordalor.chengjiao.bean.BuyerTag;
import cn.nordalor.chengjiao.bean.Myinfo;
import cn.nordalor.chengjiao.vo.UserInfoVo;

import com.alibaba.fastjson.JSON;

import org.apache.commons.lang.StringUtils;
import org.xutils.ex.DbException;

class UserInfoListener implements GetWebUtils.isLoadDataListener {
    private final MineDataTask outer;
    private final Handler.Callback callback;


    UserInfoListener(MineDataTask task, Handler.Callback callback) {
        outer = task;
        this.callback = callback;
    }

    @Override
    public void loadComplete(int errCode, Object respondCode) {
        if (errCode == 0) {
            UserInfoVo userInfo = JSON.parseObject((String) respondCode, UserInfoVo.class);
            Myinfo myinfo = new Myinfo();
            myinfo.setId(userInfo.getUserId());
            // TextUtils.isEmpty is true for both null and "", so each such field is stored as null
            // when the server sent either; a name of "" is saved as null.
            myinfo.setName(TextUtils.isEmpty(userInfo.getName())
                    ? null : userInfo.getName());
            myinfo.setLogin_name(TextUtils.isEmpty(userInfo.getLoginName())
                    ? null : userInfo.getLoginName());
            myinfo.setHeaderImg(TextUtils.isEmpty(userInfo.getHeaderImg())
                    ? null : userInfo.getHeaderImg());
            // Both branches yield the id itself, so 0 stays 0 and 17 stays 17; the business age
            // below is copied the same way.
            myinfo.setRegion_id(userInfo.getRegionId() == 0
                    ? 0 : userInfo.getRegionId());
            myinfo.setAddress(TextUtils.isEmpty(userInfo.getAddress())
                    ? null : userInfo.getAddress());
            myinfo.setSummary(TextUtils.isEmpty(userInfo.getSummary())
                    ? null : userInfo.getSummary());
            myinfo.setSummary_img(TextUtils.isEmpty(userInfo.getSummaryImg())
                    ? null : userInfo.getSummaryImg());
            myinfo.setSiteUrl(TextUtils.isEmpty(userInfo.getSiteUrl())
                    ? null : userInfo.getSiteUrl());
            myinfo.setCard_img(TextUtils.isEmpty(userInfo.getCardImg())
                    ? null : userInfo.getCardImg());
            myinfo.setType(TextUtils.isEmpty(userInfo.getType())
                    ? null : userInfo.getType());
            myinfo.setBusinessAge(userInfo.getBusinessAge() != 0
                    ? userInfo.getBusinessAge() : 0);
            myinfo.setEmployees(TextUtils.isEmpty(userInfo.getEmployeNum())
                    ? null : userInfo.getEmployeNum());
            myinfo.setNotes(TextUtils.isEmpty(userInfo.getNotes())
                    ? null : userInfo.getNotes());
            myinfo.setSupplier_status(TextUtils.isEmpty(userInfo.getSupplierStatus())
                    ? null : userInfo.getSupplierStatus());
            myinfo.setBuyer_status(TextUtils.isEmpty(userInfo.getBuyerStatus())
                    ? null : userInfo.getBuyerStatus());
            myinfo.setSupplier_id(userInfo.getSupplierId() == null
                    ? null : userInfo.getSupplierId());
            myinfo.setBuyer_id(userInfo.getBuyerId() == null
                    ? null : userInfo.getBuyerId());
            myinfo.setSupplier_linkman(TextUtils.isEmpty(userInfo.getSupplierLinkman())
                    ? null : userInfo.getSupplierLinkman());
            myinfo.setBuyer_linkman(TextUtils.isEmpty(userInfo.getBuyerLinkman())
                    ? null : userInfo.getBuyerLinkman());
            myinfo.setSupplier_title(TextUtils.isEmpty(userInfo.getSupplierTitle())
                    ? null : userInfo.getSupplierTitle());
            myinfo.setBuyer_title(TextUtils.isEmpty(userInfo.getBuyerTitle())
                    ? null : userInfo.getBuyerTitle());
            myinfo.setSupplier_phone(TextUtils.isEmpty(userInfo.getSupplierMobile())
                    ? null : userInfo.getSupplierMobile());
            myinfo.setBuyer_phone(TextUtils.isEmpty(userInfo.getBuyerMobile())
                    ? null : userInfo.getBuyerMobile());
            myinfo.setSupplier_phone_validate(userInfo.isSupplierMobileValidate());
            myinfo.setBuyer_phone_validate(userInfo.isBuyerMobileValidate());
            // A claim list [a, b, c] is stored as "a|b|c"; a null list stores null, while an empty
            // list stores an empty string.
            myinfo.setClaim(userInfo.getClaim() != null
                    ? StringUtils.join(userInfo.getClaim().toArray(), "|") : null);

            try {
                // Deleting all Myinfo rows before saving keeps a single profile row, and the
                // BuyerTag table is emptied so only the tags in this response remain.
                Utils.db.delete(Myinfo.class);
                Utils.db.save(myinfo);
                Utils.db.delete(BuyerTag.class);

                if (userInfo.getManagetypes() != null) {
                    for (int i = 0; i < userInfo.getManagetypes().size(); i++) {
                        // Each managed type becomes a tag paired with the buyer id; String.valueOf
                        // turns a null buyer id into the text "null".
                        BuyerTag buyertag = new BuyerTag(String.valueOf(userInfo.getBuyerId()),
                                String.valueOf(userInfo.getManagetypes().get(i)));
                        Utils.db.saveOrUpdate(buyertag);
                    }
                }

                // Reached only when every database step above succeeded; a DbException or a
                // non-zero errCode skips the callback, so the caller hears nothing.
                if (callback != null) {
                    callback.handleMessage(new Message());
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }
}
