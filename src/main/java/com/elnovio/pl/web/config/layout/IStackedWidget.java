package com.elnovio.pl.web.config.layout;

import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.widget.IWidget;
import com.elnovio.pl.web.widget.WidgetConfig;

public interface IStackedWidget<C extends WidgetConfig & IStackedConfig> extends PCFThisSymbolProvider, IWidget<C> {


  /**
   * @return true if the element is stacked, false if it is not
   */
  default boolean isStacked() {
    final IMethodHandle stacked = getConfig().getStacked();
    // A missing attribute, or an expression yielding anything but Boolean.TRUE (including null),
    // counts as not stacked.
    return stacked != null && Boolean.TRUE.equals(stacked.invoke(this));
  }
}
