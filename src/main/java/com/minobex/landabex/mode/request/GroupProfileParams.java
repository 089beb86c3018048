/*
 * Group request that can carry an ApplyInfo block, which is built through bindApplyInfo.
 */
package com.minobex.landabex.mode.request;

public class GroupProfileParams extends BaseParams {
	public String groupId;
	public String userNo;
	public String interVer;
	public ApplyInfo applyInfo;
	public class ApplyInfo{
		public int	province;
		public int	city;
		public String	mobile;
		public String	remark;
		public String	userName;
		public String	email;
	}
	/**
	 * Creates a fresh ApplyInfo on each call, replacing any earlier one, stores it in applyInfo
	 * and returns that same object; the argument order (userName, mobile, email) differs from the
	 * field order.
	 */
	public ApplyInfo bindApplyInfo(int province, int city, String userName, String mobile,
			String email, String remark) {
		applyInfo = new ApplyInfo();
		applyInfo.province = province;
		applyInfo.city = city;
		applyInfo.mobile = mobile;
		applyInfo.remark = remark;
		applyInfo.userName = userName;
		applyInfo.email = email;
		return applyInfo;
	}
}
