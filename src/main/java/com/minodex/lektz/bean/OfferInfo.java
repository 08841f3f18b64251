/*
 * Holds one offer entry: a type, card number, expiry, present and used amount strings, a voucher
 * id and a checked flag, with plain accessors.
 */
package com.minodex.lektz.bean;

public class OfferInfo {

	private boolean isChecked;
	/**
	 * Amounts and expiry are strings, and no parsing or checks happen here.
	 */
	private String type, giftCardNumber, expiry,amountPresent,voucherID,amountUsed;
	
	public String getAmountUsed() {
		return amountUsed;
	}

	public void setAmountUsed(String amountUsed) {
		this.amountUsed = amountUsed;
	}

	public String getVoucherID() {
		return voucherID;
	}

	public void setVoucherID(String voucherID) {
		this.voucherID = voucherID;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGiftCardNumber() {
		return giftCardNumber;
	}

	public void setGiftCardNumber(String giftCardNumber) {
		this.giftCardNumber = giftCardNumber;
	}

	public String getExpiry() {
		return expiry;
	}

	public void setExpiry(String expiry) {
		this.expiry = expiry;
	}

	public String getAmountPresent() {
		return amountPresent;
	}

	public void setAmountPresent(String amountPresent) {
		this.amountPresent = amountPresent;
	}

	/**
	 * Sets type, expiry, amountPresent, the checked flag and voucherID from its arguments.
	 * giftCardNumber and amountUsed are not taken from any argument, so they need their setters.
	 */
	public OfferInfo(String type,String expiry,String amountPresent,boolean isChecked,String voucherID) {
		super();
		this.type = type;
		this.expiry = expiry;
		this.amountPresent = amountPresent;
		this.isChecked=isChecked;
		this.voucherID=voucherID;
		this.amountUsed=amountUsed;
	}

	/**
	 * Leaves every string null and isChecked false until the setters run.
	 */
	public OfferInfo() {
		super();
	}
	
	
	
	
	
}
