package com.elnovio.pl.system.parameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Use this base class to check against disallowed value transitions of a configuration parameter.</p>
 * <p>
 * For example consider the parameter A, which can have values A1, A2 and A3. In case a value is changeable from A2 to A3, then
 * the disallowed transition from A1 to A2 can be defined as follows:
 * <pre>
 * public class AValueTransitionCheck extends RestrictConfigParamValueTransitionCheck<AValue> {
 *
 *   protected AValue parseParamValue(String paramValue) {
 *     return paramValue == null ? null : AValue.valueOf(paramValue.toUpperCase());
 *   }
 *
 *   protected void populateDisallowedValueTransitions() {
 *     addDisallowedValueTransition(A1, Arrays.asList(A2));
 *   }
 * }
 * </pre>
 * </p>
 */
public abstract class RestrictConfigParamValueTransitionCheck<T> {
  /**
   * Maps each old value to the new values it may not move to. HashMap accepts a null key, so null
   * can be registered as an old value.
   */
  private Map<T, List<T>> disallowedValueTransitions = new HashMap<T, List<T>>();

  protected RestrictConfigParamValueTransitionCheck() {
    // This runs from the base constructor, before subclass fields are initialised, so overrides
    // must not rely on their own instance fields. The map is already set because its initializer
    // runs before this body.
    populateDisallowedValueTransitions();
  }

  /**
   * Checks whether a transition of the config param to a new value is allowed or not.
   *
   * @param oldValueString The old value of the config param
   * @param newValueString The new value of the config param
   * @return true if the transition to the new value is allowed, false if the transition is not allowed.
   */
  public final boolean verifyTransition(String oldValueString, String newValueString) {
    // Both strings go through the subclass parser, and any exception it throws for an unrecognised
    // value propagates out of verifyTransition.
    T oldValue = parseParamValue(oldValueString);
    T newValue = parseParamValue(newValueString);

    return !isDisallowedTransition(oldValue, newValue);
  }

  /**
   * Adds the disallowed transitions from a certain old value to all defined new values.
   *
   * @param oldValue  The old value
   * @param newValues A list of new values which cannot be transitioned from the old value.
   */
  protected final void addDisallowedValueTransition(T oldValue, List<T> newValues) {
    // A second call with the same old value replaces the earlier list rather than merging with it.
    disallowedValueTransitions.put(oldValue, newValues);
  }

  /**
   * If a subclass has other kinds of restrictions besides simply disallowing a transition between two values, these
   * restrictions must be integrated in this method.
   * <p>
   * Example: Consider the following restrictions besides the simple disallowed transition between A1 and A2:
   * <ul>
   * <li>A2 can never be transitioned to A3.
   * <li>Need to prevent A-to-B transitions in case C is A.
   * </ul>
   * </p>
   * <p>
   * The above additional constraints can be implemented in the subclass as follows:
   * <pre>
   * public class AValueRestrictedTransitionCheck extends RestrictConfigParamValueTransitionCheck<AValue> {
   *
   *   protected AValue parseParamValue(String paramValue) {
   *     return paramValue == null ? null : AValue.valueOf(paramValue.toUpperCase());
   *   }
   *
   *   protected void populateDisallowedValueTransitions() {
   *     addDisallowedValueTransition(A1, Arrays.asList(A2));
   *     addDisallowedValueTransition(A2, Arrays.asList(A3));
   *   }
   *
   *   protected boolean isDisallowedTransition(AValue oldValue, AValue newValue) {
   *     if(super.isDisallowedTransition(oldValue, newValue)) {
   *        return true;
   *     }
   *
   *     // now check additional constraints
   *     String cValue = ConfigParameterUtil.getRawStringParameterValue("C");
   *     if(oldRawValue != null && newRawValue != null && A.equals(cValue) &&
   *         ((oldValueString.equals("A") && newValueString.equals("B"))) {
   *         return true;
   *     }
   *     return false;
   *   }
   * }
   * </pre>
   * </p>
   *
   * @param oldValue The old value
   * @param newValue The new value
   * @return true if the transition is disallowed, false if the transition is allowed
   */
  protected boolean isDisallowedTransition(T oldValue, T newValue) {
    // An old value with no entry allows every transition, including to null. Lookup and contains
    // rely on the type's equals and hashCode.
    List<T> disallowedTransitionsFromOldValue = disallowedValueTransitions.get(oldValue);
    return disallowedTransitionsFromOldValue != null && disallowedTransitionsFromOldValue.contains(newValue);
  }

  protected abstract T parseParamValue(String paramValue);

  /**
   * This method must contain code which explicitly populates disallowed transitions by making use of the method {@link RestrictConfigParamValueTransitionCheck#addDisallowedValueTransition}.
   */
  protected abstract void populateDisallowedValueTransitions();
}
