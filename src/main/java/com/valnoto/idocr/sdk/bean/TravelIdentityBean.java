/*
 * Holds the fields of one travel document read result as strings, plus a nested CheckMRTDBean with
 * four check results. Every field is public, so code can reach it directly or through the getters
 * and setters, which read and write the same storage. toString prints all of it for logging.
 */
package com.valnoto.idocr.sdk.bean;

public class TravelIdentityBean {
	public String classify;
	public String idType;//证件类型代码
	public String idnum;//证件号码
	public String enName;//英文姓名
	public String name;//中文户姓名
	public String sex;//性别
	public String countryCode;//签发国家代码
	public String Nationality;//国籍
	public String birthDate;//出生日期
	public String beginTime;//签发日期
	public String endTime;//到期日期
	public String signingOrganization;//签发机关
	public String PersonalNumber;//个人编号
	public String address;//地址
	public String signingTimes;//签收次数
	public String otherIdNum;//其他证件号码
	public String otherName;//其他姓名
	/**
	 * MachineReadCode, Nationality and PersonalNumber start with a capital letter, so their
	 * setters assign without this, because the lowercase parameter name already differs from the
	 * field.
	 */
	public String MachineReadCode;
	/**
	 * May be null; toString then prints the bare word null, since this field is not wrapped in
	 * quotes like the string fields.
	 */
	public CheckMRTDBean checkMRTD;
	public String picture;

	/**
	 * Carries four check results as strings with public fields and plain accessors; an instance is
	 * reached through checkMRTD and printed inside the outer toString.
	 */
	public static class  CheckMRTDBean{

		public String result_issuer;
		public String result_paper;
		public String result_data;
		public String result_chip;

		@Override
		public String toString() {
			// Each value sits in single quotes, so a null field shows as 'null'.
			return "CheckMRTDBean{" +
					"result_issuer='" + result_issuer + '\'' +
					", result_paper='" + result_paper + '\'' +
					", result_data='" + result_data + '\'' +
					", result_chip='" + result_chip + '\'' +
					'}';
		}

		public String getResult_issuer() {
			return result_issuer;
		}

		public void setResult_issuer(String result_issuer) {
			this.result_issuer = result_issuer;
		}

		public String getResult_paper() {
			return result_paper;
		}

		public void setResult_paper(String result_paper) {
			this.result_paper = result_paper;
		}

		public String getResult_data() {
			return result_data;
		}

		public void setResult_data(String result_data) {
			this.result_data = result_data;
		}

		public String getResult_chip() {
			return result_chip;
		}

		public void setResult_chip(String result_chip) {
			this.result_chip = result_chip;
		}



	}

	@Override
	public String toString() {
		// Lists the fields in declaration order; the nested bean is inlined through its own
		// toString, and picture is printed in full, so the output grows with that string's length.
		return "TravelIdentityBean{" +
				"classify='" + classify + '\'' +
				", idType='" + idType + '\'' +
				", idnum='" + idnum + '\'' +
				", enName='" + enName + '\'' +
				", name='" + name + '\'' +
				", sex='" + sex + '\'' +
				", countryCode='" + countryCode + '\'' +
				", Nationality='" + Nationality + '\'' +
				", birthDate='" + birthDate + '\'' +
				", beginTime='" + beginTime + '\'' +
				", endTime='" + endTime + '\'' +
				", signingOrganization='" + signingOrganization + '\'' +
				", PersonalNumber='" + PersonalNumber + '\'' +
				", address='" + address + '\'' +
				", signingTimes='" + signingTimes + '\'' +
				", otherIdNum='" + otherIdNum + '\'' +
				", otherName='" + otherName + '\'' +
				", MachineReadCode='" + MachineReadCode + '\'' +
				", checkMRTD=" + checkMRTD +
				", picture='" + picture + '\'' +
				'}';
	}

	public String getClassify() {
		return classify;
	}

	public void setClassify(String classify) {
		this.classify = classify;
	}

	public String getIdType() {
		return idType;
	}

	public void setIdType(String idType) {
		this.idType = idType;
	}

	public String getIdnum() {
		return idnum;
	}

	public void setIdnum(String idnum) {
		this.idnum = idnum;
	}

	public String getEnName() {
		return enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getNationality() {
		return Nationality;
	}

	public void setNationality(String nationality) {
		// Nationality and the parameter differ only in case, so the bare name here is the field;
		// renaming the parameter to match would turn this into a self-assignment.
		Nationality = nationality;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getBeginTime() {

		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getSigningOrganization() {
		return signingOrganization;
	}

	public void setSigningOrganization(String signingOrganization) {
		this.signingOrganization = signingOrganization;
	}

	public String getPersonalNumber() {
		return PersonalNumber;
	}

	public void setPersonalNumber(String personalNumber) {
		// Same case-only split as setNationality; the bare name refers to the field.
		PersonalNumber = personalNumber;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSigningTimes() {
		return signingTimes;
	}

	public void setSigningTimes(String signingTimes) {
		this.signingTimes = signingTimes;
	}

	public String getOtherIdNum() {
		return otherIdNum;
	}

	public void setOtherIdNum(String otherIdNum) {
		this.otherIdNum = otherIdNum;
	}

	public String getOtherName() {
		return otherName;
	}

	public void setOtherName(String otherName) {
		this.otherName = otherName;
	}

	public String getMachineReadCode() {
		return MachineReadCode;
	}

	public void setMachineReadCode(String machineReadCode) {
		MachineReadCode = machineReadCode;
	}

	public CheckMRTDBean getCheckMRTD() {
		return checkMRTD;
	}

	/**
	 * Stores the caller's reference, not a copy, so later changes to that CheckMRTDBean show
	 * through this bean and its toString.
	 */
	public void setCheckMRTD(CheckMRTDBean checkMRTD) {
		this.checkMRTD = checkMRTD;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}
}
