/*
 * Progress widget that evaluates its config expressions for percentage, status and animation
 * hiding. On completion it can refresh the nearest ancestor widget marked for refresh on progress
 * complete: that container's bean is reloaded in the location's bundle, then the container is
 * pre-rendered again.
 */
package com.elnovio.pl.web.value;

import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.widget.Widget;

import entity.KeyableBean;

public class ProgressValueWidget<T extends ProgressValueWidgetConfig> extends AbstractProgressBarWidget<T> {

  public ProgressValueWidget(T config) {
    super(config);
  }

  public int getProgressPercentage() {
    // The result is cast to Number and truncated, so 42.9 gives 42 and 150 is clamped to 100.
    Number value = (Number) getConfig().getPercentage().invoke(this);
    int percentageCompleted = value.intValue();
    // Only the upper bound is clamped; negatives pass through and render as unknown progress.
    if (percentageCompleted > 100) {
      percentageCompleted = 100;
    }
    return percentageCompleted;
  }

  public String getProgressStatus() {
    return ExpressionUtil.asStringOrEmpty(getConfig().getStatus(), this);
  }

  public boolean hasActionOnComplete() {
    return getConfig().getActionListener() != null;
  }

  public boolean isHideAnimation() {
    IMethodHandle hideAnimation = getConfig().getHideAnimation();
    // Only a result of Boolean.TRUE hides it; null handles and other results do not.
    return hideAnimation != null && Boolean.TRUE.equals(hideAnimation.invoke(this));
  }

  public void refreshContainer() {
    final Widget containerToRefresh = getContainerToRefresh();
    if(containerToRefresh != null) {
      KeyableBean beanToRefresh = containerToRefresh.getBeanToRefreshOnProgressComplete();
      // Beans are refreshed before pre-rendering so the container renders from reloaded data.
      if(beanToRefresh != null) {
        ((EntityBundleImpl) getLocation().getBundle()).refreshBeans(CollectionUtil.asList(beanToRefresh));
      }
      // The container is pre-rendered even when it has no bean to refresh.
      containerToRefresh.preRender(null);
    }
  }

  private Widget getContainerToRefresh() {
    return (Widget) PCFElementFindUtil.findAncestorByCriteria(this, pcfElement ->
            pcfElement instanceof Widget && ((Widget) pcfElement).isRefreshOnProgressComplete());
  }

}
