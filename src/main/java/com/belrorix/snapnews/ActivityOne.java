/*
 * An empty activity that adds no behaviour to Activity.
 */
package com.belrorix.snapnews;

import android.app.Activity;

public class ActivityOne extends Activity {

}
