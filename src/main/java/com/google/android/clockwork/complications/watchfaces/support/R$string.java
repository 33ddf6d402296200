/*
 * Resource id of the label shown when no background image provider is set.
 */
package com.google.android.clockwork.complications.watchfaces.support;

public final class R$string {
	public static final int none_background_image_provider = 0x7f0e002a;
}
