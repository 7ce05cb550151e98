/*
 * Holds the signed-in user's profile, tokens and flags, with helpers that read them. Role checks
 * compare roleName with the constants ignoring case. Gesture login depends on two separate flags,
 * the switch and whether a gesture has been set, and both must be on for isGoGesture.
 */
package cn.torrelin.partner.dao;

public class UserInfo {
    public static final String Role_Partner = "Role_Partner";
    public static final String Role_Company = "Role_Company";
    public static final String Role_Salesclerk = "Role_Salesclerk";
    public static final String Role_Province = "Role_Province";
    public static final String Role_AreaManager = "Role_AreaManager ";
    public static final String Role_StoreLeader = "Role_StoreLeader";

    /**
     * isOpenBank treats only the value 1 as open.
     */
    public int openBank;
    /*
     * 手势开关，1为开启，2为关闭
     *
     * 只有开关开启 && gestureExist=true时才进入手势登录
     *
     */
    public int gestureSwitch;

    /*
     * 单独记录手势存在或不存在
     *
     */
    public boolean gestureExist;

    /**
     * Sets 2 rather than 0; both count as off, since only 1 is read as on.
     */
    public void setSwitcherClose() {
        gestureSwitch = 2;
    }

    public void setSwitcherOpen() {
        gestureSwitch = 1;
    }

    public void setGestureExistOpen() {
        gestureExist = true;
    }

    public void setGestureExistClose() {
        gestureExist = false;
    }

    public boolean isOpenBank() {
        return 1 == openBank;
    }

    public String roleName;

    public boolean isPartner() {
        return Role_Partner.equalsIgnoreCase(roleName);
    }

    public boolean isCompany() {
        return Role_Company.equalsIgnoreCase(roleName);
    }

    /**
     * Matches the salesclerk role only.
     */
    public boolean isNormal() {
        return Role_Salesclerk.equalsIgnoreCase(roleName);
    }

    /**
     * True for either of the two roles; isCompany covers the first one alone.
     */
    public boolean isCompanyOrProvince() {
        return Role_Company.equalsIgnoreCase(roleName) || Role_Province.equalsIgnoreCase(roleName);
    }

    //手势开关是否开启
    public boolean getSwitcher() {
        return gestureSwitch == 1;
    }

    // 是否已经设置手势
    public boolean isGesture() {
        return gestureExist;
    }

    /**
     * 是否开启了gesture开关&&已经设置了手势
     */
    public boolean isGoGesture() {
        // A default gestureSwitch of 0 counts as off, so a freshly built instance never enters
        // gesture login.
        return (gestureSwitch == 1) && gestureExist;
    }

    public Long id;
    public String userName;
    public String mobile;
    public String tel;
    public String terminalCode;
    public String terminalName;
    public String accessToken;
    public String authToken;

    public String company;

    public int unreadNoticeCount;
    public String jobNumber;

}
