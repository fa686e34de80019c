/*
 * Section widget for a panel set, marked to be skipped when looking for a meaningful parent.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.SectionWidget;

public class PanelSetWidget<T extends PanelSetWidgetConfig> extends SectionWidget<T>
  implements SkipWhenIdentifyingMeaningfulParent {

  public PanelSetWidget( T config ) {
    super( config );
  }

}
