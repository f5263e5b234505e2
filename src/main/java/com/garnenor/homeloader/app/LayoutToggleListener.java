/*
 * Click handler that moves the scroll panel of the form activity between sides, with scrollEnabled
 * recording the current state. One click saves copies of the form and scroll layout params in the
 * activity, then anchors the scroll panel right and the form to its left. The next click restores
 * those copies, with the form placed right of the scroll panel. Each click also counts as user
 * activity for the idle timer.
 */
package com.garnenor.homeloader.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garnenor.homeloader.R;

class LayoutToggleListener implements View.OnClickListener{
	
	final ZSFormViewActivity activity;

	LayoutToggleListener(final ZSFormViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.touched = true;
		activity.idleTimer.onUserActivity(activity);
		if (activity.scrollEnabled) {
			activity.scrollEnabled = false;


			activity.leftRightToggle.setImageDrawable(activity.getResources().getDrawable(R.drawable.right_selected));

			RelativeLayout.LayoutParams scrollLayoutParams_temp = (RelativeLayout.LayoutParams) activity.scrollLayout.getLayoutParams();
			// The cast selects the MarginLayoutParams constructor, so the saved copy keeps size
			// and margins but none of the relative rules.
			activity.scrollLayoutParams = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) scrollLayoutParams_temp);

			scrollLayoutParams_temp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			activity.scrollLayout.setLayoutParams(scrollLayoutParams_temp);
			
			RelativeLayout.LayoutParams formLayoutParams_temp = (RelativeLayout.LayoutParams) activity.formLayout.getLayoutParams();
			activity.formLayoutParams = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) formLayoutParams_temp);

			formLayoutParams_temp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			formLayoutParams_temp.addRule(RelativeLayout.LEFT_OF, R.id.scroll_layout);

			activity.formLayout.setLayoutParams(formLayoutParams_temp);
			

		} else {
			activity.scrollEnabled = true;
			

			activity.leftRightToggle.setImageDrawable(activity.getResources().getDrawable(R.drawable.left_selected));

			// Relies on formLayoutParams and scrollLayoutParams having been saved by the other
			// branch.
			activity.formLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			activity.formLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.scroll_layout);

			activity.formLayout.setLayoutParams(activity.formLayoutParams);
			activity.scrollLayout.setLayoutParams(activity.scrollLayoutParams);
		}
	}
	
}
