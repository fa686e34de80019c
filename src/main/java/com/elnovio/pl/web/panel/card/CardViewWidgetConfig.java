/*
 * Configuration for card views: a styleable panel config that is also passed over when finding a
 * meaningful parent, with CV as its id suffix.
 */
package com.elnovio.pl.web.panel.card;

import com.elnovio.pl.web.config.layout.StyleablePanelWidgetConfig;
import com.elnovio.pl.web.panel.SkipWhenIdentifyingMeaningfulParent;

public class CardViewWidgetConfig extends StyleablePanelWidgetConfig implements SkipWhenIdentifyingMeaningfulParent {
  public static final String ID_SUFFIX = "CV";
}
