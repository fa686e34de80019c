/*
 * Gates JMX notifications in front of a delegate handler taken from a supplier.
 * processNotification asks the subclass's shouldSendNotification and only on true hands both
 * strings to the delegate. Type, description and class always come from the current delegate.
 */
package com.elnovio.pl.system.management.notification;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Supplier;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.plugin.management.Notification;

public abstract class AbstractJMXNotificationHandler implements JMXNotificationHandler {

  /**
   * Queried on every call, so each method uses whatever handler the supplier returns at that
   * moment.
   */
  private final Supplier<JMXNotificationHandler> _delegateSupplier;

  public AbstractJMXNotificationHandler(Supplier<JMXNotificationHandler> handlerSupplier) {
    _delegateSupplier = handlerSupplier;
  }

  private JMXNotificationHandler getDelegate() {
    return _delegateSupplier.get();
  }

  @Override
  public String getNotificationType() {
    return getDelegate().getNotificationType();
  }

  @Override
  public String getDescription() {
    return getDelegate().getDescription();
  }

  @Override
  public Class<? extends Notification> getNotificationClass() {
    return getDelegate().getNotificationClass();
  }

  @Override
  public final synchronized void processNotification(String mbeanName, String jmxMessage) {
    if (!shouldSendNotification()) {
      return;
    }
    final JMXNotificationHandler delegate = getDelegate();
    if (delegate != null) {
      delegate.processNotification(mbeanName, jmxMessage);
    }
  }

  protected abstract boolean shouldSendNotification();

  @VisibleForTesting
  protected long getCurrentTime() {
    return PLDependencies.getSystemClock().currentTimeMillis();
  }
}
