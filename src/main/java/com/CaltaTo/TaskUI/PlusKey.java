/*
 * Reports whether the Plus Key package is installed and signed with the same certificate as this
 * app.
 */
package com.CaltaTo.TaskUI;

import android.content.Context;
import android.content.pm.PackageManager;

public class PlusKey {
	public static boolean Check(Context context){
		PackageManager packageManager = context.getPackageManager();
        boolean app_installed = false;
        try
        {
                packageManager.getPackageInfo("com.CaltaTo.TaskUIPlusKey", PackageManager.GET_ACTIVITIES);
                app_installed = packageManager.checkSignatures(context.getPackageName(), "com.CaltaTo.TaskUIPlusKey") == PackageManager.SIGNATURE_MATCH;
        }
        catch (PackageManager.NameNotFoundException e)
        {
                // A missing package counts as no key.
                app_installed = false;
        }
        return app_installed;
	}
}
