package gw.api.json;

import gw.api.json.schema.FormattedJsonType;
import gw.api.json.schema.NativeJsonType;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * JSON de-serialization configuration
 */
public class JsonDeserializationOptions {
  /**
   * Defaults are: unknown properties ignored, read-only properties ignored rather than rejected,
   * and no default scalar formats.
   */
  private UnknownPropertyHandlingOption _unknownPropertyHandlingOption = UnknownPropertyHandlingOption.IGNORE;
  private boolean _rejectReadOnlyProperties = false;
  /**
   * Created lazily on the first set. While null, getDefaultScalarFormattedType returns null for
   * every type.
   */
  private Map<NativeJsonType, FormattedJsonType> _defaultScalarFormattedTypes = null;

  /**
   * The action to perform when we encounter unknown properties during JSON de-serialization.
   *
   * @return the configured action
   */
  @NotNull
  public UnknownPropertyHandlingOption getUnknownPropertyHandlingOption() {
    return _unknownPropertyHandlingOption;
  }

  /**
   * Set the action to perform when we encounter unknown properties during JSON de-serialization.
   *
   * @param unknownPropertyHandlingOption the configured action
   * @return this instance
   */
  public JsonDeserializationOptions withUnknownPropertyHandlingOption(@NotNull UnknownPropertyHandlingOption unknownPropertyHandlingOption) {
    // The with and set methods change this instance in place and return it. Every holder of a
    // shared options object therefore sees the change.
    _unknownPropertyHandlingOption = unknownPropertyHandlingOption;
    return this;
  }

  /**
   * Is rejection of read-only properties enabled?
   */
  public boolean isRejectReadOnlyProperties() {
    return _rejectReadOnlyProperties;
  }

  /**
   * Set rejection of read-only properties enabled or not.
   *
   * @param rejectReadOnlyProperties true: read-only properties will be rejected; false: read-only properties will be ignored
   * @return this instance
   */
  public JsonDeserializationOptions withRejectReadOnlyProperties(boolean rejectReadOnlyProperties) {
    _rejectReadOnlyProperties = rejectReadOnlyProperties;
    return this;
  }

  /**
   * Gets the default scalar FormattedJsonType associated with a NativeJsonType.
   *
   * @param nativeJsonType the NativeJsonType
   * @return the FormattedJsonType associated with nativeJsonType. Can be null if un-set.
   */
  @Nullable
  public FormattedJsonType getDefaultScalarFormattedType(@NotNull NativeJsonType nativeJsonType) {
    // Null means either no map yet or no entry for this type. Callers cannot tell the two apart,
    // and both mean no default format.
    return _defaultScalarFormattedTypes == null ? null : _defaultScalarFormattedTypes.get(nativeJsonType);
  }

  /**
   * Sets the default scalar FormattedJsonType associated with a NativeJsonType.
   *
   * @param nativeJsonType   the NativeJsonType
   * @param formattedJsonType the FormattedJsonType to associate with nativeJsonType
   * @return this instance
   */
  @NotNull
  public JsonDeserializationOptions setDefaultScalarFormattedType(@NotNull NativeJsonType nativeJsonType, @NotNull FormattedJsonType formattedJsonType) {
    if (_defaultScalarFormattedTypes == null) {
      _defaultScalarFormattedTypes = new HashMap<>();
    }
    // A later call for the same native type replaces the earlier format.
    _defaultScalarFormattedTypes.put(nativeJsonType, formattedJsonType);
    return this;
  }
}
