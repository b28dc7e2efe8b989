/*
 * Maps a user's interactivity status string to a drawable id in one expression.
 */
package com.calmevia.util;

import com.calmevia.constants.Constants;
import com.calmevia.ui.R;

public class InteractiveStatusIconFactory
{
	public static int createInteractiveStatusIcon(String mInteractiveStatus)
	{
		// Checks run in order; all but the deliver check ignore case, and a null or unmatched
		// status falls through to interactive_join.
		return Constants.USER_INTERACTIVITY_STATUS_COMMIT.equalsIgnoreCase(mInteractiveStatus) ? R.drawable.interactive_joined :
				Constants.USER_INTERACTIVITY_STATUS_AWARD.equalsIgnoreCase(mInteractiveStatus) ? R.drawable.interactive_rewards :
				Constants.USER_INTERACTIVITY_STATUS_DELIVER.equals(mInteractiveStatus) ? R.drawable.interactive_deliver :
				Constants.USER_INTERACTIVITY_STATUS_EXPIRED.equalsIgnoreCase(mInteractiveStatus) ? R.drawable.interactive_invalid : R.drawable.interactive_join;
	}
}
