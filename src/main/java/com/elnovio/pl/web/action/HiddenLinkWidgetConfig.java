/*
 * Config type for HiddenLinkWidget, adding nothing to LinkWidgetConfig.
 */
package com.elnovio.pl.web.action;

public class HiddenLinkWidgetConfig extends LinkWidgetConfig {
}
