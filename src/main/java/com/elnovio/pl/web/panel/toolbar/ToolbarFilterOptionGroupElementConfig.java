package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;

/**
 * Config object for toolbar filter option group object.  An option group is simply a group of mutually exclusively filters and is rendered to the client in a manner that indicates that option group.
 *
 */
public class ToolbarFilterOptionGroupElementConfig extends PCFElementConfig {
  /**
   * The filters expression yields an IFilter array. Either field may be null, and the element
   * handles that case.
   */
  private IMethodHandle _filters;
  private IMethodHandle _visible;

  public IMethodHandle getVisible() {
    return _visible;
  }

  public IMethodHandle getFilters() {
    return _filters;
  }
}
