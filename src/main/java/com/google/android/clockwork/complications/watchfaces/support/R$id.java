/*
 * View and layer ids. nested_icon names the layer that receives a preference's original icon.
 */
package com.google.android.clockwork.complications.watchfaces.support;

public final class R$id {
	public static final int canvas = 0x7f0c0033;
	public static final int nested_icon = 0x7f0c0056;
	public static final int swipeLayout = 0x7f0c0032;
}
