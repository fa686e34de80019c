/*
 * Styleable panel config for a panel set, also skipped as a meaningful parent.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.layout.StyleablePanelWidgetConfig;

public class PanelSetWidgetConfig extends StyleablePanelWidgetConfig
  implements SkipWhenIdentifyingMeaningfulParent {

}
