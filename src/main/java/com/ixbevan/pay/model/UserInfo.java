/*
 * Channel user fields that UserInfoTask fills from the user info reply.
 */
package com.ixbevan.pay.model;

public class UserInfo {
	public String userId;
	public String userName;
	public String nickName;
	public String avatar;
	public String sex;
}
