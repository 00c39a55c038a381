/*
 * A progress bar that holds a java.util.Timer and has a method that restarts it with an empty task
 * scheduled every 100 milliseconds.
 */
package com.selrezo.app.custom_control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import java.util.Timer;
import java.util.TimerTask;

public class AutoProgressBar extends ProgressBar {

  private TimerTask timerTask;
  private Timer timer = new Timer();

  public AutoProgressBar(Context context) {
    super(context);
  }

  public AutoProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private void StartInit() {
    timer = new Timer();
    // Delay 0 and period 100 ms: the task runs at once, then every tenth of a second on the
    // timer's own thread.
    timer.schedule(new TimerTask() {
      @Override
      public void run() {

      }
    }, 0, 100);
  }

}
