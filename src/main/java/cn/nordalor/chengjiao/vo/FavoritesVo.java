/*
 * Groups a user's favourites into two lists: style entries keyed by mpuId and supplier entries
 * keyed by supplierId, each with its creation time as a string. The entry classes are non-static
 * inner classes, so each entry must be created through an enclosing instance, for example
 * outer.new FavoriteMpu().
 */
package cn.nordalor.chengjiao.vo;

import java.util.List;

public class FavoritesVo {
	private List<FavoriteMpu> mpuInfo;
	private List<FavoriteSupplier> supplierInfo;

	/**
	 * Non-static, so every FavoriteMpu keeps a reference to the FavoritesVo that created it and
	 * cannot be built without one.
	 */
	public class FavoriteMpu {
		private String createdTime;
		private String mpuId;

		public String getMpuId() {
			return mpuId;
		}

		public void setMpuId(String mpuId) {
			this.mpuId = mpuId;
		}

		public String getCreatedTime() {
			return createdTime;
		}

		public void setCreatedTime(String createdTime) {
			this.createdTime = createdTime;
		}
	}

	/**
	 * Also non-static, so like FavoriteMpu it can only be created through a FavoritesVo instance.
	 */
	public class FavoriteSupplier {
		private String createdTime;
		private String supplierId;

		public String getSupplierId() {
			return supplierId;
		}

		public void setSupplierId(String supplierId) {
			this.supplierId = supplierId;
		}

		public String getCreatedTime() {
			return createdTime;
		}

		public void setCreatedTime(String createdTime) {
			this.createdTime = createdTime;
		}
	}

	public List<FavoriteMpu> getMpuInfo() {
		return mpuInfo;
	}

	public void setMpuInfo(List<FavoriteMpu> mpuInfo) {
		this.mpuInfo = mpuInfo;
	}

	public List<FavoriteSupplier> getSupplierInfo() {
		return supplierInfo;
	}

	public void setSupplierInfo(List<FavoriteSupplier> supplierInfo) {
		this.supplierInfo = supplierInfo;
	}
}
