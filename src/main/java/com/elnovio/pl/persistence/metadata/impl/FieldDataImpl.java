/*
 * Holds the mutable metadata shared by every kind of field: a name, short and full descriptions,
 * the declaration kind, the declaring and defining entities, getter and setter scriptability, a
 * deprecation flag and a list of tags. Concrete subclasses implement makeCopy, and the shown
 * subclass does this through the protected copy constructor. That constructor copies each value
 * and the declaration location from a basis, so both objects refer to the same entity objects and
 * tag instances. Because the name can be set only once, a copy keeps its basis's name and cannot
 * be renamed afterwards.
 */
package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.FieldDeclarationType;
import com.elnovio.pl.persistence.metadata.ScriptabilityLevel;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FieldDataImpl extends WritableMetadataObject implements FieldData, WritableFullDescriptionable, Taggable {

  /**
   * Null means the field has no name yet, and setName depends on that to allow the first
   * assignment.
   */
  private String _name = null;
  private String _description;
  private FieldDeclarationType _fieldType;
  private EntityData _declaringType;
  private EntityData _definingType;
  private ScriptabilityLevel _getterScriptabilityLevel;
  private ScriptabilityLevel _setterScriptabilityLevel;
  private boolean _deprecated;
  private String _fullDescription;
  /**
   * Final list that addTagData and the copy constructor fill, and that getTags exposes directly.
   */
  private final List<FieldTagData> _tags = new ArrayList<FieldTagData>();


  /**
   * The tag list is a fresh ArrayList holding the basis's tags, so a later addTagData on either
   * object does not affect the other, although the FieldTagData instances themselves are shared.
   */
  protected FieldDataImpl( FieldDataImpl basis ) {
    super( basis );
    _name = basis._name;
    _description = basis._description;
    _fieldType = basis._fieldType;
    _declaringType = basis._declaringType;
    _definingType = basis._definingType;
    _getterScriptabilityLevel = basis._getterScriptabilityLevel;
    _setterScriptabilityLevel = basis._setterScriptabilityLevel;
    _deprecated = basis._deprecated;
    // The declaration location is reached only through inherited accessors, so it is copied with
    // the getter and setter rather than by assigning a field.
    setDeclLocation( basis.getDeclLocation() );
    _fullDescription = basis._fullDescription;
    _tags.addAll( basis._tags );
  }

  /**
   * Must return a new instance of the concrete subclass with the same state;
   * ForeignKeyColumnDataImpl does this by calling its copy constructor.
   */
  protected abstract FieldDataImpl makeCopy();

  protected FieldDataImpl() {
  }


  /**
   * Subclasses override this with the element name for their kind of field; this base version
   * returns the placeholder "UNDEFINED".
   */
  @NotNull
  public String getFieldElementName() {
    return "UNDEFINED";
  }

  /**
   * Throws UnsupportedOperationException once a non-null name is set, even if the new value is the
   * same. Setting null leaves the field unnamed, so a later call still succeeds.
   */
  public final void setName( String name ) {
    if ( _name != null ) {
      throw new UnsupportedOperationException( "Cannot set name to \"" + name + "\", because field already has name \"" + _name + "\"" );
    }
    _name = name;
  }

  @Nullable
  public String getName() {
    return _name;
  }

  public void setDescription( String description ) {
    _description = description;
  }

  public String getDescription() {
    return _description;
  }

  public FieldDeclarationType getFieldDeclarationType() {
    return _fieldType;
  }

  public void setFieldDeclarationType( FieldDeclarationType fieldType ) {
    _fieldType = fieldType;
  }

  public void setDeclaringType( EntityData declaringType ) {
    _declaringType = declaringType;
  }

  public EntityData getDeclaringType() {
    return _declaringType;
  }

  public void setDefiningType( EntityData definingType ) {
    _definingType = definingType;
  }

  public EntityData getDefiningType() {
    return _definingType;
  }

  public void setGetterScriptability( ScriptabilityLevel scriptabilityLevel ) {
    _getterScriptabilityLevel = scriptabilityLevel;
  }

  public ScriptabilityLevel getGetterScriptability() {
    return _getterScriptabilityLevel;
  }

  public void setSetterScriptability( ScriptabilityLevel scriptabilityLevel ) {
    _setterScriptabilityLevel = scriptabilityLevel;
  }

  public ScriptabilityLevel getSetterScriptability() {
    return _setterScriptabilityLevel;
  }

  public void setDeprecated( boolean deprecated ) {
    _deprecated = deprecated;
  }

  public boolean isDeprecated() {
    return _deprecated;
  }

  /**
   * Returns the name unchanged, so toString yields null for a field that has not been named.
   */
  public String toString() {
    return getName();
  }

  public String getFullDescription() {
    return _fullDescription;
  }

  public void setFullDescription(String fullDescription) {
    _fullDescription = fullDescription;
  }

  /**
   * Appends without checking for duplicates, so the same tag can appear more than once.
   */
  @Override
  public void addTagData(@NotNull FieldTagData fieldTagData) {
    _tags.add(fieldTagData);
  }

  /**
   * Returns the backing list itself, so a caller that modifies it changes this field's tags
   * directly.
   */
  @Override
  @NotNull
  public List<FieldTagData> getTags() {
    return _tags;
  }
}
