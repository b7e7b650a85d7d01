/*
 * Stand-in for the Android support library's AppCompatActivity (android.support.v7.app), which no
 * served registry has: a plain Activity, as the game's activity needs nothing more from it.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
