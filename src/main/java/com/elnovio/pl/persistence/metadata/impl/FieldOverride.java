/*
 * Describes an override of an inherited field, found by that field's name. The override carries
 * its settings as a string-to-string attribute map and keeps its own tag list. Subclasses state
 * which field class they override and the element name they use. Typed setters such as
 * setDescription store values under fixed keys (here "desc") through setAttribute, where passing
 * null removes the key instead of storing null. hasAttributes and attributes then report whichever
 * keys are currently set.
 */
package com.elnovio.pl.persistence.metadata.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FieldOverride extends WritableMetadataObject implements Taggable {

  private String _overriddenFieldName;
  /**
   * A key is present only while it holds a non-null value, because setAttribute removes the key
   * when given null.
   */
  private final Map<String, String> _attributeNameToValueMap = new HashMap<String, String>();
  private final List<FieldTagData> _tags = new ArrayList<FieldTagData>();

  @NotNull
  public abstract Class<? extends FieldDataImpl> getOverrideFieldClass();

  @NotNull
  public abstract String getOverrideElementName();

  public final void setOverriddenFieldName(final String value) {
    _overriddenFieldName = value;
  }

  public final String getOverriddenFieldName() {
    return _overriddenFieldName;
  }

  public final void setDescription(@Nullable String value) {
    setAttribute("desc", value);
  }

  @Nullable
  public final String getDescription() {
    return getAttributeValue("desc");
  }

  /**
   * Associates a tag with this field override.
   *
   * @param fieldTagData the tag to associate with this field override instance.
   */
  @Override
  public final void addTagData(@NotNull final FieldTagData fieldTagData) {
    _tags.add(fieldTagData);
  }

  /**
   * @return the collection of tags associated with the overriding field.
   */
  @Override
  @NotNull
  public final List<FieldTagData> getTags() {
    return _tags;
  }

  /**
   * Package-private, so only code in this package, such as the typed setters in subclasses, can
   * write attributes.
   */
  final void setAttribute( @NotNull String name, @Nullable String value ) {
    if ( value != null ) {
      _attributeNameToValueMap.put( name, value );
    }
    else {
      _attributeNameToValueMap.remove( name );
    }
  }

  public final boolean hasAttributes() {
    return !_attributeNameToValueMap.isEmpty();
  }

  @Nullable
  public final String getAttributeValue(@NotNull final String name) {
    return _attributeNameToValueMap.get(name);
  }

  /**
   * Returns the live entry set, so removing entries through it changes this override's attributes.
   */
  @NotNull
  public final Set<Map.Entry<String, String>> attributes() {
    return _attributeNameToValueMap.entrySet();
  }
}
