/*
 * Constant resource identifiers for dimension resources covering complication borders, dashes,
 * ranged-value rings and configuration slot sizes. Each value is an id to pass to a Resources
 * lookup such as getDimension, not a size itself.
 */
package com.google.android.clockwork.complications.watchfaces.support;

public final class R$dimen {
	public static final int circle_complication_ranged_value_padding = 0x7f0a0043;
	public static final int circle_complication_ranged_value_ring_width = 0x7f0a0042;
	public static final int complication_border_stroke = 0x7f0a0047;
	public static final int complication_config_dash_border_off_interval = 0x7f0a005b;
	public static final int complication_config_dash_border_on_interval = 0x7f0a005a;
	public static final int complication_config_icon_size = 0x7f0a0056;
	public static final int complication_config_plus_sign_width = 0x7f0a0059;
	public static final int complication_config_slot_dash_border_width = 0x7f0a0057;
	public static final int complication_config_slot_normal_border_width = 0x7f0a0058;
	public static final int complication_dash_gap = 0x7f0a004a;
	public static final int complication_dash_length = 0x7f0a0048;
	public static final int complication_dash_width = 0x7f0a0049;
}
