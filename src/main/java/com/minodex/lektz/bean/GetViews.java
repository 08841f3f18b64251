/*
 * Bundles references to three TextViews, a RadioGroup and a Switch with an option string and a
 * used-option flag, so they can be handed around as one holder. It only stores the references and
 * never reads from or writes to the views themselves.
 */
package com.minodex.lektz.bean;

import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

public class GetViews {

	
	private TextView type_wallet,amountPresent_wallet,amountUsed;
	private RadioGroup group;
	private Switch switchs;
	/**
	 * Type_option and boolUsedOption have package-private access, so classes in this package can
	 * read or change them directly as well as through the accessors.
	 */
	String Type_option;
	
    boolean boolUsedOption;
	
	
	/**
	 * Stores each argument as given. boolUsedOption is not a parameter and starts false.
	 */
	public GetViews(TextView type_wallet, TextView amountPresent_wallet,
			TextView amountUsed, RadioGroup group, Switch switchs,
			String type_option) {
		super();
		this.type_wallet = type_wallet;
		this.amountPresent_wallet = amountPresent_wallet;
		this.amountUsed = amountUsed;
		this.group = group;
		this.switchs = switchs;
		Type_option = type_option;
	}
	
	public boolean getBoolUsedOption() {
		return boolUsedOption;
	}
	public void setBoolUsedOption(boolean boolUsedOption) {
		this.boolUsedOption = boolUsedOption;
	}
	/**
	 * With this constructor every view reference stays null until its setter runs, so callers must
	 * set the views before using them.
	 */
	public GetViews() {
		super();
	}
	
	public String getType_option() {
		return Type_option;
	}

	public void setType_option(String type_option) {
		Type_option = type_option;
	}

	public TextView getType_wallet() {
		return type_wallet;
	}

	public void setType_wallet(TextView type_wallet) {
		this.type_wallet = type_wallet;
	}

	public TextView getAmountPresent_wallet() {
		return amountPresent_wallet;
	}

	public void setAmountPresent_wallet(TextView amountPresent_wallet) {
		this.amountPresent_wallet = amountPresent_wallet;
	}

	public TextView getAmountUsed() {
		return amountUsed;
	}

	public void setAmountUsed(TextView amountUsed) {
		this.amountUsed = amountUsed;
	}

	public RadioGroup getGroup() {
		return group;
	}

	public Switch getSwitch() {
		return switchs;
	}

	public void setGroup(RadioGroup group) {
		this.group = group;
	}

	public void setSwitch(Switch switchs) {
		this.switchs = switchs;
	}

	
	
	
}
