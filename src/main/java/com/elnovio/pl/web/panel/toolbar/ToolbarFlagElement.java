/*
 * A widget that reports whether a named toolbar flag is active, caching the evaluated condition
 * through cacheBoolean under the flag's request-cache key.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.PCFElementFlag;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.widget.Widget;

public class ToolbarFlagElement
  extends Widget<ToolbarFlagElementConfig>
{
  public ToolbarFlagElement(ToolbarFlagElementConfig config)
  {
    super(config);
  }

  public boolean isActive() {
    return cacheBoolean(PCFElementFlag.TOOLBAR_FLAG_ACTIVE_REQUEST_CACHE, this::isActiveImpl);
  }

  private boolean isActiveImpl() {
    IMethodHandle condition = getConfig().getCondition();
    // With no condition the flag is active; a condition returning null or any non-TRUE value makes
    // it inactive.
    return condition == null || Boolean.TRUE.equals(condition.invoke(this));
  }

  public String getName() {
    return getConfig().getName();
  }
}
