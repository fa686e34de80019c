/*
 * Configuration for a verbatim widget: a label expression, an optional extra style class for the
 * label, an HTML escaping flag that is on by default, and a warning flag. It counts as testable
 * when the inherited check says so or when it has an id, and reports a value element as its smoke
 * test type.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsString;
import com.elnovio.pl.web.widget.WidgetConfig;

import org.apache.commons.lang.StringUtils;

public class VerbatimWidgetConfig extends WidgetConfig {

  protected NoArgExpression _label = new NoArgExpressionAsString(this, "label");
  private String _labelStyleClass;
  /**
   * Defaults to true, so labels are escaped unless this is turned off.
   */
  private boolean _escapeHTML = true;
  private boolean _warning;

  public boolean isEscapeHTML()
  {
    return _escapeHTML;
  }

  public void setEscapeHTML(boolean escapeHTML)
  {
    _escapeHTML = escapeHTML;
  }

  public BaseMethodCall getLabel()
  {
    return _label.get();
  }

  public void setLabel(String label)
  {
    this._label.set(label);
  }

  public String getLabelStyleClass()
  {
    return _labelStyleClass;
  }

  public void setLabelStyleClass(String labelStyleClass)
  {
    this._labelStyleClass = labelStyleClass;
  }

  public boolean isWarning()
  {
    return _warning;
  }

  public void setWarning(boolean warning)
  {
    _warning = warning;
  }

  @Override
  public boolean isTestable()
  {
    // A non-empty id alone is enough to make the widget testable.
    return super.isTestable() || !StringUtils.isEmpty(getId());
  }

  @Override
  public String getSmokeTestBaseType()
  {
    return "gw.smoketest.platform.web.ValueElement";
  }
}
