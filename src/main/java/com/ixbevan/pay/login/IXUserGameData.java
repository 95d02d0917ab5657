/*
 * Mutable holder for the game's role data, filled through setters before it is passed on.
 * OrderTask sends its four values with an order as role_name, role_level, zone_name and
 * party_name.
 */
package com.ixbevan.pay.login;

/**
 * 游戏提交的角色数据
 */
public class IXUserGameData {
	private String userRoleName;
	/**
	 * The level is kept as text, for example "12".
	 */
	private String userRoleLevel;
	private String userZoneName;
	private String userPartyName;

	public String getUserRoleName() {
		return userRoleName;
	}

	public void setUserRoleName(String userRoleName) {
		this.userRoleName = userRoleName;
	}

	public String getUserRoleLevel() {
		return userRoleLevel;
	}

	public void setUserRoleLevel(String userRoleLevel) {
		this.userRoleLevel = userRoleLevel;
	}

	public String getUserZoneName() {
		return userZoneName;
	}

	public void setUserZoneName(String userZoneName) {
		this.userZoneName = userZoneName;
	}

	public String getUserPartyName() {
		return userPartyName;
	}

	public void setUserPartyName(String userPartyName) {
		this.userPartyName = userPartyName;
	}
}
