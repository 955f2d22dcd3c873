/*
 * Receives the system's primary-clip-changed callback and only posts message 1 to the owner's
 * handler, so the clip is read later by that handler rather than inside the callback.
 */
package com.garsadex.sandbox.business.clipboard;

import android.content.IOnPrimaryClipChangedListener;

public class PrimaryClipListener extends IOnPrimaryClipChangedListener.Stub
{
    public final DefaultClipBusiness owner;

    public PrimaryClipListener(DefaultClipBusiness business)
    {
        this.owner = business;
    }

    @Override
    public void dispatchPrimaryClipChanged()
    {
        DefaultClipBusiness.getHandler(this.owner).sendEmptyMessage(1);
    }
}
