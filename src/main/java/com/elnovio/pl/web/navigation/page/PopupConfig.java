/*
 * Popup configuration with exactly the settings of PageConfig and nothing added.
 */
package com.elnovio.pl.web.navigation.page;

public class PopupConfig extends PageConfig {
}
