/*
 * Resource id of the layered template icon that style preferences wrap their icons in.
 */
package com.google.android.clockwork.complications.watchfaces.support;

public final class R$drawable {
	public static final int preference_icon = 0x7f020030;
}
