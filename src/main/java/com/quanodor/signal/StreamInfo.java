/*
 * Mutable description of one media stream published by a user in a group: stream id, iStreamPt,
 * tag, codec, a LAN and a WAN address string, one port, a start time and a stream type. The
 * all-argument constructor fills every field, and the getters and setters read or replace them one
 * at a time without validation.
 */
package com.quanodor.signal;

public class StreamInfo {
	String strUserId;
	String strGroupId;
	int iStreamId;
	int iStreamPt;
	String strStreamTag;
	String strStreamCodec;
	String strPublishLan;
	/**
	 * Both address strings share the single iPublishPort value.
	 */
	String strPublishWan;
	/**
	 * Held as an int with no range check, so values outside 0 to 65535 are stored unchanged.
	 */
	int iPublishPort;
	/**
	 * Start time as a long; its unit is not set by this class.
	 */
	long iTimeStart;
	int iStreamType;
	
    /**
     * Parameters follow field declaration order; with four adjacent strings and several ints, a
     * swapped argument still compiles.
     */
    public StreamInfo(String strUserId, String strGroupId, int iStreamId, int iStreamPt, String strStreamTag, String strStreamCodec, String strPublishLan, String strPublishWan, int iPublishPort, long iTimeStart, int iStreamType) {
 	   this.strUserId = strUserId;
 	   this.strGroupId = strGroupId;
 	   this.iStreamId = iStreamId;
 	   this.iStreamPt = iStreamPt;
 	   this.strStreamTag = strStreamTag;
 	   this.strStreamCodec = strStreamCodec;
 	   this.strPublishLan = strPublishLan;
 	   this.strPublishWan = strPublishWan;
 	   this.iPublishPort = iPublishPort;
 	   this.iTimeStart = iTimeStart;
 	   this.iStreamType = iStreamType;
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

	public int getiStreamId() {
		return iStreamId;
	}

	public void setiStreamId(int iStreamId) {
		this.iStreamId = iStreamId;
	}

	public int getiStreamPt() {
		return iStreamPt;
	}

	public void setiStreamPt(int iStreamPt) {
		this.iStreamPt = iStreamPt;
	}

	public String getStrStreamTag() {
		return strStreamTag;
	}

	public void setStrStreamTag(String strStreamTag) {
		this.strStreamTag = strStreamTag;
	}

	public String getStrStreamCodec() {
		return strStreamCodec;
	}

	public void setStrStreamCodec(String strStreamCodec) {
		this.strStreamCodec = strStreamCodec;
	}

	public String getStrPublishLan() {
		return strPublishLan;
	}

	public void setStrPublishLan(String strPublishLan) {
		this.strPublishLan = strPublishLan;
	}

	public String getStrPublishWan() {
		return strPublishWan;
	}

	public void setStrPublishWan(String strPublishWan) {
		this.strPublishWan = strPublishWan;
	}

	public int getiPublishPort() {
		return iPublishPort;
	}

	public void setiPublishPort(int iPublishPort) {
		this.iPublishPort = iPublishPort;
	}

	public long getiTimeStart() {
		return iTimeStart;
	}

	public void setiTimeStart(long iTimeStart) {
		this.iTimeStart = iTimeStart;
	}

	public int getiStreamType() {
		return iStreamType;
	}

	public void setiStreamType(int iStreamType) {
		this.iStreamType = iStreamType;
	}
}
