package com.elnovio.pl.json.base;

import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

public abstract class JsonBaseTypeImpl extends BaseJsonParseObject {
  private final String _name;
  private final Map<String, ? extends JsonBasePropertyImpl> _properties;

  protected JsonBaseTypeImpl(@NotNull JsonParseObjectLocation location, @NotNull String name, @NotNull Map<String, ? extends JsonBasePropertyImpl> properties) {
    super(location);
    _name = name;
    // The TreeMap keeps properties sorted by name, so getNamedProperties iterates alphabetically.
    _properties = copyAndSetParent(new TreeMap<>(properties));
  }

  /**
   * Returns the document that contains this type.
   */
  @NotNull
  public JsonBaseImpl getContainer() {
    return (JsonBaseImpl)getParent();
  }

  /**
   * Returns a map of property name to the definition of the property.
   */
  @NotNull
  public Map<String, ? extends JsonBasePropertyImpl> getNamedProperties() {
    return _properties;
  }

  /**
   * Returns the name of this definition.
   */
  @NotNull
  public String getName() {
    return _name;
  }

  /**
   * Returns a name that is fully qualified by its containing object.
   */
  @NotNull
  public String getFullyQualifiedName() {
    JsonBaseImpl source = getContainer();
    // Uses the same separator that parseTypeReference splits on.
    return source.getFullyQualifiedName() + source.getTypeStanza() + getName();
  }

  /**
   * Returns the string representation of this object.
   */
  @Override
  @NotNull
  public String toString() {
    return getName();
  }
}
