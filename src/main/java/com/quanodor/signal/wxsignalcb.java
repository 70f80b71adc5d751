/*
 * Receives login, group membership, query, message and connection results as static entry points
 * and routes each one to whatever callback or listener is registered on WxSDKManager. Every
 * handler logs first and most then branch on code, where 0 means success. The login and group join
 * callbacks are cleared after one result, while the other callbacks and the listeners stay
 * registered. Membership and user list results also update shared user manager state: login id,
 * user list, member count and last user time. Login, reconnect and disconnect results are
 * delivered on new threads, and the rest run on the caller's thread.
 */
package com.quanodor.signal;

import java.util.ArrayList;

import org.signal.sdk.WxSDK;
import org.signal.sdk.WxSDKManager;
import org.signal.sdk.requestcallback.LoginCallback;
import org.signal.sdk.utils.OnMessageCallUtils;
import org.signal.sdk.utils.WxSdkLogUtils;

/**
 * All members are static, so handlers keep no state of their own; what they share lives in
 * WxSDKManager and its user manager.
 */
public class wxsignalcb {
    /**
     * reLoginCount separates the two flows: 0 is an ordinary login, answered through the one-shot
     * LoginCallback, and any other value is a reconnect attempt, reported to the connect listener.
     * A code of 0 stores loginId in the user manager before either branch, so it is set even when
     * no callback or listener is registered.
     */
    public static void OnLogin(final int code, final String userId, final String loginId, long time, final int reLoginCount){
        WxSdkLogUtils.getInstance().e("OnLogin：code="+code+" userId="+userId+" loginId="+loginId+" iReLoginCount="+reLoginCount);

        if(code == 0) {
            WxSDKManager.getUserManager().mLoginId = loginId;
        }

        // On the reconnect path a success is reported at once, but a failure is reported only when
        // reLoginCount equals WxSDK.reLoginMaxCount. For example, with a maximum of 3, failed
        // attempts 1 and 2 give no callback and only attempt 3 gives reConnectError.
        if(reLoginCount != 0) { //快速重连登录
            if(WxSDKManager.getConnectListener() != null) {
                if(code == 0) {
                    WxSDKManager.getUserManager().mLoginId = loginId;
                    // The listener call runs on a fresh thread, so this handler returns without
                    // waiting for it. The listener is looked up again inside run, so the one
                    // called is whichever is registered when the thread runs.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            WxSDKManager.getConnectListener().reConnectSuccess();
                        }
                    }).start();
                }else {
                    if(reLoginCount == WxSDK.reLoginMaxCount) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                WxSDKManager.getConnectListener().reConnectError();
                            }
                        }).start();
                    }
                }
            }
        }else { //普通登录
            if(WxSDKManager.getLoginCallback() != null) {
                // The login callback is one-shot: it is taken and cleared here, before the worker
                // thread runs, so this result goes to the callback of the login it answers. A
                // later login must register a callback again.
                final LoginCallback loginCallback = WxSDKManager.getLoginCallback();
                WxSDKManager.setLoginCallback(null);
                if(code == 0) {
                    WxSDKManager.getUserManager().mLoginId = loginId;
                    // Both outcomes are delivered on a new thread through the callback captured
                    // above, not through a fresh lookup. A callback registered for a later login
                    // in the meantime is therefore not the one called.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loginCallback.OnLoginSuccess(userId,loginId,time);
                        }
                    }).start();
                }else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loginCallback.OnLoginError();
                        }
                    }).start();
                }

            }
        }
    }


    public static void OnLoginNty(int deviceType, String userId, String loginId, String extInfo, String guExtInfo,
                                  String strDeviceId, long timeLogin, long time){
        WxSdkLogUtils.getInstance().e("OnLoginNty:deviceType="+deviceType+" userId="+userId+" loginId="+loginId+" strDeviceId="+strDeviceId);
        // Notifications about logins elsewhere go to the connect listener synchronously;
        // strDeviceId is only logged and is not passed on.
        if(WxSDKManager.getConnectListener() != null) {
            WxSDKManager.getConnectListener().OnLoginNty(deviceType,userId,loginId,extInfo,guExtInfo,timeLogin,time);
        }
    }

    public static void OnLogout(int code, String userId, String loginId, long time){
        WxSdkLogUtils.getInstance().e("OnLogout:code="+code+" userId="+userId+" time="+time);
        // Unlike the login callback, the logout callback is not cleared here, so it stays
        // registered and receives every later logout result.
        if(WxSDKManager.getLogoutCallback() != null) {
            if(code == 0) {
                WxSDKManager.getLogoutCallback().OnLogoutSuccess(userId,loginId,time);
            }else {
                WxSDKManager.getLogoutCallback().OnLogoutError();
            }

        }
    }

    public static void OnLogoutNty(int deviceType, String userId, String loginId, String strDeviceId, long timeLogout, long time){
        WxSdkLogUtils.getInstance().e("OnLogoutNty："+"deviceType="+deviceType+" userId="+userId+" loginId="+loginId+" strDeviceId="+strDeviceId);
        // Runs synchronously like the login notification; strDeviceId is logged but not forwarded.
        if(WxSDKManager.getConnectListener() != null) {
            WxSDKManager.getConnectListener().OnLogoutNty(deviceType,userId,loginId,timeLogout,time);
        }
    }

    public static void OnGroupJoin(int code, String operId, String userId, String groupId, long time){
        WxSdkLogUtils.getInstance().e("OnGroupJoin:code="+code+" strOperId="+operId+" strUserId="+userId+" strGroupId="+groupId+" time="+time);
        // The callback is cleared after either outcome, so it answers one join; a later join
        // result with no new callback registered is only logged.
        if(WxSDKManager.getGroupJoinCallback() != null) {
            if(code == 0) {
                WxSDKManager.getGroupJoinCallback().GroupJoinSuccess(operId,userId,groupId,time);
                WxSDKManager.setGroupJoinCallback(null);
            }else {
                WxSDKManager.getGroupJoinCallback().GroupJoinError();
                WxSDKManager.setGroupJoinCallback(null);
            }
        }
    }

    public static void OnGroupJoinNty(final int deviceType, final int gMemberCount, final String operId, final String userId,
                                      final String loginId, final String groupId, final String userName, final String uExtInfo,
                                      final String guExtInfo, final String strDeviceId, final long timeGJoin, final long time){
        WxSdkLogUtils.getInstance().e("OnGroupJoinNty:deviceType"+deviceType+" gMemberCount="+gMemberCount+" operId="+operId+" userId="+userId+" loginId="+loginId+
                " groupId="+groupId+" userName="+userName+" uExtInfo="+uExtInfo+" guExtInfo="+guExtInfo+" strDeviceId="+strDeviceId);

        // All of the join handling runs on the caller's thread, as the leave's does, so a leave
        // that follows is handled after it. Its order: raw notification, then userIn, then the
        // user manager update, then the count. The order matters because mUserNum is written
        // before userNumChanged, so a listener that reads the manager sees the new count.
        if(WxSDKManager.getUserListener() != null) {
            WxSDKManager.getUserListener().OnGroupJoinNty(deviceType,gMemberCount,operId,userId,
                    loginId,groupId,userName,uExtInfo,guExtInfo,
                    timeGJoin,time);
        }

        // One GUserInfo is built, and the same object is handed first to the listener's userIn and
        // then to the user manager.
        GUserInfo guserInfo = new GUserInfo(userId,groupId,loginId,userName,uExtInfo,
                guExtInfo,deviceType,timeGJoin,strDeviceId);
        if(WxSDKManager.getUserListener() != null) {
            WxSDKManager.getUserListener().userIn(guserInfo);
        }

        WxSDKManager.getUserManager().onUserIn(guserInfo);
        // The count from the notification replaces the stored one instead of being incremented
        // from it. For example, a stored 3 and a notification carrying 5 leave mUserNum at 5.
        WxSDKManager.getUserManager().mUserNum = gMemberCount;
        if(WxSDKManager.getUserListener() != null) {
            WxSDKManager.getUserListener().userNumChanged(gMemberCount);
        }
    }

    public static void OnGroupLeave(int code, String operId, String userId, String groupId, long time){
        WxSdkLogUtils.getInstance().e("OnGroupLeave："+"code="+code+" operId="+operId+" userId="+userId+" groupId="+groupId+" time="+time);
        // The leave callback stays registered after a result, unlike the join callback, which is
        // cleared.
        if(WxSDKManager.getGroupLeaveCallback() != null) {
            if(code == 0) {
                WxSDKManager.getGroupLeaveCallback().GroupLeaveSuccess(operId,userId,groupId,time);
            }else {
                WxSDKManager.getGroupLeaveCallback().GroupLeaveError();
            }

        }
    }

    /**
     * Like the join notification, this runs synchronously on the caller's thread, in the same
     * order: raw notification, userOut, manager update, then the count.
     */
    public static void OnGroupLeaveNty(String operId, String userId, String groupId, String loginId, String userName, String uExtInfo,
                                       String guExtInfo, String strDeviceId,int deviceType, int iReserved, int mUserNum, long timeGJoin, long time){
        WxSdkLogUtils.getInstance().e("OnGroupLeaveNty:deviceType="+deviceType+" gMemberCount="+mUserNum+" operId="+operId+" userId="+userId+" loginId="+loginId+
                " groupId="+groupId+" strDeviceId="+strDeviceId);
        // The member count the listener receives here is the mUserNum parameter from the
        // notification, not the user manager field of the same name.
        if(WxSDKManager.getUserListener() != null) {
            WxSDKManager.getUserListener().OnGroupLeaveNty(deviceType,mUserNum,operId,userId,
                    loginId,groupId,
                    timeGJoin,time);
        }

        GUserInfo guserInfo = new GUserInfo(userId,groupId,loginId,userName,uExtInfo,
                guExtInfo,deviceType,timeGJoin,strDeviceId);

        if(WxSDKManager.getUserListener() != null) {
            WxSDKManager.getUserListener().userOut(guserInfo);
        }

        WxSDKManager.getUserManager().onUserOut(guserInfo);
        // The stored count is overwritten, not decremented. A notification carrying 4 sets the
        // field to 4 and is followed by userNumChanged(4), whatever the previous value was.
        WxSDKManager.getUserManager().mUserNum = mUserNum;

        if(WxSDKManager.getUserListener() != null) {
            WxSDKManager.getUserListener().userNumChanged(mUserNum);
        }
    }

    public static void OnSetGUserRole(int code, String operId, String userId, String groupId, int roleLevel, long time){
        WxSdkLogUtils.getInstance().e("OnSetGUserRole："+"iCode="+code+" strOperId="+operId+" strGroupId="+groupId+" iRoleLevel="+roleLevel);
        // Synchronous, and the role callback is not cleared, so it answers each later role result
        // as well.
        if(WxSDKManager.getSetUserRoleCallback() != null) {
            if(code == 0) {
                WxSDKManager.getSetUserRoleCallback().success(operId,userId,groupId,roleLevel,time);
            }else {
                WxSDKManager.getSetUserRoleCallback().error();
            }

        }
    }

    public static void OnGetGUserInfo(int code, String operId, String userId, String groupId, ArrayList<GUserInfo> userInfoList, long time){
        // userInfoList must be non-null, because its size is read for the log before any callback
        // check; the same holds for the list arguments of the query handlers below.
        WxSdkLogUtils.getInstance().e("OnGetGUserInfo："+"iCode="+code+" strOperId="+operId+" strGroupId="+groupId+" userInfoList="+userInfoList.size());
        if(WxSDKManager.getGetUserInfoCallback() != null) {
            if(code == 0) {
                WxSDKManager.getGetUserInfoCallback().success(operId,userId,groupId,userInfoList,time);
            }else {
                WxSDKManager.getGetUserInfoCallback().error();
            }

        }
    }

    public static void OnGetGUserList(int code, String operId, String groupId, int perCount, ArrayList<GUserInfo> userList, long mLastUserTime){
        WxSdkLogUtils.getInstance().e("OnGetGUserList："+"iCode="+code+" strOperId="+operId+" strGroupId="+groupId+" userInfoList="+userList.size());
        // The callback runs before the user manager is updated below, so a callback that reads
        // userList or mLastUserTime sees the state from before this page.
        if(WxSDKManager.getGetUserListCallback() != null) {
            if(code == 0) {
                WxSDKManager.getGetUserListCallback().success(operId,groupId,perCount,userList,mLastUserTime);
            }else {
                WxSDKManager.getGetUserListCallback().error();
            }

        }


        //返回用户列表
        if( WxSDKManager.getUserManager().isGetMoreUserList) {
            // This merge runs whatever the code is and whether or not a callback is set. With
            // isGetMoreUserList set, the page is appended, so a stored 20 plus a page of 20 gives
            // 40. Otherwise the stored list is replaced by this very list object, not a copy.
            WxSDKManager.getUserManager().userList.addAll(userList);
        }else {
            WxSDKManager.getUserManager().userList = userList;
        }

        // Stored after every result, so it always reflects the most recently received page.
        WxSDKManager.getUserManager().mLastUserTime = mLastUserTime;
    }

    public static void OnGetGUserSearch(int code, String operId, String groupId, String userId, int perCount, ArrayList<GUserInfo> userInfoList, long time){
        WxSdkLogUtils.getInstance().e("OnGetGUserSearch："+"iCode="+code+" strOperId="+operId+" strGroupId="+groupId+" userInfoList="+userInfoList.size());
        if(WxSDKManager.getGetUserSearchCallback() != null) {
            if(code == 0) {
                WxSDKManager.getGetUserSearchCallback().success(operId,groupId,userId,perCount,userInfoList,time);
            }else {
                WxSDKManager.getGetUserSearchCallback().error();
            }

        }
    }

    public static void OnGetGStreamList( int code, String operId, String groupId, int perCount, ArrayList<StreamInfo> streamInfoList, long time){
        WxSdkLogUtils.getInstance().e("OnGetGStreamList："+"iCode="+code+" strOperId="+operId+" strGroupId="+groupId+" streamInfoList="+streamInfoList.size());
        if(WxSDKManager.getGetStreamListCallback() != null) {
            if(code == 0) {
                WxSDKManager.getGetStreamListCallback().success(operId,groupId,perCount,streamInfoList,time);
            }else {
                WxSDKManager.getGetStreamListCallback().error();
            }

        }
    }

    public static void OnGetLUserInfo(int code, String operId, String userId, ArrayList<LoginUserInfo> userInfoList, long time){
        WxSdkLogUtils.getInstance().e("OnGetLUserInfo："+"iCode="+code+" strOperId="+operId+" strUserId="+userId+" userInfoList="+userInfoList.size());
        if(WxSDKManager.getGetLUserInfoCallback() != null) {
            if(code == 0) {
                // code is passed on to success, where it is always 0 on this branch.
                WxSDKManager.getGetLUserInfoCallback().success(code,operId,userId,userInfoList,time);
            }else {
                WxSDKManager.getGetLUserInfoCallback().error();
            }
        }
    }

    public static void OnGetLUserList(int code, String operId, int perCount, ArrayList<LoginUserInfo> userInfoList, long time){
        WxSdkLogUtils.getInstance().e("OnGetLUserInfo："+"iCode="+code+" strOperId="+operId+" iPerCount="+perCount+" userInfoList="+userInfoList.size());
        if(WxSDKManager.getGetLUserListCallback() != null) {
            if(code == 0) {
                WxSDKManager.getGetLUserListCallback().success(code,operId,perCount,userInfoList,time);
            }else {
                WxSDKManager.getGetLUserListCallback().error();
            }

        }
    }

    public static void OnGetLUserSearch(int code, String operId, String userId, int perCount, ArrayList<LoginUserInfo> userInfoList, long time){
        WxSdkLogUtils.getInstance().e("OnGetLUserSearch："+"iCode="+code+" strOperId="+operId+" iPerCount="+perCount+" userInfoList="+userInfoList.size());
        if(WxSDKManager.getGetLUserSearchCallback() != null) {
            if(code == 0) {
                WxSDKManager.getGetLUserSearchCallback().success(code,operId,userId,perCount,userInfoList,time);
            }else {
                WxSDKManager.getGetLUserSearchCallback().error();
            }

        }
    }

    public static void OnMsgDelete(int code, String reqId, String operId, long time){
        WxSdkLogUtils.getInstance().e("OnMsgDelete：" +
                "iCode="+code+" strReqId="+reqId+" strOperId="+operId);

        if(WxSDKManager.getMsgDeleteCallback() != null) {
            if(code == 0) {
                // A success counts only when reqId matches WxSDK.reqIdMsgDelete. A success for any
                // other request id is reported through error, so success is called only for the
                // matching request.
                if(WxSDK.reqIdMsgDelete.equals(reqId)) {
                    WxSDKManager.getMsgDeleteCallback().success(reqId,operId,time);
                }else {
                    WxSDKManager.getMsgDeleteCallback().error();
                }
            }else {
                WxSDKManager.getMsgDeleteCallback().error();
            }
        }
    }

    public static void OnMsgObtain(int code, String reqId, String operId, int perCount, ArrayList<MsgInfo> msgInfoList, long time){
        WxSdkLogUtils.getInstance().e("OnMsgObtain："+"iCode="+code+" strReqId="+reqId+" strOperId="+operId+" msgInfoArrayList="+msgInfoList.size());
        if(WxSDKManager.getMsgObtainCallback() != null) {
            if(code == 0) {
                // The same request id check as for delete, this time against WxSDK.reqIdMsgObtain;
                // a mismatched id or a non-zero code both end in error.
                if(WxSDK.reqIdMsgObtain.equals(reqId)) {
                    WxSDKManager.getMsgObtainCallback().success(reqId,operId,perCount,msgInfoList,time);
                }else {
                    WxSDKManager.getMsgObtainCallback().error();
                }
            }else {
                WxSDKManager.getMsgObtainCallback().error();
            }
        }
    }

    public static void StartReLogin(final int reCount){
        WxSdkLogUtils.getInstance().e("StartReLogin:reCount="+reCount);

        if(WxSDKManager.getConnectListener() != null) {
            // The attempt number is handed to reConnecting on a new thread, and the listener is
            // looked up when that thread runs.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WxSDKManager.getConnectListener().reConnecting(reCount);
                }
            }).start();

        }

    }

    public static void OnDisconnect(final int m_iCode){
        WxSdkLogUtils.getInstance().e("OnDisconnect:m_iCode="+m_iCode);
        if(WxSDKManager.getConnectListener() != null) {
            // The disconnect code is passed on unchanged, on a new thread, so this handler does
            // not wait for the listener.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WxSDKManager.getConnectListener().onDisconnect(m_iCode);
                }
            }).start();
        }
    }

    /**
     * Only logs the result; no callback is notified of send results.
     */
    public static void OnSendResult(int code, long time){
        WxSdkLogUtils.getInstance().e("OnSendResult:m_iCode="+code+" time="+time);
    }

    public static void OnMessage(String senderId, String receiveId, String extId, String msgId, long msgType, long msgCmd, long msgChannel,
        long msgSubType, boolean bMe, boolean bOffline, byte[] content, long time){
        // content is concatenated directly, so the log shows the array's type and hash, not its
        // bytes.
        WxSdkLogUtils.getInstance().e("OnMessage:senderId="+senderId+" recverId="+receiveId+" msgId="+msgId+" msgType="+msgType+"srvType="+msgCmd+"saveType="+msgChannel+"bMsgBinary="+bMe+"bSendSelf="+bOffline+" msg="+content+" time="+time);
        // All arguments, including the raw content bytes, go unchanged to OnMessageCallUtils,
        // which does the dispatch.
        OnMessageCallUtils.OnMessage(senderId,receiveId,extId,msgId,msgType,msgCmd,msgChannel,
                msgSubType,bMe,bOffline,content,time);

    }

    public static void OnMessageAck(int code, String reqId, String operId, String userId, int msgType, int ackType, long time, long serverTime){
        WxSdkLogUtils.getInstance().e("OnMessageAck:msgId= "+userId+" msgType="+msgType);

        // ackType and serverTime reach the callback only on success; the error path passes
        // nothing, and the callback is not cleared afterwards.
        if(WxSDKManager.getMessageAckCallback() != null) {
            if(code == 0) {
                WxSDKManager.getMessageAckCallback().success(reqId,operId,userId,msgType,ackType,time,serverTime);
            }else {
                WxSDKManager.getMessageAckCallback().error();
            }

        }
    }
}
