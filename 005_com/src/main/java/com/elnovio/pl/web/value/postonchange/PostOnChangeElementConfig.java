/*
 * Holds the settings of a post-on-change element: an optional disable-post-on-enter expression, a
 * single onChange action listener and a target string, where the exact target DATA_ONLY marks a
 * data-only post. A shared predicate decides which config kinds may act as targets.
 */
package com.elnovio.pl.web.value.postonchange;

import com.google.common.base.Predicate;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.detailview.DetailViewWidgetConfig;
import com.elnovio.pl.web.detailview.LabelWidgetConfig;
import com.elnovio.pl.web.detailview.inputs.InputSetWidgetConfig;
import com.elnovio.pl.web.listview.ListViewWidgetConfig;
import com.elnovio.pl.web.panel.PanelRefWidgetConfig;
import com.elnovio.pl.web.value.ValueWrapperWidgetConfig;

import gw.pl.util.Assert;

public class PostOnChangeElementConfig extends PCFElementConfig {
  /**
   * Accepts panel refs, detail views, list views, value wrappers, input sets and labels, and
   * rejects any other config kind.
   */
  private static final Predicate<PCFElementConfig> IS_VALID_TARGET = new Predicate<PCFElementConfig>() {
    @Override
    public boolean apply(PCFElementConfig elementConfig) {
      return
        elementConfig instanceof PanelRefWidgetConfig ||
          elementConfig instanceof DetailViewWidgetConfig ||
          elementConfig instanceof ListViewWidgetConfig ||
          elementConfig instanceof ValueWrapperWidgetConfig ||
          elementConfig instanceof InputSetWidgetConfig ||
          elementConfig instanceof LabelWidgetConfig;
    }
  };
  public static final String DATA_ONLY = "DATA_ONLY";

  private IMethodHandle _disablePostOnEnter;
  private ActionListener _onChange;
  private String _target;

  public static Predicate<PCFElementConfig> isValidTarget() {
    return IS_VALID_TARGET;
  }

  public IMethodHandle getDisablePostOnEnter() {
    return _disablePostOnEnter;
  }

  /**
   * Uses an exact, case-sensitive match against DATA_ONLY, and a null target yields false.
   */
  public boolean isDataOnly() {
    return DATA_ONLY.equals(_target);
  }

  public ActionListener getOnChangeActionListener() {
    return _onChange;
  }

  public void setOnChange(ActionListener onChange) {
    // The argument is null on the first call and a message naming this config on any later call,
    // and the check runs before the field is overwritten.
    Assert.check(_onChange == null ? null : "Cannot set multiple onChange listeners on " + this);
    _onChange = onChange;
  }

  public String getTarget() {
    return _target;
  }

  public void setTarget(String target) {
    _target = target;
  }
}
