/*
 * Checks SetupWizard's next and previous buttons, which move through four ViewFlipper pages with a
 * sliding animation, and that each button closes the wizard when pressed past its end of the
 * pages.
 */
package com.CaltaTo.TaskUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {
	@Test
	public void nextAndPreviousSlideThroughFourPagesAndCloseAtBothEnds() {
		SetupWizard wizard = Robolectric.buildActivity(SetupWizard.class).setup().get();
		ViewFlipper pages = (ViewFlipper) wizard.findViewById(R.id.view_flipper);
		// Three taps on next move from child 0 to 3, so there are four pages.
		for (int page = 1; page <= 3; page++) {
			wizard.findViewById(R.id.next).performClick();
			assertEquals(page, pages.getDisplayedChild());
		}
		assertTrue(pages.getInAnimation() instanceof TranslateAnimation);
		wizard.findViewById(R.id.previous).performClick();
		assertEquals(2, pages.getDisplayedChild());
		// Returning to the last page does not close the wizard; the next tap after it does.
		wizard.findViewById(R.id.next).performClick();
		assertFalse(wizard.isFinishing());
		wizard.findViewById(R.id.next).performClick();
		assertTrue(wizard.isFinishing());

		wizard = Robolectric.buildActivity(SetupWizard.class).setup().get();
		// A fresh wizard is on its first page, so previous closes it.
		wizard.findViewById(R.id.previous).performClick();
		assertTrue(wizard.isFinishing());
	}
}
