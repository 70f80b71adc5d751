/*
 * Maps numeric service codes to named constants and back: each constant carries its code, value()
 * reads it, and valueOf(int) looks a code up. Codes sit in blocks: chat from 200 to 399, stream
 * from 400 to 599, page from 600 to 799, paint from 800 to 999 and RPC from 1000 to 1199.
 */
package com.quanodor.signal;

public enum EServiceType {
	SrvT_Cancel(1),

	// user
	SrvT_UserInfo_Update(2),
	SrvT_GUserInfo_Update(3),
	SrvT_GUserCount_Notify(4),

	// otheruser
	SrvT_UserInfo_Update_OTHER(22),
	SrvT_GUserInfo_Update_OTHER(23),

	// chat message
	SrvT_Chat(200),
	SrvT_Chat_Char(201),
	SrvT_Chat_File(202),
	SrvT_Chat_Image(203),
	SrvT_Chat_Emoji(204),
	SrvT_Chat_Sound(205),
	SrvT_Chat_Media(206),
	SrvT_Chat_AVRT(207),
	SrvT_Chat_End(399),

	// stream message
	SrvT_Stream(400),
	SrvT_Stream_Start(401),
	SrvT_Stream_Stop(402),
	SrvT_Stream_End(599),

	// web page message
	SrvT_Page(600),
	SrvT_Page_End(799),

	// paint message
	SrvT_Paint(800),
	SrvT_Paint_End(999),

	SrvT_RPC(1000),
	SrvT_RPC_End(1199),

	SrvT_Max(1200);

	/**
	 * The initializer 1 is always replaced by the constructor, which every constant calls.
	 */
	private int value = 1;

	private EServiceType(int value) {
		this.value = value;
	}

	/**
	 * Overloads the built-in valueOf(String) with a lookup by exact code.
	 */
	public static EServiceType valueOf(int value) {
		switch (value) {
		case 1:
			return SrvT_Cancel;

		case 2:
			return SrvT_UserInfo_Update;
		case 3:
			return SrvT_GUserInfo_Update;
		case 4:
			return SrvT_GUserCount_Notify;

		case 22:
			return SrvT_UserInfo_Update_OTHER;
		case 23:
			return SrvT_GUserInfo_Update_OTHER;

		case 200:
			return SrvT_Chat;
		case 201:
			return SrvT_Chat_Char;
		case 202:
			return SrvT_Chat_File;
		case 203:
			return SrvT_Chat_Image;
		case 204:
			return SrvT_Chat_Emoji;
		case 205:
			return SrvT_Chat_Sound;
		case 206:
			return SrvT_Chat_Media;
		case 207:
			return SrvT_Chat_AVRT;
		case 399:
			return SrvT_Chat_End;

		case 400:
			return SrvT_Stream;
		case 401:
			return SrvT_Stream_Start;
		case 402:
			return SrvT_Stream_Stop;
		case 599:
			return SrvT_Stream_End;

		case 600:
			return SrvT_Page;
		case 799:
			return SrvT_Page_End;

		case 800:
			return SrvT_Paint;
		case 999:
			return SrvT_Paint_End;

		case 1000:
			return SrvT_RPC;
		case 1199:
			return SrvT_RPC_End;

		// Unlisted codes such as 5, or 250 inside the chat block, yield SrvT_Max, never null or an
		// exception.
		default:
			return SrvT_Max;
		}
	}

	public int value() {
		return this.value;
	}

	/**
	 * 200 equals the width of each block from chat onward.
	 */
	static class Config {
		final static int SrvT_Region = 200;
	}
}
