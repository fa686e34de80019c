package gw.api.server;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a plugin implementation with the lowest server availability level at which it may run.
 * An implementation without it runs from MAINTENANCE on.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Availability
{
  AvailabilityLevel value();
}
