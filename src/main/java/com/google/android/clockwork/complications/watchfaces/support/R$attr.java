/*
 * Resource ids of the complication style attributes read by ComplicationStyle.
 * CustomAttributeParser sorts these numbers before calling obtainStyledAttributes, so their
 * relative order decides the lookup positions.
 */
package com.google.android.clockwork.complications.watchfaces.support;

public final class R$attr {
	public static final int complication_background_color = 0x7f010065;
	public static final int complication_border_color = 0x7f010066;
	public static final int complication_circle_border_style = 0x7f01006b;
	public static final int complication_color = 0x7f010062;
	public static final int complication_color_blend_opacity = 0x7f010063;
	public static final int complication_highlight_color = 0x7f010069;
	public static final int complication_icon_color = 0x7f010064;
	public static final int complication_image_color = 0x7f01006a;
	public static final int complication_main_text_color = 0x7f010067;
	public static final int complication_sub_text_color = 0x7f010068;
}
