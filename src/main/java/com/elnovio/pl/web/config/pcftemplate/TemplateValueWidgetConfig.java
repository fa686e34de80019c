/*
 * Value widget config for templates that opts out of grouping and of render ids by returning false
 * for both.
 */
package com.elnovio.pl.web.config.pcftemplate;

import com.elnovio.pl.web.value.ValueWidgetConfig;

public class TemplateValueWidgetConfig extends ValueWidgetConfig {
  @Override
  public boolean canBeGroupedBy() {
    return false;
  }

  @Override
  public boolean allowsRenderId() {
    return false;
  }
}
