/*
 * Callback that configures a service port, named by service and port QNames, through a WsdlConfig.
 */
package gw.xml.ws;

import gw.lang.reflect.gs.IGosuClassObject;

import javax.xml.namespace.QName;

import manifold.internal.runtime.Bootstrap;

public interface IWsiWebserviceConfigurationProvider extends IGosuClassObject
{
  /**
   * Interface fields are static, so initializing this one is what runs Bootstrap.init() when the
   * interface initializes.
   */
  public boolean begin$ = begin$();
  public static boolean begin$() {
    Bootstrap.init();
    return true;
  }

  public void configure(QName serviceName, QName portName, WsdlConfig config);
}
