package gw.api.exception;

import gw.api.locale.DisplayKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * MessageFragment
 */
public class MessageFragment {

  private String _displayKey;
  private final List<Property> _properties = new ArrayList<>();
  private String _message;
  /**
   * Lets getProperties skip filtering when no property was added with the hide handling.
   */
  private boolean _hasHiddenProperties = false;

  /**
   * clearModule
   * Create message fragment without display key
   */
  public MessageFragment() {
    _displayKey = null;
  }

  /**
   * clearModule
   * deep clone the MessageFragment
   *
   * @param source message fragment to be cloned
   */
  public MessageFragment(@NotNull MessageFragment source) {
    this._displayKey = source._displayKey;
    this._message = source._message;
    // Each Property is copied, but the property values are shared with the source.
    this._properties.addAll(source._properties.stream().map(prop -> new Property(prop)).collect(Collectors.toList()));
    this._hasHiddenProperties = source._hasHiddenProperties;
  }

  /**
   * clearModule
   * Create message fragment with display key
   * @param displayKey display key in locale display properties
   */
  public MessageFragment(@NotNull @PropertyKey(resourceBundle = ExternalizableException.BUNDLE) String displayKey) {
    _displayKey = displayKey;
  }

  /**
   * clearModule
   * Add a parameter to the MessageFragment
   *
   * @param propName        property name
   * @param propValue       property value
   * @param specialHandling special handling instruction
   * @return the MessageFragment with the property
   */
  public MessageFragment with(@NotNull String propName, Object propValue, @NotNull Property.SpecialHandling specialHandling) {
    // Properties keep insertion order, which sets their positions as display key arguments.
    // Duplicate names are kept.
    _properties.add(new Property(propName, propValue, specialHandling));
    //if we have hidden property, record it.
    if (Property.SpecialHandling.hide == specialHandling) {
      _hasHiddenProperties = true;
    }
    return this;
  }

  /**
   * clearModule
   * Add a parameter to the MessageFragment
   *
   * @param propName  property name
   * @param propValue property value
   * @return the MessageFragment with the property
   */
  public MessageFragment with(@NotNull String propName, Object propValue) {
    _properties.add(new Property(propName, propValue));
    return this;
  }

  /**
   * clearModule
   * set the message
   *
   * @param msg text message
   * @return the MessageFragment with the message
   */
  public MessageFragment withMessage(@NotNull String msg) {
    // An explicit message takes priority, so the display key is never resolved once a message is
    // set.
    _message = msg;
    return this;
  }

  /**
   * clearModule
   * set the display key
   *
   * @param displayKey display key
   * @return the MessageFragment with the displayKey
   */
  public MessageFragment withDisplayKey(@NotNull @PropertyKey(resourceBundle = ExternalizableException.BUNDLE) String displayKey) {
    // Has no effect on getMessage once the message has been resolved and cached.
    _displayKey = displayKey;
    return this;
  }

  /**
   * clearModule
   * Get the message display key
   *
   * @return the message display key
   */
  public final String getDisplayKey() {
    return _displayKey;
  }

  /**
   * clearModule
   * Get the message
   *
   * @return the message
   */
  public final String getMessage() {
    // Returns null when there is neither a message nor a display key.
    if (_message == null && _displayKey != null) {
      // Resolved once and cached. Properties added later do not change the message. Hidden
      // properties still take their position, as null.
      _message = DisplayKey.get(_displayKey, _properties.isEmpty() ? new Object[0] : _properties.stream().map(Property::rewritePropertyValue).toArray());
    }
    return _message;
  }

  /**
   * clearModule
   * Get the properties for the message fragment
   */
  public final List<Property> getProperties() {
    //only if we have hidden property, we do filtering.
    return Collections.unmodifiableList(
            !_hasHiddenProperties ? _properties
                    : _properties.stream().filter(p -> Property.SpecialHandling.hide != p.getSpecialHandling()).collect(Collectors.toList())
    );
  }

  /**
   * clearModule
   * @return the property value with the given property name
   */
  public final Object getPropertyValue(@NotNull String propName) {
    // Returns the first property with that name, hidden ones included. Null means either no such
    // property or a null value.
    for (Property prop : _properties) {
      if (propName.equals(prop.getName())) {
        return prop.getValue();
      }
    }
    return null;
  }

}
