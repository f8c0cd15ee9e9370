/* Stand-in for the MZ channel SDK's UserExtraData: the role data a game reports, with the scene (dataType) it reports from. */
package com.zmapp.mzsdk;

public class UserExtraData implements Cloneable {
	private int serverID;
	private String serverName;
	private String roleID;
	private String roleName;
	private String professionId;
	private String profession;
	private String gender;
	private String roleLevel;
	private int moneyNum;
	private String fightValue;
	private String vip;
	private String partyId;
	private String partyName;
	private String partyRoleId;
	private String partyRoleName;
	private String friendlist;
	private int dataType;

	public int getServerID() {
		return serverID;
	}

	public void setServerID(int serverID) {
		this.serverID = serverID;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getRoleID() {
		return roleID;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getProfessionId() {
		return professionId;
	}

	public void setProfessionId(String professionId) {
		this.professionId = professionId;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public int getMoneyNum() {
		return moneyNum;
	}

	public void setMoneyNum(int moneyNum) {
		this.moneyNum = moneyNum;
	}

	public String getFightValue() {
		return fightValue;
	}

	public void setFightValue(String fightValue) {
		this.fightValue = fightValue;
	}

	public String getVIP() {
		return vip;
	}

	public void setVIP(String vip) {
		this.vip = vip;
	}

	public String getPartyId() {
		return partyId;
	}

	public void setPartyId(String partyId) {
		this.partyId = partyId;
	}

	public String getPartyName() {
		return partyName;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}

	public String getPartyRoleId() {
		return partyRoleId;
	}

	public void setPartyRoleId(String partyRoleId) {
		this.partyRoleId = partyRoleId;
	}

	public String getPartyRoleName() {
		return partyRoleName;
	}

	public void setPartyRoleName(String partyRoleName) {
		this.partyRoleName = partyRoleName;
	}

	public String getFriendlist() {
		return friendlist;
	}

	public void setFriendlist(String friendlist) {
		this.friendlist = friendlist;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	/** A copy of the data as it is now. */
	@Override
	public UserExtraData clone() {
		try {
			return (UserExtraData) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public String toString() {
		return "UserExtraData{serverID=" + serverID + ", serverName=" + serverName
				+ ", roleID=" + roleID + ", roleName=" + roleName + ", professionId=" + professionId
				+ ", profession=" + profession + ", gender=" + gender + ", roleLevel=" + roleLevel
				+ ", moneyNum=" + moneyNum + ", fightValue=" + fightValue + ", vip=" + vip
				+ ", partyId=" + partyId + ", partyName=" + partyName + ", partyRoleId=" + partyRoleId
				+ ", partyRoleName=" + partyRoleName + ", friendlist=" + friendlist
				+ ", dataType=" + dataType + "}";
	}
}
