// Stand-in for Unity's UnityPlayer, which only a Unity game's runtime has: it prints each message
// instead of delivering it to the game object. Compiled with the SDK, left out of its jar.
package com.unity3d.player;

public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", \"" + message + "\")");
	}
}
