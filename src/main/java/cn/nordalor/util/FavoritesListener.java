/*
 * Replaces the locally stored favorites with those from a favorites response. On a zero error code
 * it deletes every Favorites row and parses the JSON string into a FavoritesVo. It then writes one
 * row per product entry, tagged "MpuFavorites", and one row per supplier entry, tagged
 * "SupplierFavorites". MineDataTask passes an instance to GetWebUtils.getMyFavorite, which calls
 * loadComplete when the request ends.
 */
package cn.nordalor.util;

import cn.nordalor.chengjiao.bean.Favorites;
import cn.nordalor.chengjiao.vo.FavoritesVo;

import com.alibaba.fastjson.JSON;

import org.xutils.ex.DbException;

class FavoritesListener implements GetWebUtils.isLoadDataListener {
    private final MineDataTask outer;


    FavoritesListener(MineDataTask task) {
        outer = task;
    }

    @Override
    public void loadComplete(int errCode, Object respondCode) {
        if (errCode == 0) {
            try {
                // Clearing first means favorites no longer in the response disappear locally; a
                // failed delete is only printed and the inserts still run.
                Utils.db.delete(Favorites.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            FavoritesVo mFavorites = JSON.parseObject((String) respondCode, FavoritesVo.class);
            if (mFavorites.getMpuInfo().size() > 0) {
                for (FavoritesVo.FavoriteMpu mpu : mFavorites.getMpuInfo()) {
                    try {
                        Favorites favorites = new Favorites("MpuFavorites", mpu.getMpuId(), mpu.getCreatedTime());
                        Utils.db.replace(favorites);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (mFavorites.getSupplierInfo().size() > 0) {
                for (FavoritesVo.FavoriteSupplier supplier : mFavorites.getSupplierInfo()) {
                    try {
                        Favorites favorites = new Favorites("SupplierFavorites", supplier.getSupplierId(), supplier.getCreatedTime());
                        Utils.db.replace(favorites);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
