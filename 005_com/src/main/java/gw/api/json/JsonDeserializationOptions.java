/*
 * Holds the two settings that JSON deserialization reads. Unknown properties are handled by IGNORE
 * by default, and read-only properties are not rejected by default. Each with-method changes this
 * instance and returns it, so calls chain on one mutable object.
 */
package gw.api.json;

import org.jetbrains.annotations.NotNull;

public class JsonDeserializationOptions {

  private UnknownPropertyHandlingOption _unknownPropertyHandlingOption = UnknownPropertyHandlingOption.IGNORE;
  private boolean _rejectReadOnlyProperties = false;

  @NotNull
  public UnknownPropertyHandlingOption getUnknownPropertyHandlingOption() {
    return _unknownPropertyHandlingOption;
  }

  public JsonDeserializationOptions withUnknownPropertyHandlingOption(@NotNull UnknownPropertyHandlingOption unknownPropertyHandlingOption) {
    _unknownPropertyHandlingOption = unknownPropertyHandlingOption;
    return this;
  }

  /**
   * If true then properties that are 'readonly' in the JSON schema definition should be rejected
   */
  public boolean isRejectReadOnlyProperties() {
    return _rejectReadOnlyProperties;
  }

  /**
   * This returns the same instance, not a copy, so every holder of a shared options object sees
   * the change.
   */
  public JsonDeserializationOptions withRejectReadOnlyProperties(boolean rejectReadOnlyProperties) {
    _rejectReadOnlyProperties = rejectReadOnlyProperties;
    return this;
  }
}
