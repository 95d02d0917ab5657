/*
 * Immutable record of a channel login. All six values are set once in the constructor and read
 * only through getters, so a user handed to onLoginSuccess cannot change afterwards.
 */
package com.ixbevan.pay.login;

/**
 * 渠道登录成功后的用户
 */
public class IXUser {
	private String channel;
	private String channelUserId;
	private String channelUserName;
	private String nickName;
	private String avatar;
	private String sex;

	/**
	 * All six arguments are strings, so callers must keep this order: channel, user id, user name,
	 * nick name, avatar, sex.
	 */
	public IXUser(String channel, String channelUserId, String channelUserName, String nickName, String avatar, String sex) {
		this.channel = channel;
		this.channelUserId = channelUserId;
		this.channelUserName = channelUserName;
		this.nickName = nickName;
		this.avatar = avatar;
		this.sex = sex;
	}

	public String getChannel() {
		return channel;
	}

	public String getChannelUserId() {
		return channelUserId;
	}

	public String getChannelUserName() {
		return channelUserName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getSex() {
		return sex;
	}
}
