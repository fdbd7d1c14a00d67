/*
 * Cancel-button handler for the lock dialog that uses reflection to set mShowing to true, looking
 * the field up on the dialog's direct superclass. A failed lookup is only printed.
 */
package com.fennoto.common.market.feed;

import android.content.DialogInterface;

import java.lang.reflect.Field;

final class LockCancelListener implements DialogInterface.OnClickListener {

    public final void onClick(DialogInterface dialog, int which) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
