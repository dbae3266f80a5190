package com.solrofen.im;

import java.io.Serializable;

/**
 * A user as the native side reports it: id, nickname and avatar URL.
 */
public class UserInfo implements Serializable {
    private String userId;
    private String nickName;
    private String avatarUrl;

    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public String getNickName() {
        return nickName;
    }
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    public String getAvatarUrl() {
        return avatarUrl;
    }
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
