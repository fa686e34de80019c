/*
 * Value widget config for templates that holds no value, allows no render id and cannot be grouped
 * by.
 */
package com.elnovio.pl.web.config.pcftemplate;

import com.elnovio.pl.web.value.ValueWidgetConfig;

public class TemplateValueWidgetConfig extends ValueWidgetConfig {

  @Override
  public boolean allowsRenderId()
  {
    return false;
  }

  @Override
  protected boolean shouldHaveValue() {
    return false;
  }

  @Override
  public boolean canBeGroupedBy() {
    return false;
  }
}
