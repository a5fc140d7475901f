/*
 * Steps through setup pages held in a ViewFlipper with Next and Previous buttons, animating each
 * move in its direction. Previous on the first page or Next on the page at index 3 closes the
 * activity.
 */
package com.CaltaTo.TaskUI;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

public class SetupWizard extends Activity implements View.OnClickListener {
	private ViewFlipper mViewFlipper;
	private Button mNext;
	private Button mPrevious;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_wizard);
        
        this.mViewFlipper = (ViewFlipper)this.findViewById(R.id.view_flipper);
        
        this.mNext = (Button)this.findViewById(R.id.next);
        this.mPrevious = (Button)this.findViewById(R.id.previous);
    	
    	this.mNext.setOnClickListener(this);
    	this.mPrevious.setOnClickListener(this);        
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.previous:
			if (mViewFlipper.getDisplayedChild() == 0){
				finish();
			} else {
				// Animations are set before each flip, so pages slide right when going back and
				// left when going forward.
				mViewFlipper.setInAnimation(this, R.anim.in_from_left);
				mViewFlipper.setOutAnimation(this, R.anim.out_to_right);
				mViewFlipper.showPrevious();
			}
			break;
			
		case R.id.next:
			// Index 3 is treated as the last page, so Next finishes the activity there instead of
			// flipping on.
			if (mViewFlipper.getDisplayedChild() == 3){
				finish();
			} else {
				mViewFlipper.setInAnimation(this, R.anim.in_from_right);
				mViewFlipper.setOutAnimation(this, R.anim.out_to_left);
				mViewFlipper.showNext();
			}
			break;
		}
		
	}


}
