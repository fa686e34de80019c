/*
 * Type-level annotation, allowed once per type, that holds an AvailabilityLevel and returns it
 * from getAvailability. Bootstrap.init() runs when the class initializes.
 */
package gw.xml.ws.annotation;

import gw.api.server.AvailabilityLevel;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.IWsiAvailabilityAnnotation;
import gw.lang.annotation.AnnotationUsage;
import gw.lang.annotation.UsageModifier;
import gw.lang.annotation.UsageTarget;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

@AnnotationUsage(target= UsageTarget.TypeTarget, usageModifier= UsageModifier.One)
public class WsiAvailability implements IWsiAvailabilityAnnotation, IGosuClassObject {
  /**
   * The only constructor overwrites this MAINTENANCE default with its argument, null included.
   */
  AvailabilityLevel _level = AvailabilityLevel.MAINTENANCE;;

  static {
    Bootstrap.init();
  }

  public WsiAvailability(AvailabilityLevel level) {
    _level = level;
  }

  @Override
  public AvailabilityLevel getAvailability() {
    return _level;
  }


  /**
   * Asks the Gosu runtime for this object's own type.
   */
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
