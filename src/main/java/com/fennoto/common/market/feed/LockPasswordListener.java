/*
 * Positive-button handler for the lock dialog that compares the trimmed text in
 * MarketConfig.lockPasswordInput with MarketConfig.lockPassword. A match records the activity
 * time, clears lockTriggered and sets mShowing to true. An empty or wrong entry sets mShowing to
 * false. Every branch ends with a short toast whose string is looked up by name.
 */
package com.fennoto.common.market.feed;

import android.content.DialogInterface;
import android.widget.Toast;

import com.fennoto.common.market.BaseActivity;

import java.lang.reflect.Field;

final class LockPasswordListener implements DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialog, int which) {
        // The input field is created by MarketConfig.showLockDialog, so that must run before this
        // click. Trimming makes an all-space entry count as empty.
        String inputPassword = MarketConfig.lockPasswordInput.getText().toString().trim();
        int resultId = 0;

        if (MarketConfig.lockPassword.equals(inputPassword)) {
            // Password correct
            MarketConfig.lastActiveTime = System.currentTimeMillis();
            // Clearing the flag lets MarketConfig.checkScreenTimeout trigger the lock again later.
            MarketConfig.lockTriggered = false;
            resultId = MarketConfig.getResourceId(
                    BaseActivity.getCurrentActivity().getResources(),
                    "trade_lockscreen_password_success", "string");

            try {
                // getDeclaredField searches only the class it is called on, hence the explicit
                // getSuperclass step.
                Field mShowing = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                mShowing.setAccessible(true);
                mShowing.set(dialog, true); // mShowing true lets the click close the dialog
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if ("".equals(inputPassword)) {
            // Empty password
            try {
                Field mShowing = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                mShowing.setAccessible(true);
                mShowing.set(dialog, false); // mShowing false keeps the dialog open
            } catch (Exception e) {
                e.printStackTrace();
            }
            resultId = MarketConfig.getResourceId(
                    BaseActivity.getCurrentActivity().getResources(),
                    "trade_lockscreen_password_isnull", "string");

        } else {
            // Wrong password
            try {
                Field mShowing = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                mShowing.setAccessible(true);
                mShowing.set(dialog, false); // mShowing false keeps the dialog open
            } catch (Exception e) {
                e.printStackTrace();
            }
            resultId = MarketConfig.getResourceId(
                    BaseActivity.getCurrentActivity().getResources(),
                    "trade_lockscreen_password_error_info", "string");
        }

        Toast.makeText(BaseActivity.getCurrentActivity(), resultId, Toast.LENGTH_SHORT).show();
    }


}
