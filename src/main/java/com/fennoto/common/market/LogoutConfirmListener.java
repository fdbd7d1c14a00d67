/*
 * Exit confirmation handler that, when the broker_key string is GTJ and currentPage is 0, logs out
 * through a protocol class found by name, and then always exits the app.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;

import java.lang.reflect.Method;

import com.fennoto.common.market.feed.MarketConfig;

final class LogoutConfirmListener implements DialogInterface.OnClickListener {
   final MainActivity activity;

   LogoutConfirmListener(MainActivity activity) {
      this.activity = activity;
   }
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      if ("GTJ".equals(activity.resources.getString(MarketConfig.getResourceId(activity.resources, "broker_key", "string")))) {
         if (MarketConfig.currentPage == 0) {
            try {
               // Loads protocolClassName, gets an instance from its static getInstance(int) with 0
               // and calls logout() on it; any failure is printed and does not stop the exit.
               Class extClazz = Class.forName(MarketConfig.protocolClassName);
               Method method = extClazz.getMethod("getInstance", int.class);
               Object extensionProtocol = method.invoke(null, 0);
               method = extClazz.getMethod("logout");
               method.invoke(extensionProtocol);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
      MainActivity.exitApp();
   }
}
