/*
 * Mutable holder for one user's membership in a group: user, group and login ids, name, two
 * extra-info strings, device type and id, and a join time. Either constructor fills it, the
 * no-argument one leaving strings null and numbers zero. clone() gives a shallow copy.
 */
package com.quanodor.signal;

public class GUserInfo implements Cloneable {
	/**
	 * Fields are package-private, so other classes in this package can read and write them without
	 * the accessors.
	 */
	String strUserId;
	String strGroupId;
	String strLoginId;
	String strUserName;
	String strUExtInfo;
	String strGUExtInfo;
	int iDeviceType;
	long iTimeGJoin;
	String strDeviceId;
	
    public GUserInfo(String strUserId, String strGroupId, String strLoginId, String strUserName, String strUExtInfo, String strGUExtInfo, int iDeviceType, long iTimeGJoin, String strDeviceId) {
    	this.strUserId = strUserId;
    	this.strGroupId = strGroupId;
    	this.strLoginId = strLoginId;
    	this.strUserName = strUserName;
    	this.strUExtInfo = strUExtInfo;
    	this.strGUExtInfo = strGUExtInfo;
    	this.iDeviceType = iDeviceType;
    	this.iTimeGJoin = iTimeGJoin;
    	this.strDeviceId = strDeviceId;
    }
    
    public GUserInfo() {
    }

	public String getStrUserId() {
		return strUserId;
	}

	public void setStrUserId(String strUserId) {
		this.strUserId = strUserId;
	}

	public String getStrGroupId() {
		return strGroupId;
	}

	public void setStrGroupId(String strGroupId) {
		this.strGroupId = strGroupId;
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

	public String getStrGUExtInfo() {
		return strGUExtInfo;
	}

	public void setStrGUExtInfo(String strGUExtInfo) {
		this.strGUExtInfo = strGUExtInfo;
	}

	public int getiDeviceType() {
		return iDeviceType;
	}

	public void setiDeviceType(int iDeviceType) {
		this.iDeviceType = iDeviceType;
	}

	public long getiTimeGJoin() {
		return iTimeGJoin;
	}

	public void setiTimeGJoin(long iTimeGJoin) {
		this.iTimeGJoin = iTimeGJoin;
	}

	public String getStrDeviceId() {
		return strDeviceId;
	}

	public void setStrDeviceId(String strDeviceId) {
		this.strDeviceId = strDeviceId;
	}

	/**
	 * Object.clone copies every field into a new instance, sharing the immutable strings, so a
	 * setter on one copy leaves the other unchanged. Since the class implements Cloneable, the
	 * catch is not expected to run; if it did, null would be returned.
	 */
	@Override
	public Object clone() {
		try{
		return super.clone();}
		catch( CloneNotSupportedException e)
        {
                e.printStackTrace();
        }
          return null;
	}
}
