/*
 * Holds one named type of a JSON base document: its name and its declared properties, kept in a
 * TreeMap sorted by property name and passed through copyAndSetParent. The owning document is the
 * type's parent object, and the type's fully qualified name is built from that document's name.
 */
package com.elnovio.pl.json.base;

import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

public abstract class JsonBaseTypeImpl extends BaseJsonParseObject
{
  private final String _name;
  private final Map<String, ? extends JsonBasePropertyImpl> _declaredProperties;

  protected JsonBaseTypeImpl(@NotNull JsonParseObjectLocation location,
                             @NotNull String name,
                             @NotNull Map<String, ? extends JsonBasePropertyImpl> declaredProperties)
  {
    super(location);
    _name = name;
    _declaredProperties = copyAndSetParent(new TreeMap<>(declaredProperties));
  }

  @NotNull
  public JsonBaseImpl getContainer()
  {
    // The parent must be a JsonBaseImpl; any other parent raises ClassCastException here.
    return (JsonBaseImpl) getParent();
  }

  /**
   * Returns the properties explicitly declared on the type, as opposed to inherited by base types.
   */
  @NotNull
  public Map<String, ? extends JsonBasePropertyImpl> getDeclaredProperties()
  {
    return _declaredProperties;
  }

  /**
   * Returns the named properties of the type.
   */
  @NotNull
  public Map<String, ? extends JsonBasePropertyImpl> getNamedProperties()
  {
    // Returns the declared map itself, so named and declared properties are the same map unless a
    // subclass overrides this.
    return _declaredProperties;
  }

  @NotNull
  public String getName()
  {
    return _name;
  }

  @NotNull
  public String getFullyQualifiedName()
  {
    final JsonBaseImpl source = getContainer();
    // For a container named A whose type stanza is S, a type named N yields ASN, which
    // parseFullyQualifiedName splits at the first S back into A and N.
    return source.getFullyQualifiedName() + source.getTypeStanza() + getName();
  }

  @Override
  @NotNull
  public String toString()
  {
    return getName();
  }

}
