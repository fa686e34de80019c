/*
 * Config for an input-set reference, naming InputSetWidgetConfig as the config type the reference
 * points to.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.panel.AbstractRefWidgetConfig;

public class InputSetRefWidgetConfig extends AbstractRefWidgetConfig {

  private static final String[] INPUTSET = new String[]{"InputSet"};

  @Override
  protected Class<? extends SectionWidgetConfig> getReferenceType() {
    return InputSetWidgetConfig.class;
  }
}
