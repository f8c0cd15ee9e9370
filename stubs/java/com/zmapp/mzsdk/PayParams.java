/* Stand-in for the MZ channel SDK's PayParams: what a payment is for and who pays. */
package com.zmapp.mzsdk;

public class PayParams {
	private String productId;
	private String productName;
	private String productDesc;
	private int price;
	private int ratio;
	private String serverName;
	private String serverId;
	private String roleId;
	private String roleName;
	private int roleLevel;
	private String vip;
	private String extension;
	private String payNotifyUrl;
	private String check;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	/** In fen. */
	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getRatio() {
		return ratio;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getPayNotifyUrl() {
		return payNotifyUrl;
	}

	public void setPayNotifyUrl(String payNotifyUrl) {
		this.payNotifyUrl = payNotifyUrl;
	}

	public String getCheck() {
		return check;
	}

	public void setCheck(String check) {
		this.check = check;
	}

	@Override
	public String toString() {
		return "PayParams{productId=" + productId + ", productName=" + productName
				+ ", productDesc=" + productDesc + ", price=" + price + ", ratio=" + ratio
				+ ", serverName=" + serverName + ", serverId=" + serverId + ", roleId=" + roleId
				+ ", roleName=" + roleName + ", roleLevel=" + roleLevel + ", vip=" + vip
				+ ", extension=" + extension + ", payNotifyUrl=" + payNotifyUrl
				+ ", check=" + check + "}";
	}
}
