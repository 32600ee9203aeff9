/*
 * Forwards screen-off and screen-on broadcasts to a ScreenWatcher. For either action it passes the
 * new screen-off flag and stateOf's value to handleScreenChange, then records the flag with
 * setScreenOff.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

public final class ScreenStateReceiver extends BroadcastReceiver {
   public final ScreenWatcher controller;

   public ScreenStateReceiver(ScreenWatcher watcher) {
      Objects.requireNonNull(watcher);
      this.controller = watcher;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      boolean matches = intent.getAction().equals("android.intent.action.SCREEN_OFF");
      boolean screenOff = true;
      ScreenWatcher watcher;
      if (matches) {
         watcher = this.controller;
         // stateOf is read and handleScreenChange called before setScreenOff records the new flag.
         watcher.handleScreenChange(screenOff, ScreenWatcher.stateOf(watcher));
         ScreenWatcher.setScreenOff(this.controller, screenOff);
      } else {
         matches = intent.getAction().equals("android.intent.action.SCREEN_ON");
         // XOR with true flips the flag, so SCREEN_ON passes false; for any other action the
         // branch below is skipped and nothing is forwarded.
         screenOff = matches ^ screenOff;
         if (matches) {
            watcher = this.controller;
            watcher.handleScreenChange(screenOff, ScreenWatcher.stateOf(watcher));
            ScreenWatcher.setScreenOff(this.controller, screenOff);
         }

      }
   }
}
