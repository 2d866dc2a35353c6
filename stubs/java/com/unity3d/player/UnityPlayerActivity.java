// Stand-in for the Unity engine's host activity: a plain Activity, no engine is run.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
