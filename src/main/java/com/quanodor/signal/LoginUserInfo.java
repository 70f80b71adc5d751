/*
 * Mutable holder for a logged-in user's ids, name, extra info, device id and type, and login time.
 * It has only the all-argument constructor and no clone, unlike GUserInfo, so callers supply every
 * field at creation and then adjust through setters.
 */
package com.quanodor.signal;

public class LoginUserInfo {
	/**
	 * Package-private fields let code in this package bypass the accessors.
	 */
	String strUserId;
	String strLoginId;
	String strUserName;
	String strUExtInfo;
	String strDeviceId;
	int iDeviceType;
	long iTimeLogin;

    /**
     * Arguments are stored as given with no null or range checks; the device id comes before the
     * device type here, whereas GUserInfo takes the type first.
     */
    public LoginUserInfo(String strUserId, String strLoginId, String strUserName, String strUExtInfo, String strDeviceId, int iDeviceType, long iTimeLogin) {
    	this.strUserId = strUserId;
    	this.strLoginId = strLoginId;
    	this.strUserName = strUserName;
    	this.strUExtInfo = strUExtInfo;
    	this.strDeviceId = strDeviceId;
    	this.iDeviceType = iDeviceType;
    	this.iTimeLogin = iTimeLogin;
    }

	public String getStrUserId() {
		return strUserId;
	}

	public void setStrUserId(String strUserId) {
		this.strUserId = strUserId;
	}

	public String getStrLoginId() {
		return strLoginId;
	}

	public void setStrLoginId(String strLoginId) {
		this.strLoginId = strLoginId;
	}

	public String getStrUserName() {
		return strUserName;
	}

	public void setStrUserName(String strUserName) {
		this.strUserName = strUserName;
	}

	public String getStrUExtInfo() {
		return strUExtInfo;
	}

	public void setStrUExtInfo(String strUExtInfo) {
		this.strUExtInfo = strUExtInfo;
	}

	public String getStrDeviceId() {
		return strDeviceId;
	}

	public void setStrDeviceId(String strDeviceId) {
		this.strDeviceId = strDeviceId;
	}

	public int getiDeviceType() {
		return iDeviceType;
	}

	public void setiDeviceType(int iDeviceType) {
		this.iDeviceType = iDeviceType;
	}

	public long getiTimeLogin() {
		return iTimeLogin;
	}

	public void setiTimeLogin(long iTimeLogin) {
		this.iTimeLogin = iTimeLogin;
	}
}
