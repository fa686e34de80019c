/*
 * Holds three settings for a post-on-change element: a method handle for disabling post on enter,
 * a change listener and a defer-update flag. The class only exposes getters for them.
 */
package com.elnovio.pl.web.value.postonchange;

import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;

/**
 * Parent config for PostOnChange and ScalarPostOnChange actions
 */
public class PostOnChangeElementConfig extends PCFElementConfig {

  private IMethodHandle _disablePostOnEnter;
  private ActionListener _onChange;
  /**
   * No field has an initializer, so an unset handle or listener reads as null and an unset flag as
   * false. PostOnChangeElement.isDeferUpdate reads this flag.
   */
  private boolean _deferUpdate;

  public IMethodHandle getDisablePostOnEnter() {
    return _disablePostOnEnter;
  }

  public ActionListener getOnChangeActionListener() {
    return _onChange;
  }

  public boolean isDeferUpdate() {
    return _deferUpdate;
  }
}
