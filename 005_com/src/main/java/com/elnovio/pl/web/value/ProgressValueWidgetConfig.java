/*
 * Config for a progress widget: expressions for status, percentage and hiding the animation, plus
 * a lookup of the ancestor to refresh on completion.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementConfigFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.widget.WidgetConfig;

public class ProgressValueWidgetConfig extends ValueWidgetConfig {

  private IMethodHandle _status;
  private IMethodHandle _percentage;
  private IMethodHandle _hideAnimation;

  public IMethodHandle getStatus() {
    return _status;
  }

  public IMethodHandle getPercentage() {
    return _percentage;
  }

  public IMethodHandle getHideAnimation() {
    return _hideAnimation;
  }

  public WidgetConfig getContainerToRefresh() {
    // Walks up the config tree and takes the ancestor matched by the criteria, a widget config
    // whose refresh-on-progress-complete flag is set.
    return (WidgetConfig) PCFElementConfigFindUtil.findAncestor(this, new PCFElementConfigFindCriteria() {
      @Override
      public boolean isMatch(PCFElementConfig pcfElement) {
        return pcfElement instanceof WidgetConfig &&
            ((WidgetConfig) pcfElement).isRefreshOnProgressComplete();
      }
    });
  }
  
  protected boolean shouldHaveValue() {
    return false;
  }
}
