/*
 * SMS verification result that adds a phone number, a countdown, a still-valid flag and an SMS
 * apps string to the base error fields.
 */
package com.garsadex.sdk.base;

public class SFSmsMessage extends SFBaseMessage {
	public String phoneNum = "";
    public int countDown = 0;
    public boolean stillValid = false;
    public String smsApps = "";
    /**
     * Static, so it is shared by all instances rather than set per message; it holds the app type
     * string MOA.
     */
    public static String K_MOA_APP_TYPE = "MOA";

    public int getCountDown() {
        return countDown;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getSmsApps() {
        return smsApps;
    }

    public boolean isStillValid() {
        return stillValid;
    }
    
	/**
	 * Arguments replace the defaults as given, so a null phone number or apps string is kept as
	 * null.
	 */
	public SFSmsMessage(String mPhoneNum, int mCountDown,
			boolean mStillValid, String mSmsApps, long errorCode, String errorMessage,
			 String errorSolution) {
		super(errorCode, errorMessage, errorSolution);
		this.phoneNum = mPhoneNum;
		this.countDown = mCountDown;
		this.stillValid = mStillValid;
		this.smsApps = mSmsApps;
	}

}
