/*
 * Abstract Activity subclass that adds no members, so subclasses get plain Activity behaviour.
 */
package com.garsadex.vpn.base;

import android.app.Activity;

public abstract class BaseActivity extends Activity {
}
