package com.IXVIVAN;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Part of the host: Robolectric's removeDialog only forgets a managed dialog, while a device also
 * dismisses it. Registered in robolectric.properties.
 */
@Implements(Activity.class)
public class DeviceActivityShadow extends ShadowActivity
{
	@Implementation
	@Override
	protected void removeDialog(int id)
	{
		// The dialog is fetched and dismissed before super forgets it, after which getDialogById
		// would not find it.
		Dialog dialog = getDialogById(id);
		if( dialog != null )
			dialog.dismiss();
		super.removeDialog(id);
	}
}
