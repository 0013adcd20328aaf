/*
 * Bundles the home-screen content lists: three BannerSetVo lists for the home top, home middle and
 * mpu top slots, plus a list of bank strings. The underscores in the field names carry over into
 * the accessor names (getHome_top and so on), so renaming either side changes the property name
 * that a bean-based mapper sees.
 */
package cn.nordalor.chengjiao.vo;

import java.util.List;

public class HomeJsonVo {
	private List<BannerSetVo> home_top;
	private List<BannerSetVo> home_middle;
	private List<BannerSetVo> mpu_top;
	private List<String> banks;
	
	public List<BannerSetVo> getHome_top() {
		return home_top;
	}
	public void setHome_top(List<BannerSetVo> home_top) {
		this.home_top = home_top;
	}
	public List<BannerSetVo> getHome_middle() {
		return home_middle;
	}
	public void setHome_middle(List<BannerSetVo> home_middle) {
		this.home_middle = home_middle;
	}
	public List<BannerSetVo> getMpu_top() {
		return mpu_top;
	}
	public void setMpu_top(List<BannerSetVo> mpu_top) {
		this.mpu_top = mpu_top;
	}
	public List<String> getBanks() {
		return banks;
	}
	public void setBanks(List<String> banks) {
		this.banks = banks;
	}
	public HomeJsonVo(){}
	/**
	 * Stores the given list references as they are, so later changes to those lists show through
	 * the getters; null is accepted for any of them.
	 */
	public HomeJsonVo(List<BannerSetVo> home_top, List<BannerSetVo> home_middle,
			List<BannerSetVo> mpu_top, List<String> banks) {
		super();
		this.home_top = home_top;
		this.home_middle = home_middle;
		this.mpu_top = mpu_top;
		this.banks = banks;
	}
	
	

}
