/*
 * Settings screen that starts and stops AService, records whether it is enabled, and on first
 * launch opens SetupWizard and starts the service. Without a valid key from PlusKey.Check it
 * forces fixed layout values, then refuses edits to the locked preferences through
 * onPreferenceChange and offers a link to get the key. Each onCreate also starts a background
 * thread that downloads a version number, caches it in a file on external storage and compares it
 * with the installed versionCode. When the online version is newer and not ignored, the thread
 * posts mShowUpdateDialog through mHandler so the dialog is built on the UI thread.
 */
package com.CaltaTo.TaskUI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class Main extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	
	private Context mContext;
	private Preference pStart;
	private Preference pStop;
	private SharedPreferences mSharedPreferences;
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper; the
	 * download thread posts the update dialog through it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Set only by the download thread and stays 0 until a downloaded or cached value parses; the
	 * Ignore button stores it.
	 */
	private int mOnlineVersion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);		
		//Override Preferences Formatting
		if (!PlusKey.Check(this)){
			// Resets the free layout on every launch, so values saved while a key was installed
			// are overwritten once it is gone: right corners on, left corners and memory display
			// off, tile size 45.
			mSharedPreferences.edit().putBoolean(Constants.TOP_RIGHT, true).commit();
			mSharedPreferences.edit().putBoolean(Constants.BOTTOM_RIGHT, true).commit();
			mSharedPreferences.edit().putBoolean(Constants.TOP_LEFT, false).commit();
			mSharedPreferences.edit().putBoolean(Constants.BOTTOM_LEFT, false).commit();
			mSharedPreferences.edit().putBoolean(Constants.MEMORY_DISPLAY, false).commit();
			mSharedPreferences.edit().putInt(Constants.TILE_SIZE, 45).commit();
		}
		addPreferencesFromResource(R.xml.main);
		
		// Start/Stop service preferences
		pStart = findPreference(Constants.MAIN_START);
		pStop = findPreference(Constants.MAIN_STOP);		
		pStart.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent serviceIntent = new Intent(mContext, AService.class);
				startService(serviceIntent);
				Toast.makeText(mContext, "Service Started", Toast.LENGTH_SHORT).show();
				// MAIN_ENABLED records the user's choice; it is written here, in the stop handler
				// and in the first-run block.
				mSharedPreferences.edit().putBoolean(Constants.MAIN_ENABLED, true).commit();
				return true;
			}
		});
		pStop.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent serviceIntent = new Intent(mContext, AService.class);
				stopService(serviceIntent);
				Toast.makeText(mContext, "Service Stopped", Toast.LENGTH_SHORT).show();
				mSharedPreferences.edit().putBoolean(Constants.MAIN_ENABLED, false).commit();
				return true;
			}
		});
		// Plus Key Preference
		Preference pKey = findPreference("PlusKey");
		// Locked preferences get this activity as change listener, and its onPreferenceChange
		// returns false, so each edit is refused and the values forced above stay.
		if (!PlusKey.Check(this)){
			Preference pTopRight = findPreference(Constants.TOP_RIGHT);
			Preference pBottomRight = findPreference(Constants.BOTTOM_RIGHT);
			Preference pTopLeft = findPreference(Constants.TOP_LEFT);
			Preference pBottomLeft = findPreference(Constants.BOTTOM_LEFT);
			Preference pBoot = findPreference(Constants.BOOT);
			Preference pMem = findPreference(Constants.MEMORY_DISPLAY);
			pTopRight.setOnPreferenceChangeListener(this);
			pBottomRight.setOnPreferenceChangeListener(this);
			pTopLeft.setOnPreferenceChangeListener(this);
			pBottomLeft.setOnPreferenceChangeListener(this);
			pBoot.setOnPreferenceChangeListener(this);
			pMem.setOnPreferenceChangeListener(this);
			pKey.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					String url = "market://search?q=pname:com.CaltaTo.TaskUIPlusKey";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
					return true;
				}
			});
		} else {
			// With a key the purchase entry is removed from the screen instead.
			PreferenceScreen ps = getPreferenceScreen();
			ps.removePreference(pKey);
		}
		// Check if first run and show wizard
		if(mSharedPreferences.getBoolean("ShowSetupWizard", true)){
			Intent intent = new Intent(this, SetupWizard.class);
			startActivity(intent);
			// The flag is cleared right after the wizard is started, so the wizard shows only
			// once; the service starts at the same time, without waiting for the wizard to finish.
			mSharedPreferences.edit().putBoolean("ShowSetupWizard", false).commit();
			Intent startService = new Intent(mContext, AService.class);
			startService(startService);
			mSharedPreferences.edit().putBoolean(Constants.MAIN_ENABLED, true).commit();
		}
		// Check Version
		getOnlineVersion();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Only the locked preferences reach this, and it always returns false, which keeps the
		// stored value unchanged; the toast tells the user why.
		if(!PlusKey.Check(mContext)){
			Toast.makeText(mContext, "Feature Unlockable With Plus Key", Toast.LENGTH_SHORT).show();	
		}
		return false;
	}
	
	private void getOnlineVersion(){
	    Thread t = new Thread() {
            @Override
            public void run() {
                File directory = new File(Environment.getExternalStorageDirectory() + "/TaskUIData");
                if (!directory.exists()) {
                	try{
                		// A failed mkdir is ignored; the FileOutputStream below then fails and
                		// that exception is swallowed too.
                		directory.mkdir();
                	} catch (Exception e) {
                		//Nothing to do here
                	}
                }
                File file = new File(Environment.getExternalStorageDirectory()  + "/TaskUIData", "TaskUI-online-version.txt");
                URL url;
				try {
					url = new URL("http://updates.example/TaskUI.inf");
	                URLConnection ucon = url.openConnection();
	                InputStream is = ucon.getInputStream();
	                BufferedInputStream bis = new BufferedInputStream(is);

	                // Initial capacity is 50; the buffer grows as bytes are appended one at a
	                // time.
	                ByteArrayBuffer baf = new ByteArrayBuffer(50);
	                int current = 0;
	                while ((current = bis.read()) != -1) {
	                    baf.append((byte) current);
	                } 	                  
	                bis.close();
	                FileOutputStream fos;
					// The file is opened only after the whole body was read, so a failed download
					// leaves the previous copy in place.
					fos = new FileOutputStream(file);
					try {
		                fos.write(baf.toByteArray());
					} finally {
		                fos.close();
					}

				} catch (Exception e) {
					// Nothing to do
				}
                // Reads the cached file whether or not the download succeeded, so an earlier copy
                // still drives the check when offline.
                StringBuilder text = new StringBuilder();
                try {
                    BufferedReader br = new BufferedReader(new FileReader(file));
                    String line;

                    while ((line = br.readLine()) != null) {
                        text.append(line);
                        text.append('\n');
                    }
                    br.close();
                } catch (Exception e) {

				}
                try{
                	// Each line gets a trailing newline that trim removes; a file holding 13 and a
                	// newline gives 13. Text that is not a single integer, such as two lines or an
                	// empty file, fails to parse and keeps the earlier value.
                	mOnlineVersion = Integer.parseInt(text.toString().trim());
                } catch (Exception e){
                	//nothing to do
                }
                // Example: installed 12, online 13 and nothing ignored (-1) shows the dialog;
                // after Ignore stores 13 it stays hidden until 14 appears. The dialog goes through
                // mHandler because this runs off the main thread.
                if (versionCode() < mOnlineVersion && mOnlineVersion != mSharedPreferences.getInt(Constants.IGNORE_UPDATE_VERSION, -1)){
                	mHandler.post(mShowUpdateDialog);
                }
            }
        };
        t.start();
	}
	/**
	 * Returns the installed versionCode, or 0 when the lookup throws, in which case any positive
	 * online version counts as newer.
	 */
	private int versionCode(){
		int version = 0;
		try {
			PackageInfo pInfo;
			pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionCode;
		} catch (Exception e){
			//Nothing to do here
		}
		return version;
	}
	
	private final Runnable mShowUpdateDialog = new Runnable() { 
        @Override 
        public void run() {
	        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(mContext);
	        helpBuilder.setTitle("Update Available");
	        helpBuilder.setMessage("New update available. Please download from Play Store.");
	        helpBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	// Opens this app's store page through a market URI.
	            	String url = "market://details?id=com.CaltaTo.TaskUI";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					mContext.startActivity(i);
	            }
	        });
	        helpBuilder.setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
	        		// Stores the offered version so the check in getOnlineVersion skips it; any
	        		// other version is still offered.
	        		mSharedPreferences.edit().putInt(Constants.IGNORE_UPDATE_VERSION, mOnlineVersion).commit();
	        	}
	        });
	        // Later stores nothing, so the dialog comes back on the next onCreate.
	        helpBuilder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
	        		//Do nothing
	        	}
	        });
	        AlertDialog helpDialog = helpBuilder.create();
	        // A screen the user has already left has no window to show it on.
	        if (!isFinishing()) {
		        helpDialog.show();
	        }
        } 
	};

}
