/*
 * Stand-in for the Unity player: UnitySendMessage prints the object, method and message on one
 * line, where Unity would call the script.
 */
package com.unity3d.player;

public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
	}
}
