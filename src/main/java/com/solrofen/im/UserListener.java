/*
 * Callback interface for the user-account side of the native library. Registration, device
 * binding, message-server lookup, device login and contact add each report through a Start,
 * Success and Error method that carry a request_id. The group, user, system-notification and
 * session-key methods report events without a request_id. An implementation is handed to the
 * native side through UserService.setUserListener.
 */
package com.solrofen.im;

import java.util.List;

public interface UserListener {

    public void registerStart(int request_id, String session_id);

    public void registerSuccess(int request_id, String loginname_md5, String name, String password_md5);

    public void registerError(int request_id, String estr);

    public void bindDeviceStart(int request_id, String token);

    public void bindDeviceSuccess(int request_id, String loginname_md5, String name, String password_md5);

    public void bindDeviceError(int request_id, String estr);

    public void getMessageServerStart(int request_id, String token);

    public void getMessageServerSuccess(int request_id, String token);

    public void getMessageServerError(int request_id, String estr);

    public void deviceLoginStart(int request_id, String token);

    public void deviceLoginSuccess(int request_id, String extra_info);

    public void deviceLoginError(int request_id, String estr);

    public void contactAddStart(int request_id, String session_id);

    public void contactAddSuccess(int request_id, String contact_id, UserInfo to);

    public void contactAddError(int request_id, String estr);

    public void contactsGetStart(int request_id, String contact_id);

    /**
     * Unlike the other flows, the contact-list callbacks carry a size and a uuid instead of a
     * request_id. The success call also delivers contacts and groups as lists.
     */
    public void contactsGetSuccess(int size, String uuid, List<UserInfo> contact_ids, List<GroupInfo> group_ids);

    public void contactsGetError(int size, String uuid);

    public void groupCreate(long group_id, String group_name, String appid, long timestamp);

    public void groupDismiss(long group_id, String group_name, String appid, long timestamp);

    public void groupUpdate(long group_id, String group_name, String appid, long timestamp);

    public void userAddedToGroup(long group_id, String group_name, String appid, String userid, long timestamp);

    public void userDeletedFromGroup(long group_id, String group_name, String appid, String userid, long timestamp);

    public void userExitFromGroup(long group_id, String group_name, String appid, String userid, long timestamp);

    /**
     * Only this group event carries a time string in addition to the long timestamp.
     */
    public void userRegisterNotify(long group_id, String group_name, String appid, String userid, String time,
            long timestamp);

    public void userUpdate(long group_id, String group_name, String appid, long timestamp);

    public void systemNotify(long msg_id, String msg_app_id, String to, String title, long timestamp, String msg_uuid);

    /**
     * The only callback here with neither a group id nor a timestamp. It delivers the key data as
     * the key_json string, together with the recipient and originator app ids.
     */
    public void updateSessionKey(String message_id, String key_json, String recipient_app_id,
            String originator_app_id);
}
