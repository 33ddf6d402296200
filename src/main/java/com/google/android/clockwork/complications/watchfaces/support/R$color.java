/*
 * Constant resource identifiers for three colour resources.
 */
package com.google.android.clockwork.complications.watchfaces.support;

public final class R$color {
	public static final int black_50 = 0x7f090028;
	public static final int complication_config_background_color = 0x7f090031;
	public static final int complication_config_slot_color = 0x7f090030;
}
