/*
 * Type-level annotation object that carries one availability level. The level is set once in the
 * constructor and returned unchanged through the availability-annotation interface. The usage
 * settings allow at most one of these on a type.
 */
package gw.xml.ws.annotation;

import gw.api.server.AvailabilityLevel;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.IWsiAvailabilityAnnotation;
import gw.lang.annotation.AnnotationUsage;
import gw.lang.annotation.UsageModifier;
import gw.lang.annotation.UsageTarget;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.GosuClassPathThing;
import gw.lang.reflect.gs.IGosuClassObject;

/**
 * This annotation specifies the system availability level when this webservice is requested
 */
@AnnotationUsage(target=UsageTarget.TypeTarget, usageModifier = UsageModifier.One)
public class WsiAvailability implements IWsiAvailabilityAnnotation, IGosuClassObject {
  /**
   * Starts at MAINTENANCE, but the only constructor always overwrites it with its argument, so
   * this default is never what getAvailability returns; a null argument is stored as given.
   */
  AvailabilityLevel _level = AvailabilityLevel.MAINTENANCE;

  static {
    GosuClassPathThing.init();
  }

  public WsiAvailability(AvailabilityLevel level) {
    _level = level;
  }
  @Override
  public AvailabilityLevel getAvailability() {
    return _level;
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
