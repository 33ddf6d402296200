/*
 * Constant resource identifier for one layout resource.
 */
package com.google.android.clockwork.complications.watchfaces.support;

public final class R$layout {
	public static final int complication_interactive_config_layout = 0x7f040005;
}
