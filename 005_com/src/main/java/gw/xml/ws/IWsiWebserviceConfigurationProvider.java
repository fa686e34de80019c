package gw.xml.ws;

import gw.lang.reflect.gs.GosuClassPathThing;
import gw.lang.reflect.gs.IGosuClassObject;

import javax.xml.namespace.QName;

/**
 * N.B.: This class is for internal use only and is not supported in published APIs.
 */
public interface IWsiWebserviceConfigurationProvider extends IGosuClassObject
{
  /**
   * Interfaces cannot have static blocks, so initializing this constant runs class path setup when
   * the interface is first initialized.
   */
  boolean begin$ = begin$();
  public static boolean begin$() {
    GosuClassPathThing.init(); return true;
  }

  public void configure(QName serviceName, QName portName, WsdlConfig config);
}
