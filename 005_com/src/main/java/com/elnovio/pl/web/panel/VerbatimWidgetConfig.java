/*
 * Static settings for verbatim text: a label expression, a label style class, an escape-HTML flag
 * and a warning flag, all exposed read-only.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.widget.WidgetConfig;

public class VerbatimWidgetConfig
    extends WidgetConfig
{
  /**
   * Protected, unlike the other fields, so subclasses can read or assign it directly.
   */
  protected IMethodHandle _label;
  private String _labelStyleClass;
  private boolean _escapeHTML;
  private boolean _warning;

  public boolean isEscapeHTML()
  {
    return _escapeHTML;
  }

  public IMethodHandle getLabel()
  {
    return _label;
  }

  public String getLabelStyleClass()
  {
    return _labelStyleClass;
  }

  public boolean isWarning() {
    return _warning;
  }

}
