/*
 * Lists every launcher activity on the device so the user can pick pinned apps. onCreate queries
 * MAIN/LAUNCHER activities and looks each one up for its label. It then sorts the resulting
 * AppObjects by title, ignoring case, and hands them to AppAdapter, which handles selection and
 * saving. A banner ad is loaded only when PlusKey.Check fails.
 */
package com.CaltaTo.TaskUI;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppList extends Activity {
	private ListView mListView;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.app_list);
	    
		LinearLayout mAdLayout = (LinearLayout)findViewById(R.id.ad_layout);
        if (!PlusKey.Check(this)){
        	AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
        	mAdLayout.addView(adView);
        	AdRequest adRequest = new AdRequest();
        	adView.loadAd(adRequest);
        } else {
        	// With no ad, the container shrinks to fit its content.
        	mAdLayout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        
        mListView = (ListView) findViewById(R.id.appListView);
		
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);    
		List<ResolveInfo> mResolveInfoList = getPackageManager().queryIntentActivities(mainIntent, 0);
	
		PackageManager mPackageManager = getPackageManager();
		ArrayList<AppObject> mAppObjectList = new ArrayList<AppObject>();
		ArrayList<String> mTitleList = new ArrayList<String>();
		for(ResolveInfo ri :  mResolveInfoList){
			ComponentName mComponentName = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
	        ActivityInfo app = null;
			try {
				app = mPackageManager.getActivityInfo(mComponentName, PackageManager.GET_RECEIVERS);
			} catch (Exception e) { continue; }
			String title = (String) app.loadLabel(mPackageManager);
			mAppObjectList.add(new AppObject(title, mComponentName));
			mTitleList.add(title);
		}
		// Only the object list is sorted; the adapter draws rows from it, and the title list only
		// sets the count.
		Collections.sort(mAppObjectList, new Comparator<AppObject>() {
			@Override
			public int compare(AppObject app1, AppObject app2) {
				return app1.getTitle().compareToIgnoreCase(app2.getTitle());
			}
		});
		
		AppAdapter adapter = new AppAdapter(this, android.R.layout.simple_list_item_1, mTitleList, mAppObjectList);
		mListView.setAdapter(adapter);
	}
}
