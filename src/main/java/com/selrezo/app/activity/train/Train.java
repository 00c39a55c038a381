/*
 * A fragment whose creation does nothing beyond the framework's default handling.
 */
package com.selrezo.app.activity.train;

import android.app.Fragment;
import android.os.Bundle;

public class Train extends Fragment {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

}
