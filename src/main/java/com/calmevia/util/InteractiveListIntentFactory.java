/*
 * Maps a user's interactive status string to the activity class that should open for it. The
 * award, deliver, commit and expired statuses each have their own screen, and any other value,
 * including null, opens the voting screen.
 */
package com.calmevia.util;

import com.calmevia.constants.Constants;
import com.calmevia.ui.interactive.InteractiveContentThirdActivity;
import com.calmevia.ui.interactive.InteractiveContentVoteActivity;
import com.calmevia.ui.interactive.InteractiveExpiredActivity;
import com.calmevia.ui.user.PrizeDeliverdActivity;
import com.calmevia.ui.user.PrizeWinningActivity;

public class InteractiveListIntentFactory {

    public static Class createInteractiveJumpIntentActivity(
            String mInteractiveStatus) {
        Class mIntentClass = null;

        if (Constants.USER_INTERACTIVITY_STATUS_AWARD.equals(mInteractiveStatus)) {
            mIntentClass = PrizeWinningActivity.class;
        } else if (Constants.USER_INTERACTIVITY_STATUS_DELIVER
                .equalsIgnoreCase(mInteractiveStatus)) {
            mIntentClass = PrizeDeliverdActivity.class;
        } else if (Constants.USER_INTERACTIVITY_STATUS_COMMIT
                .equals(mInteractiveStatus)) {
            mIntentClass = InteractiveContentThirdActivity.class;
        } else if (Constants.USER_INTERACTIVITY_STATUS_EXPIRED
                .equals(mInteractiveStatus)) {
            mIntentClass = InteractiveExpiredActivity.class;
        } else {
            mIntentClass = InteractiveContentVoteActivity.class;
        }

        return mIntentClass;
    }
}
