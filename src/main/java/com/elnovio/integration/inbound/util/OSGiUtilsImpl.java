package com.elnovio.integration.inbound.util;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * OSGiUtils over the bundle context of the bundle that registers it: a declarative services
 * component (OSGI-INF/com.elnovio.integration.inbound.util.OSGiUtilsImpl.xml) whose runtime hands
 * the context to activate.
 */
public class OSGiUtilsImpl implements OSGiUtils {

  private volatile BundleContext _bundleContext;

  protected void activate(BundleContext bundleContext) {
    _bundleContext = bundleContext;
  }

  protected void deactivate() {
    _bundleContext = null;
  }

  @Override
  public Object lookupService(String className) {
    BundleContext bundleContext = _bundleContext;
    ServiceReference<?> reference = bundleContext.getServiceReference(className);
    return reference == null ? null : bundleContext.getService(reference);
  }
}
