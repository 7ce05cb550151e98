/*
 * Holds one logged-in user's details as public, mutable fields, along with role and
 * gesture-password helpers. Each role check compares roleName, ignoring case, against one of the
 * role constants. Gesture state has two parts: a switch value (1 on, 2 off) and a flag for whether
 * a gesture was recorded.
 */
package cn.torrelin.partner.model;

/**
 * 类名：UserInfo <br> 功能：登陆／用户信息 data
 * 
 */
public class UserInfo {

	public final static String Role_Partner = "Role_Partner";
	public final static String Role_Company = "Role_Company";
	public final static String Role_Province = "Role_Province";
	public final static String Role_AreaManager = "Role_AreaManager ";
	public final static String Role_StoreLeader = "Role_StoreLeader";
	public final static String Role_Salesclerk = "Role_Salesclerk";

	public Long id;
	public String tel;
	public String userName;
	public String company;
	public String terminalName;
	public String terminalCode;
	public int unreadNoticeCount;
	/**
	 * Only the value 1 counts as an opened bank; 0 or any other value makes isOpenBank false.
	 */
	public int openBank;
	public String roleName;
	public String jobNumber;
	public String mobile;
	public String authToken;
	public String accessToken;
	// 手势密码开关,1是开2是关
	public int gestureSwitch;

	// 设置开关关闭
	public void setSwitcherClose() {
		this.gestureSwitch = 2;
	}

	// 设置开关开启
	public void setSwitcherOpen() {
		this.gestureSwitch = 1;
	}

	public void setGestureExistOpen() {
		this.gestureExist = true;
	}

	public void setGestureExistClose() {
		this.gestureExist = false;
	}

	public boolean isOpenBank() {
		return 1 == this.openBank ? true : false;
	}

	public boolean isPartner() {
		// equalsIgnoreCase returns false for a null argument, so a user with no roleName matches
		// none of these role checks.
		return Role_Partner.equalsIgnoreCase(this.roleName);
	}

	public boolean isCompany() {
		return Role_Company.equalsIgnoreCase(this.roleName);
	}

	/**
	 * Only the salesclerk role counts as normal.
	 */
	public boolean isNormal() {
		return Role_Salesclerk.equalsIgnoreCase(this.roleName);
	}
	public boolean isCompanyOrProvince() {
		return Role_Company.equalsIgnoreCase(this.roleName) || Role_Province.equalsIgnoreCase(this.roleName) ;
	}

	// 手势密码开关开启时返回true
	public boolean getSwitcher() {
		return this.gestureSwitch == 1 ? true : false;
	}

	// 是否录入过手势密码
	public boolean gestureExist;

	// 判断是否录入过手势密码
	public boolean isGesture() {
		// 如果存在,返回true,否则返回false
		return this.gestureExist;
	}

	/**
	 * Both parts must hold: for example, switch 1 with no recorded gesture gives false, and so
	 * does switch 2 with a recorded gesture.
	 */
	public boolean isGoGesture() {
		return this.gestureSwitch == 1 && this.gestureExist ;
	}
}
