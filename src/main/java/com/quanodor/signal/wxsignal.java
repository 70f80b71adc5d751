/*
 * Java front to a native library: loading the class loads signal_sdk, GetInstance hands out one
 * shared object, and every operation, from setup and login through messaging, group membership and
 * user or stream listings, is a native method returning an int.
 */
package com.quanodor.signal;

public class wxsignal {
   private static wxsignal instance = null;

   static {
      // Runs once on class initialization; if the library cannot be found, the JVM throws
      // UnsatisfiedLinkError and no method here is usable.
      System.loadLibrary("signal_sdk");
   }

   /************************************
    * 创建全局唯一的单例
    */
   public static wxsignal GetInstance() {
      // Creates the object on the first call, when the field is still null, and returns that same
      // object afterward.
      if (null == instance) {
         instance = new wxsignal();
      }
      return instance;
   }
    
   public native int Init(int iServerId, int iWORKERCount);

   public native int UnInit();

   public native int GetConnectStatus();

   /**
    * Takes local and public addresses plus a public port alongside the app and user identity.
    */
   public native int Login(String strAppGuid, int iApptype,  String strAppId, String strUserId,
		   String strUserName, String strUserExtInfo, String strAppToken, String strDeviceId, String strLocalIp, String strPublicIp, 
		   int iPublicPort);

   public native int Logout();

   public native int MsgDelete(String strSrcUserId, String strDstUserId, String strSrcUserName, String strSrcAppGuid,
		   String strDstAppGuid, int iDstApptype,  int iDstAppPlatform, int iMsgState, 
		   int iMsgType, long iTimeStart, long iTimeEnd, long iTimeRemove);
   
   public native int MsgObtain(String strSrcUserId,  String strDstUserId,  String strSrcAppGuid,  String strDstAppGuid,  String strDstAppId,
		     int iDstApptype, int iDstAppPlatform, int iMsgState, long iTimeStart, 
		    long iTimeEnd, int iCount);
   
   public native int SendMsg(String strSrcUserId,  String strDstUserId,  String strMsgId,  byte[] byMsgContent, 
		   long iMsgType, long iTimeCreate, long iTimeRemove, boolean bMsgBinary, boolean bSilence);
   
   public native int GroupJoin(int iGroupType, String strGroupSdkId, String strGroupId);

   public native int GroupLeave(String strGroupSdkId);
   
   public native int SetGUserRole(String strGroupSdkId, String strGroupId, String strAppToken, int iUserRole);
   
   /**
    * Lookups and listings like this return only an int, not the records; the list forms bound
    * results by a count and a start and end time.
    */
   public native int GetLUserInfo(String strUserId);

   public native int GetGUserInfo(String strGroupSdkId, String strGroupId);

   public native int GetLUserSearch(String strAppToken, int iCount, long iTimeStart, long iTimeEnd);
   
   public native int GetGUserSearch(String strGroupSdkId, String strAppToken, int iCount, long iTimeStart, long iTimeEnd);

   public native int GetLUserList(int iCount, long iTimeStart, long iTimeEnd);

   public native int GetGUserList(String strGroupSdkId, int iCount, long iTimeStart, long iTimeEnd);

   public native int GetGStreamList(String strGroupSdkId, int iCount, long iTimeStart, long iTimeEnd);
}
