/*
 * Token authentication result that pairs the base error fields with a TOTP setup: type, bind
 * status, and the user, period, digits, algorithm, secret and issuer for enrolling a
 * one-time-password app. The full constructor parses the rebind flag from a string, while the
 * short one leaves every token field null or false. The is-predicates compare strings
 * case-insensitively against the constants. setBindStatus records a local binding that
 * isTotpNeedBinded then takes into account.
 */
package com.garsadex.sdk.base;

public class SFTokenMessage extends SFBaseMessage {
    public String mType;
    public String mStatus;
    public boolean mTotpIsAllowBind;
    public String mTotpUser;
    public String mTotpPeriod;
    public String mTotpDigits;
    public String mTotpAlgorithm;
    public String mTotpSecret;
    public String mTotpIssuer;
    public boolean mIsBinded;

    /**
     * Instance fields rather than static ones, so each message holds its own references to these
     * strings.
     */
    public final String TYPE_TOTP = "totp";
    public final String TOTP_BIND = "Bind";
    public final String TOTP_UNBIND = "UnBind";
    public final String TOTP_ALLOW_REBIND = "1";

    public void setBindStatus(boolean mIsBinded) {
        this.mIsBinded = mIsBinded;
    }

    public void setTypeToTotp() {
        this.mType = TYPE_TOTP;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getTotpAlgorithm() {
        return mTotpAlgorithm;
    }

    public String getTotpDigits() {
        return mTotpDigits;
    }

    public String getTotpIssuer() {
        return mTotpIssuer;
    }

    public String getTotpPeriod() {
        return mTotpPeriod;
    }

    public String getTotpSecret() {
        return mTotpSecret;
    }

    public String getTotpUser() {
        return mTotpUser;
    }

    public String getType() {
        return mType;
    }

    /**
     * Returns the flag parsed in the constructor, which is stored in the field named
     * mTotpIsAllowBind.
     */
    public boolean isTotpAllowReBind() {
        return mTotpIsAllowBind;
    }

    /**
     * The constant is the receiver, so a null mType gives false instead of throwing, and "TOTP"
     * also matches.
     */
    public boolean isTotpAuth() {
        return TYPE_TOTP.equalsIgnoreCase(mType);
    }

    public boolean isTotpBinded() {
        return TOTP_BIND.equalsIgnoreCase(mStatus);
    }

    /**
     * True only when the status is UnBind in any case and setBindStatus(true) has not been called;
     * for example, status "unbind" with mIsBinded false gives true.
     */
    public boolean isTotpNeedBinded() {
        return TOTP_UNBIND.equalsIgnoreCase(mStatus) && !mIsBinded;
    }


    public SFTokenMessage(String mType, String status, String isAllowBind,
    		String totpUser, String totpPeriod, String totpDigits,
    		String totpAlgorithm, final String totpSecret, final String totpIssuer,
			final int errorCode, final String errorMessage,
			String errorSolution) {
    	super(errorCode, errorMessage, errorSolution);
        this.mType = mType;
        this.mStatus = status;
        // Exact, case-sensitive match: only "1" sets the flag, while "true", "01" or null leave it
        // false.
        this.mTotpIsAllowBind= TOTP_ALLOW_REBIND.equals(isAllowBind);
        this.mTotpUser = totpUser;
        this.mTotpPeriod = totpPeriod;
        this.mTotpDigits = totpDigits;
        this.mTotpAlgorithm = totpAlgorithm;
        this.mTotpSecret = totpSecret;
        this.mTotpIssuer = totpIssuer;
	}
    
    /**
     * Error-only form: mType and mStatus stay null, so isTotpAuth, isTotpBinded and
     * isTotpNeedBinded all return false.
     */
    public SFTokenMessage(final int errorCode, final String errorMessage,
			String errorSolution) {
    	super(errorCode, errorMessage, errorSolution);
    }

}
