package gw.api.intentionallogging;

import com.elnovio.pl.system.dependency.PLDependencies;

import org.slf4j.Marker;

/**
 * An intentional logging element, identified by an {@link ILElementIdentifier} and logged with a {@link Marker},
 * whose logging can be enabled or disabled.
 */
public interface ILElement {

  ILElementIdentifier getIdentifier();

  Marker getMarker();

  /**
   * The flag is held by the shared intentional logging configuration under this element's marker,
   * so the element itself carries no state beyond its identifier and marker.
   */
  default void setEnabled(boolean enabled) {
    PLDependencies.getIntentionalLoggingConfiguration().setEnabledForMarker(getMarker(), enabled);
  }

  default boolean isEnabled() {
    return PLDependencies.getIntentionalLoggingConfiguration().isEnabled(getMarker());
  }

  /**
   * Enable or disable Intentional Logging as a whole.
   * @param enabled status of enable
   */
  static void setIntentionalLoggingEnabled(boolean enabled) {
    // This is the global switch and is separate from the per-element setting made through
    // setEnabled.
    PLDependencies.getIntentionalLoggingConfiguration().setEnabled(enabled);
  }

  /**
   * Is Intentional Logging enabled as a whole.
   * @return status of enabled
   */
  static boolean isIntentionalLoggingEnabled() {
    return PLDependencies.getIntentionalLoggingConfiguration().isEnabled();
  }

  static ILElement of(ILElementIdentifier identifier, Marker marker) {
    // Each call builds a new anonymous instance that keeps Object identity equality, so two
    // results with equal identifiers are still unequal objects.
    return new ILElement() {
      @Override
      public ILElementIdentifier getIdentifier() {
        return identifier;
      }
      @Override
      public Marker getMarker() {
        return marker;
      }
    };
  }
}
