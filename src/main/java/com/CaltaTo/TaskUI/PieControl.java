/*
 * Builds and drives the pie menu contents: it gathers recent tasks, running processes, the default
 * launcher and pinned components, wraps their icons as PieItems and tags each view with what a tap
 * should act on. attachToContainer must run before populateMenu, since it creates mPie, which
 * populateMenu fills; it also adds the optional memory views that showMemoryView later fills in.
 * onClick dispatches on the tag type: a recent task is relaunched, a package name has its
 * background processes killed, and a pinned component is started. The most recently constructed
 * instance is kept in a static field for getPieControl.
 */
package com.CaltaTo.TaskUI;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PieControl implements PieMenu.PieController, View.OnClickListener {

    /**
     * Holds the last PieControl constructed; getPieControl returns it, or null before any
     * construction.
     */
    private static PieControl mPieControl;
	protected Context mContext;
    private ActivityManager mActivityManager;
    private PackageManager mPackageManager;
    private SharedPreferences mSharedPreferences;
    protected PieMenu mPie;
    protected int mItemSize;
    /**
     * -1 means not yet read; showMemoryView reads the total once and caches it here in MB.
     */
    private int mTotalMemory = -1;
    private ProgressBar mMemoryBar;
    private TextView mMemoryTextView;

    public PieControl(Context context) {
    	mContext = context;
        mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        mPackageManager = mContext.getPackageManager();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Tile size from preferences in dp, turned into pixels: 45 dp at density 2.0 gives 90 px.
        // It sizes each item view and is the resize target for large icons.
        mItemSize =	(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mSharedPreferences.getInt(Constants.TILE_SIZE, 45), mContext.getResources().getDisplayMetrics());  
        mPieControl = this;
    }

    protected void attachToContainer(FrameLayout container) {
        // The pie is built once and reused on later attaches; the memory view, though, is built
        // anew on each attach, replacing the references showMemoryView uses.
        if (mPie == null) {
            mPie = new PieMenu(mContext);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mPie.setLayoutParams(lp);
            mPie.setController(this);
        }
        container.addView(mPie);
        if (mSharedPreferences.getBoolean(Constants.MEMORY_DISPLAY, true)){
            container.addView(getMemoryView());
        }
    }
    
    public PieMenu getPieMenu(){
    	return mPie;
    }
    
    public static PieControl getPieControl(){
    	return mPieControl;
    }

    protected void removeFromContainer(FrameLayout container) {
        container.removeView(mPie);
    }

    protected void forceToTop(FrameLayout container) {
        // Removing and re-adding puts the pie last among the container's children, so it is drawn
        // above views added after it; skipped when the pie has no parent.
        if (mPie.getParent() != null) {
            container.removeView(mPie);
            container.addView(mPie);
        }
    }

    protected void setClickListener(View.OnClickListener listener, PieItem... items) {
        for (PieItem item : items) {
            item.getView().setOnClickListener(listener);
        }
    }
    
    @Override
    public boolean onOpen() {
        return true;
    }
    
    public void populateMenu(){
    	int taskItemCount =0;
    	int pinnedItemCount = 0;
        // Fetches at most 8 tasks and drops the first entry, if any: the list can be empty, as
        // after a start at boot.
        List<ActivityManager.RecentTaskInfo> mRecentTasks = mActivityManager.getRecentTasks(8,   ActivityManager.RECENT_IGNORE_UNAVAILABLE);
        if (!mRecentTasks.isEmpty()) {
	        mRecentTasks.remove(0); // Remove first task.
        }
        // Holds process names, which are compared with package names below; a process named after
        // its package marks that task as running.
        ArrayList<String> mRunningPackages = new ArrayList<String>();
		for (ActivityManager.RunningAppProcessInfo appInfo : mActivityManager.getRunningAppProcesses()){
			mRunningPackages.add(appInfo.processName);
		}
	    Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_HOME);
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    // The home activity's package is left out of the task items.
	    ResolveInfo mInfo = mPackageManager.resolveActivity(intent, 0);
	    String defaultLauncher = mInfo.activityInfo.packageName;
    	for (ActivityManager.RecentTaskInfo info : mRecentTasks){
    		if (!info.baseIntent.getComponent().getPackageName().equals(defaultLauncher)){
    			// At most 5 task items are made; later tasks are skipped.
    			if (taskItemCount < 5){
	    			Drawable icon = null;
	    			try {
	        			icon = mPackageManager.getActivityIcon(info.baseIntent);
	    			} catch (Exception e) {
	    				e.printStackTrace();
	    			}
	    			// A task whose icon lookup throws gets no item at all.
	    			if (icon != null){
	    				PieItem p;
	    				if (mRunningPackages.contains(info.baseIntent.getComponent().getPackageName())){
	    					p = makeItem(icon, 1, true);
	    				} else {
	    					p = makeItem(icon, 1, false);
	    				}
	        			setClickListener(this, p);
	        			p.getView().setTag(info);
	        			mPie.addItem(p);
	        			taskItemCount = taskItemCount + 1;
	        	    	if(mSharedPreferences.getBoolean(Constants.KILL_ITEM, true)){
							PieItem sp = makeItem(mContext.getResources().getDrawable(R.drawable.trashcan), 1,false);
							// taskItemCount already counts this task, so the nth task gets n-2
							// fillers before its trash item: the first and second none, the third
							// one, the fifth three.
							for (int y = 0; y < taskItemCount - 2; y++){
		        				p.addItem(makeFiller());
		        			}
							setClickListener(this, sp);
							// A String tag marks the trash item; onClick kills that package's
							// background processes.
							sp.getView().setTag(info.baseIntent.getComponent().getPackageName());
							p.addItem(sp);
	        			}
	        		}
	    		}
    		}
    	}
    	// Add Pinned Items
    	PieItem pin = makeItem(mContext.getResources().getDrawable(R.drawable.panel_item), 1, false);
    	// The pin item counts as one more center item, so the filler counts below include it.
    	mPie.addItem(pin);
    	taskItemCount = taskItemCount + 1;
    	for(ComponentName component : getPinnedApps()){
    		if (component != null){
    			ActivityInfo activityInfo = null;
    			try{
    				// Components that no longer resolve throw here and are skipped.
    				activityInfo = mPackageManager.getActivityInfo(component, PackageManager.GET_RECEIVERS);
    			} catch(Exception e) {
    				//nothing to do here
    			}
    			if(activityInfo != null){
    				Drawable icon = activityInfo.loadIcon(mPackageManager);
    				if (icon != null){
    					// Icons larger than 96 px on a side are redrawn at mItemSize; a null icon
    					// still yields an item, just with no drawable.
    					if((icon.getIntrinsicHeight() > 96) || (icon.getIntrinsicWidth() > 96)){
    						icon = resizeDrawable(icon);
    					}
    				}
	    			PieItem app = makeItem(icon, 1, false);
	    			setClickListener(this, app);
	    			app.getView().setTag(component);
	    			pin.addItem(app);
	    			pinnedItemCount = pinnedItemCount + 1;
    			}
    		}
    	}
    	// Fill Pin with Empties
    	if (taskItemCount > pinnedItemCount + 1){
    		for (int z = 0; z < (taskItemCount - pinnedItemCount - 1); z++){
    			pin.addItem(makeFiller());
    		}
    	}
    	// Fill Center with Empties
		int fillerNeeded = 6 - taskItemCount;
		for (int b = 0; b < fillerNeeded; b++){
			mPie.addItem(makeFiller());
			taskItemCount = taskItemCount + 1;
		}
    }
    

    @Override
    public void onClick(View v) {
        // The tag set in populateMenu decides the action.
        if (v.getTag() instanceof ActivityManager.RecentTaskInfo) {
        	ActivityManager.RecentTaskInfo info = (ActivityManager.RecentTaskInfo) v.getTag();
	        try {
	    		// Uses the package's launch intent rather than the task's base intent; when the
	    		// package has none, the exception is caught and nothing starts.
	    		Intent intent = mPackageManager.getLaunchIntentForPackage(info.baseIntent.getComponent().getPackageName());
	            intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
	    		mContext.startActivity(intent);
	        } catch (Exception e){
	        	// Nothing to do here
	        }
        } else if (v.getTag() instanceof String) {
        	String packageName = (String) v.getTag();
        	// Only background processes of the package are killed; a foreground app keeps running.
        	mActivityManager.killBackgroundProcesses(packageName);
        } else if (v.getTag() instanceof ComponentName) {
        	ComponentName component = (ComponentName) v.getTag();
        	try {
				Intent intent = new Intent();
				intent.setComponent(component);
	            intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
	    		mContext.startActivity(intent);
        	} catch (Exception e) {
        		// Falls back to the package's launch intent when the pinned component can't be
        		// started directly; without one the tap does nothing.
        		Intent intent = mPackageManager.getLaunchIntentForPackage(component.getPackageName());
        		if (intent != null) {
		            intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
		    		mContext.startActivity(intent);
        		}
        	}
        }
    }
    
    protected PieItem makeItem(Drawable image, int level, boolean running) {
        ImageView view = new ImageView(mContext);
        if (image != null){
			// Drawables larger than mItemSize on either side are redrawn to fit; smaller ones are
			// used as they are.
			if((image.getIntrinsicHeight() > mItemSize) || (image.getIntrinsicWidth() > mItemSize)){
				view.setBackgroundDrawable(resizeDrawable(image));
			} else {
				view.setBackgroundDrawable(image);
			}
		} else {
			view.setBackgroundDrawable(image);
		}
        // The view is fixed at an mItemSize square whatever the drawable.
        view.setMinimumWidth(mItemSize);
        view.setMinimumHeight(mItemSize);
        view.setScaleType(ImageView.ScaleType.CENTER);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mItemSize, mItemSize);
        view.setLayoutParams(lp);
        return new PieItem(view, level, running);
    }
    
    /**
     * Returns the pinned components from the PINNED string set, in the set's iteration order; the
     * list is empty when nothing is stored.
     */
    private ArrayList<ComponentName> getPinnedApps(){
		Set<String> componentString = new HashSet<String>();
		ArrayList<ComponentName> componentName = new ArrayList<ComponentName>();
		componentString = mSharedPreferences.getStringSet(Constants.PINNED, null);
		if (componentString != null){
			ArrayList<String> pinnedNames = new ArrayList<String>(componentString);
			if (!PlusKey.Check(mContext)){
				// Without Plus Key only the first pinned app is kept
				for (int i = pinnedNames.size() - 1; i >= 1; i--){
					pinnedNames.remove(i);
				}
			}
			for (String component: pinnedNames){
				// Strings that unflattenFromString can't parse become null entries, which
				// populateMenu skips.
				componentName.add(ComponentName.unflattenFromString(component));
			}
			return componentName;
		} else {
			return componentName;
		}
	}
    
    /**
     * Returns a new bitmap drawable of mItemSize square; the source drawable's bounds are changed
     * by setBounds as a side effect.
     */
    private Drawable resizeDrawable(Drawable image){
    	// Draws any drawable, adaptive and vector icons too, into a square bitmap, so the aspect
    	// ratio is not kept.
		final Bitmap bitmapOrig = Bitmap.createBitmap(mItemSize, mItemSize, Bitmap.Config.ARGB_8888);
		image.setBounds(0, 0, mItemSize, mItemSize);
		image.draw(new Canvas(bitmapOrig));
		return new BitmapDrawable(mContext.getResources(), bitmapOrig);
    }
    

    protected PieItem makeFiller() {
        // Fillers carry a null view and never get a click listener, so they have no icon and no
        // action.
        return new PieItem(null, 1, false);
    }

    @Override
    public void stopEditingUrl() {
    }
    
    /**
     * Does nothing unless the memory display preference is on and getMemoryView has created both
     * views.
     */
    public void showMemoryView(boolean show){
    	if(mSharedPreferences.getBoolean(Constants.MEMORY_DISPLAY, true)){
	    	if ((mMemoryBar != null) && (mMemoryTextView != null)){
	    		if (show){
	    			if (mTotalMemory == -1){
	    			   mTotalMemory = getTotalMemory();
	    			}
	    			mMemoryBar.setMax(mTotalMemory);
	    		 	// Progress shows memory in use: 2000 MB total with 500 MB free gives 1500 of
	    		 	// 2000.
	    		 	mMemoryBar.setProgress(mTotalMemory - getAvailableMemory());  
	    		    mMemoryBar.setVisibility(View.VISIBLE);
	    		    mMemoryTextView.setText("Free RAM: " + Integer.toString(getAvailableMemory()) + "MB");
	    		    mMemoryTextView.setVisibility(View.VISIBLE);
	    		} else {
	    			mMemoryBar.setVisibility(View.GONE);
	    			mMemoryTextView.setVisibility(View.GONE);
	    		}
	    	} 
    	}
    }
    
    /**
     * Both views start hidden; showMemoryView(true) makes them visible with current values.
     */
    private LinearLayout getMemoryView(){
    	LinearLayout memoryView = new LinearLayout(mContext);
    	memoryView.setOrientation(LinearLayout.VERTICAL);
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	memoryView.setLayoutParams(lp);
    	mMemoryBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
    	mMemoryBar.setLayoutParams(lp);
    	memoryView.addView(mMemoryBar);
    	mMemoryBar.setVisibility(View.GONE);
    	
    	mMemoryTextView = new TextView(mContext);
    	LinearLayout.LayoutParams lpt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	mMemoryTextView.setLayoutParams(lpt);
    	mMemoryTextView.setTextColor(Color.rgb(57, 146, 181));
    	mMemoryTextView.setBackgroundColor(Color.argb(200, 0, 0 ,0));
    	memoryView.addView(mMemoryTextView);
    	mMemoryTextView.setVisibility(View.GONE);
    	return memoryView;
    }
    
    private int getAvailableMemory() {
    	ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
    	mActivityManager.getMemoryInfo(memInfo);
        // Bytes to whole megabytes, rounded down: 524288000 bytes gives 500.
        long availableMegs = memInfo.availMem / 1048576L;
        return (int) availableMegs; 
    }
    
    public int getTotalMemory() {
        // Parses the first line of /proc/meminfo, such as MemTotal: 2048000 kB; the second token
        // is kB, times 1024 gives bytes, and dividing by 1048576 gives 2000 MB. Any failure
        // returns 0.
        long memory = 0;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            String line = bufferedReader.readLine();
            String[] array = line.split("\\s+");
            memory = Long.valueOf(array[1]).longValue() * 1024;
            bufferedReader.close();
        } catch (Exception e) {
        }
        return (int) (memory / 1048576);
    }
   
}
