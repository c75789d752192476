/*
 * Holds one user address as plain strings: an address id, contact name and phone, a sex code, a
 * flag, the address picked on the map and the detailed address. It has no logic of its own. Each
 * field starts as null and is read or written only through its own getter and setter.
 */
package com.easemob.applib.model;

/**
 * 用户地址
 */
public class AdressEntity {
	private String addressid;//地址 id
	private String name;//联系人
	private String number;//电话
	private String sex;//1 男，2 女
	private String flag;//地址标记
	private String locAdress;//地图选择的地址
	private String deAdress;//详细地址

	public String getAddressid() {
		return addressid;
	}

	public void setAddressid(String addressid) {
		this.addressid = addressid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getLocAdress() {
		return locAdress;
	}

	public void setLocAdress(String locAdress) {
		this.locAdress = locAdress;
	}

	public String getDeAdress() {
		return deAdress;
	}

	public void setDeAdress(String deAdress) {
		this.deAdress = deAdress;
	}
}
