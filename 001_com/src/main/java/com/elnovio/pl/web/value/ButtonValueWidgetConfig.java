/*
 * A value widget config whose createMenuChild returns null, so it builds no menu child.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.action.ActionWidgetConfig;

public class ButtonValueWidgetConfig extends ValueWidgetConfig {

  protected ActionWidgetConfig createMenuChild() {
    return null;
  }
}
