package org.signal.sdk;

import com.quanodor.signal.GUserInfo;

import java.util.ArrayList;

/**
 * The logged-in user's login id and the members of the joined room, kept up to date by
 * wxsignalcb.
 */
public class UserManager {
    public String mLoginId;
    public int mUserNum;
    public ArrayList<GUserInfo> userList = new ArrayList<>();
    public boolean isGetMoreUserList;
    public long mLastUserTime;

    /**
     * A user who joins again replaces the earlier entry.
     */
    public synchronized void onUserIn(GUserInfo userInfo) {
        onUserOut(userInfo);
        userList.add(userInfo);
    }

    public synchronized void onUserOut(GUserInfo userInfo) {
        for (int i = userList.size() - 1; i >= 0; i--) {
            if (userList.get(i).getStrUserId().equals(userInfo.getStrUserId())) {
                userList.remove(i);
            }
        }
    }
}
