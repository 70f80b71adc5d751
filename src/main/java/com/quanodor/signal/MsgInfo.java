/*
 * Mutable record of one message: sender and receiver ids, sender name, message id, text content,
 * type, service type, state, a binary flag, and creation and removal times. Values enter through
 * the all-argument constructor and are read or replaced through plain getters and setters, with no
 * checks on any of them.
 */
package com.quanodor.signal;

public class MsgInfo {
	String strSenderId;
	String strRecverId;
	String strSenderName;
	String strMsgId;
	/**
	 * Content is a String even when bMsgBinary is set, while wxsignal.SendMsg takes content as a
	 * byte array and the type as a long.
	 */
	String strContent;
	int iMsgType;
	/**
	 * A raw int rather than an EServiceType, so codes that valueOf(int) would fold into SrvT_Max
	 * are kept as given.
	 */
	int iSrvType;
	int iMsgState;
	boolean bMsgBinary;
	long iTimeCreate;
	long iTimeRemove;
	
    /**
     * Eleven arguments, several of the same type, are taken in field order, so swapping two string
     * or int arguments compiles silently.
     */
    public MsgInfo(String strSenderId, String strRecverId, String strSenderName, String strMsgId, String strContent, int iMsgType, int iSrvType, int iMsgState, boolean bMsgBinary, long iTimeCreate, long iTimeRemove) {
    	this.strSenderId = strSenderId;
    	this.strRecverId = strRecverId;
    	this.strSenderName = strSenderName;
    	this.strMsgId = strMsgId;
    	this.strContent = strContent;
    	this.iMsgType = iMsgType;
    	this.iSrvType = iSrvType;
    	this.iMsgState = iMsgState;
    	this.bMsgBinary = bMsgBinary;
    	this.iTimeCreate = iTimeCreate;
    	this.iTimeRemove = iTimeRemove;
    }

	public String getStrSenderId() {
		return strSenderId;
	}

	public void setStrSenderId(String strSenderId) {
		this.strSenderId = strSenderId;
	}

	public String getStrRecverId() {
		return strRecverId;
	}

	public void setStrRecverId(String strRecverId) {
		this.strRecverId = strRecverId;
	}

	public String getStrSenderName() {
		return strSenderName;
	}

	public void setStrSenderName(String strSenderName) {
		this.strSenderName = strSenderName;
	}

	public String getStrMsgId() {
		return strMsgId;
	}

	public void setStrMsgId(String strMsgId) {
		this.strMsgId = strMsgId;
	}

	public String getStrContent() {
		return strContent;
	}

	public void setStrContent(String strContent) {
		this.strContent = strContent;
	}

	public int getiMsgType() {
		return iMsgType;
	}

	public void setiMsgType(int iMsgType) {
		this.iMsgType = iMsgType;
	}

	public int getiSrvType() {
		return iSrvType;
	}

	public void setiSrvType(int iSrvType) {
		this.iSrvType = iSrvType;
	}

	public int getiMsgState() {
		return iMsgState;
	}

	public void setiMsgState(int iMsgState) {
		this.iMsgState = iMsgState;
	}

	public boolean isbMsgBinary() {
		return bMsgBinary;
	}

	public void setbMsgBinary(boolean bMsgBinary) {
		this.bMsgBinary = bMsgBinary;
	}

	public long getiTimeCreate() {
		return iTimeCreate;
	}

	public void setiTimeCreate(long iTimeCreate) {
		this.iTimeCreate = iTimeCreate;
	}

	public long getiTimeRemove() {
		return iTimeRemove;
	}

	public void setiTimeRemove(long iTimeRemove) {
		this.iTimeRemove = iTimeRemove;
	}

}
