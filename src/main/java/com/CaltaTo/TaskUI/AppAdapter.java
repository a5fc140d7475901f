/*
 * Backs the app picker list: each row shows an activity's label and icon with a checkbox, and
 * checking boxes chooses which activities are pinned. The constructor seeds mSelectedItems from
 * the PINNED string set, and every checkbox click rewrites that preference as flattened component
 * names. Pins are capped at 5 when PlusKey.Check passes and at 1 otherwise.
 */
package com.CaltaTo.TaskUI;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AppAdapter extends ArrayAdapter<String> implements View.OnClickListener {
	/**
	 * Rows are drawn from this list; the string list passed to super only sets the row count.
	 */
	private ArrayList<AppObject> mItems = new ArrayList<AppObject>();
	/**
	 * Current pins, always matched by ComponentName equality rather than by object identity.
	 */
	private ArrayList<AppObject> mSelectedItems = new ArrayList<AppObject>();
	private Context mContext;
	private PackageManager mPackageManager;
	
	public AppAdapter(Context context, int textViewResourceId, ArrayList<String> items, ArrayList<AppObject> components) {
		super(context, textViewResourceId, items);
		this.mItems = components;
		mContext = context;
		mPackageManager = context.getPackageManager();
		loadData();
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.row, null);

		ActivityInfo info = null;
		// If the activity can't be looked up, the row keeps the layout's default title and icon.
		try {
			info = mPackageManager.getActivityInfo(mItems.get(position).getComponent(), PackageManager.GET_RECEIVERS);
		} catch (Exception e) { }
		
		TextView tt = (TextView) v.findViewById(R.id.title);
        if (tt != null && info != null){
        	CharSequence title = info.loadLabel(mPackageManager);
        	tt.setText(title);
    	}
        
        ImageView ii = (ImageView) v.findViewById(R.id.icon);
        if (ii != null && info != null){
        	Drawable d = resizeDrawable(info.loadIcon(mPackageManager));
        	ii.setBackgroundDrawable(d);
    	}
        
    	CheckBox cb = (CheckBox)v.findViewById(R.id.select);
    	// The tag carries the AppObject so onClick knows which app the box belongs to.
    	cb.setTag(mItems.get(position));
        
    	boolean searching = true;
    	for (int i = 0; searching && i < mSelectedItems.size(); i++) {
    		if (mSelectedItems.get(i).getComponent().equals(mItems.get(position).getComponent())) {
    			cb.setChecked(true);
    			searching = false;
    		}
    	}
    	cb.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		CheckBox cBox = (CheckBox) v;
		AppObject itemTag = (AppObject) cBox.getTag();
		
		// alreadySelected keeps the same component from being added twice.
		boolean alreadySelected = false;
		boolean searching = true;
		for (int i = 0; searching && i < mSelectedItems.size(); i++) {						
			if (mSelectedItems.get(i).getComponent().equals(itemTag.getComponent())) {	
				alreadySelected = true;
				searching = false;
			}
		}
		if (cBox.isChecked()) {
			int limit;
			// Up to 5 items with the plus key, 1 without.
			if (PlusKey.Check(mContext)) {
				limit = 5;
			} else { 
				limit = 1; 
			}
			// Example: the free version with one pin. Checking a second box finds size 1, which is
			// not below limit 1, so the toast shows and the box is unchecked to match the stored
			// state.
			if (mSelectedItems.size() < limit) {
				if (!alreadySelected) {
					mSelectedItems.add(itemTag);
				}
			} else {
				String s;
				if (PlusKey.Check(mContext)) {
					 s = "Maximum Number Of Items Allowed Is 5";
				} else {
					 s = "Item Limit Is 1 In Free Version. Unlock With The Plus Key";
				}
				Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
				cBox.setChecked(false);
			}
		} else {
			boolean notRemoved = true;
			for (int x = 0; notRemoved && x < mSelectedItems.size(); x++) {
				if (mSelectedItems.get(x).getComponent().equals(itemTag.getComponent())) {
					mSelectedItems.remove(x);
					notRemoved = false;
				}
			}
		}
		// The whole selection is written back on every click; commit saves it before returning.
		ArrayList<String> mSelectedComponentNames = new ArrayList<String>();
		for (AppObject app : mSelectedItems) {
			mSelectedComponentNames.add(app.getComponent().flattenToString());
		}
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		Set<String> set = new HashSet<String>();
		set.addAll(mSelectedComponentNames);
		mSharedPreferences.edit().putStringSet(Constants.PINNED, set).commit();
	}

	private Drawable resizeDrawable(Drawable image){
	    // Draws any drawable, adaptive and vector icons too, into a 92x92 px bitmap.
	    Bitmap bitmapOrig = Bitmap.createBitmap(92, 92, Bitmap.Config.ARGB_8888);
	    image.setBounds(0, 0, 92, 92);
	    image.draw(new Canvas(bitmapOrig));
	    return new BitmapDrawable(mContext.getResources(), bitmapOrig);
	}
	
	/**
	 * Called once from the constructor. Names whose activity can no longer be found are skipped,
	 * so they drop out of the stored set on the next click.
	 */
	private void loadData() {
		Set<String> set = new HashSet<String>();
		
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		set = mSharedPreferences.getStringSet(Constants.PINNED, null);

		if (set != null) {
			ArrayList<String> mSelectedComponentNames = new ArrayList<String>(set);
			if (!PlusKey.Check(mContext)) {
				// Free version keeps only the first pinned item
				for (int i = 1; i < mSelectedComponentNames.size();) {
					mSelectedComponentNames.remove(i);
				}
			}		
			for (String componentName : mSelectedComponentNames	) {
				ComponentName mComponentName = ComponentName.unflattenFromString(componentName);
				ActivityInfo app = null;
				try {
					app = mPackageManager.getActivityInfo(mComponentName, PackageManager.GET_RECEIVERS);
				} catch (Exception e) { }
				if (app != null) {
					mSelectedItems.add(new AppObject((String) app.loadLabel(mPackageManager), mComponentName));
				}
			}
		}	
	}
}
