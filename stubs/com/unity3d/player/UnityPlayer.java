// Stand-in for the Unity engine, which is not rebuilt: Unity sets the game's activity here.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;
}
