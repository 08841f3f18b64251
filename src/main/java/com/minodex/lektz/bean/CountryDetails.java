package com.minodex.lektz.bean;

/**
 * One row of the CountryDetails table. The constructor takes the code first and the id second,
 * as the service delivers them.
 */
public class CountryDetails {

	private String countryId;
	private String countryCode;
	private String countryName;
	private String callingCode;

	public CountryDetails(String countryCode, String countryId, String countryName, String callingCode) {
		this.countryCode = countryCode;
		this.countryId = countryId;
		this.countryName = countryName;
		this.callingCode = callingCode;
	}

	public String getCountryId() {
		return countryId;
	}
	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}
	public String getCountryCode() {
		return countryCode;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	public String getCountryName() {
		return countryName;
	}
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
	public String getCallingCode() {
		return callingCode;
	}
	public void setCallingCode(String callingCode) {
		this.callingCode = callingCode;
	}
}
