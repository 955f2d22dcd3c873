/*
 * Result message that adds an MDM unique id, the twfid string, the logged-in user and two MDM
 * flags to the base error code, message and solution.
 */
package com.garsadex.sdk.base;

public class SFInnerMessage extends SFBaseMessage {
	
	public String mdmUqid = "";
	public String twfid = "";
	public boolean isSupportMdm = false;
	public boolean isMdmEnable = false;
	public String loginUser = "";
	
	/**
	 * Leaves the extra fields at their defaults of empty strings and false, so on this path the
	 * getters return no nulls.
	 */
	public SFInnerMessage(long errorCode, String errorMessage,
			 String errorSolution) {
		super(errorCode, errorMessage, errorSolution);
	}
	
    public String getLoginUser() {
        return loginUser;
    }
    
	public String getMdmUqid() {
        return mdmUqid;
    }

    public String getTwfid() {
        return twfid;
    }
    
    public boolean isMdmEnable() {
        return isMdmEnable;
    }

    public boolean isSupportMdm() {
        return isSupportMdm;
    }
    
    /**
     * Strings are stored as given, so a null argument replaces the empty default with null.
     */
    public SFInnerMessage(String mdmUqid, String twfid, String loginUser,
			boolean isSupportMdm, boolean isMdmEnable, final int errorCode,
			final String errorMessage, String errorSolution) {
		super(errorCode, errorMessage, errorSolution);
		this.mdmUqid = mdmUqid;
		this.twfid = twfid;
		this.loginUser = loginUser;
		this.isSupportMdm = isSupportMdm;
		this.isMdmEnable = isMdmEnable;
	}

}
