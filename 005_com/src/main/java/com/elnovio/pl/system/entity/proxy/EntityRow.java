package com.elnovio.pl.system.entity.proxy;

import com.google.common.base.Function;
import com.google.common.collect.Ordering;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeDataInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.typelist.SubtypeKeyUtil;
import com.elnovio.pl.system.cache2.SizeOfUtil;
import com.elnovio.pl.system.entity.Subtype;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;
import entity.Versionable;

import gw.api.util.TypeUtil;
import gw.datatype.DataTypes;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.TypeKey;
import gw.pl.persistence.core.Key;
import gw.pl.util.ArgCheck;
import gw.pl.util.Throw;
import gw.util.Pair;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.ObjectUtils;

/**
 * Internal use only.
 */
public class EntityRow extends VersionedMap implements MinimalEntityRow
{
  private static final int ENTITY_ROW_OVERHEAD = 96; // estimate memory footprint for bean instance, excluding fields

  //-----------------------------------------------------------------------
  // Constructors/Builders
  //-----------------------------------------------------------------------

  /**
   * Creates a new empty EntityRow for READ purposes only
   *
   * @param type the type of the entity row
   * @return the <code>EntityRow</code>
   */
  public static EntityRow newInstanceForRead(IEntityType type)
  {
    return new EntityRow(type, false);
  }

  /**
   * Creates a new EntityRow for WRITE purposes that is specific to a particular
   * entity type, with default values set and a version pushed.
   *
   * @param type the type of the entity row
   */
  static EntityRow newInstanceForWrite(IEntityType type) {

    EntityRow row = new EntityRow(type, true);
    // Now create a version-list for this EntityRow
    row.pushVersion();
    return row;
  }

  /**
   * This has been made protected to ensure callers use newInstanceForRead or newInstanceForWrite.
   */
  protected EntityRow(IEntityType type, boolean initDefaults)
  {
    super(InternalMethods.asIEntityTypeInternal( type ).getNumIndexedProperties());

    _type = InternalMethods.asIEntityTypeInternal( type );

    if(type.isAbstract())
    {
      throw new IllegalArgumentException( "Cannot create an entity row for abstract type " + type.getRelativeName() );
    }

    if (initDefaults)
    {
      // column values default to null so only need to do specified ones
      for (Iterator<IEntityPropInfoInternal> iterator = _type.getEntityRowProperties(); iterator.hasNext(); /**/)
      {
        IEntityPropInfoInternal field = iterator.next();
        setDefaultValue(field);
      }


    }

    if( _type.isVersionable() )
    {
      // the bean version is initialized to null
      setValue(InternalMethods.asIEntityPropInfoInternal(Versionable.BEANVERSION_DYNPROP.get(type)).getPropertyIndex(), null);
    }

    // Initialize the subtype
    if( ((IEntityTypeDataInternal)_type).getSupertype_Entity() != null ||
        //also handle the root of a subtype hierarchy, which must have its Subtype column value set
        (!_type.isFinal_Entity() && !_type.isAbstract())
      )
    {
      TypeKey subtypeKey = SubtypeKeyUtil.getSubtypeKeyForSubType(type);
      setValue( ((IEntityPropInfoInternal)Subtype.SUBTYPE_DYNPROP.get(_type)).getPropertyIndex(), subtypeKey);
    }

    resetCache();
  }

  /**
   * @param field the property to get a default value from
   */
  private void setDefaultValue(IEntityPropInfoInternal field)
  {
    Object defaultValue = field.getDefaultValue();

    if (defaultValue != null)
    {
      int index = field.getPropertyIndex();
      Throw.illegalStateUnless( index < 0 ? "Invalid property index found for field " + field.getFullyQualifiedName() : null );

      setValue(index, DataTypes.get(field).asPersistentDataType().applicationToBean(null, field, defaultValue));
    }
  }

  // Copy constructor used by clone()
  private EntityRow(EntityRow row)
  {
    super(row);
    _type = row._type;
    resetCache();
  }

  @Override
  public Object clone()
  {
    return new EntityRow(this);
  }

  /**
   * Constructs a copy of this row downcast to the given type. From the perspective of the application and
   * Id/unique-constraint equality, the new row is the same as the old row.
   *
   * @param type the type to downcast to
   * @return the new (downcast) EntityRow
   */
  public EntityRow cloneAndDowncast(IEntityType type)
  {
    // Verify that the downcast is valid.
    if( TypeUtil.isNominallyOrStructurallyAssignable( _type, type ) == false )
    {
      throw new IllegalStateException( "Cannot downcast from " + _type + " to " + type);
    }
    if( _type.isKeyable() == false )
    {
      throw new IllegalStateException( "Cannot downcast from a non-keyable type " + _type );
    }

    EntityRow row = new EntityRow(type, false);
    row.copyFromExisting(this);
    row.pushVersion();

    for (Iterator<IEntityPropInfoInternal> iterator = InternalMethods.asIEntityTypeInternal(type).getEntityRowProperties(); iterator.hasNext(); /**/)
    {
      IEntityPropInfoInternal entityProperty = iterator.next();
      if( entityProperty.getPropertyIndex() > _type.getNumIndexedProperties()-1 )
      {
        row.setDefaultValue(entityProperty);
      }
    }

    // Change the ID for the row to a key of the downcast type.

    Key oldId = (Key)getColumnValue(KeyableBean.ID_DYNPROP.get(_type));
    if( oldId != null )
    {
      Key newId = new Key( type, oldId.getValue() );
      row.setColumnValue( (InternalMethods.asIEntityTypeInternal(type)).getIDProperty(), newId );
    }

    // Now make it the correct subtype

    TypeKey subtypeKey = SubtypeKeyUtil.getSubtypeKeyForSubType(type);
    row.setValue(((IEntityPropInfoInternal)Subtype.SUBTYPE_DYNPROP.get(type)).getPropertyIndex(), subtypeKey);

    row.resetCache();

    return row;
  }

  /**
   * Commits all versions, which makes this row immutable.
   */
  public void makeImmutable()
  {
    commitAllVersions(   );
  }

  @Override
  public boolean isImmutable()
  {
    return getVersion() == 0;
  }

  //-----------------------------------------------------------------------
  // Access to data
  //-----------------------------------------------------------------------

  public Object getColumnValue( IEntityPropertyInfo property )
  {
    if( InternalMethods.asIEntityPropInfoInternal(property).isDenorm() )
    {
      return null; //Denormalized properties never have value
    }

    boolean isKeyable = _type.isKeyable();
    if( isKeyable && ObjectUtils.equals( property, _type.getIDProperty()  ) )
    {
      return getCachedIdValue();
    }

    if( isKeyable && ObjectUtils.equals( property, _type.getPublicIdProperty()  ) )
    {
      return getCachedPublicIdValue();
    }

    int propertyIndex = InternalMethods.asIEntityPropInfoInternal(property).getPropertyIndex();

    if (propertyIndex == -1)
    {
      throw new IllegalArgumentException( "Trying to get value for property " +
          property.getOwnersType_Entity().getRelativeName() + "." +
          property.getName() + " with no property index set.");
    }

    return getValue( propertyIndex );
  }


  public boolean setColumnValue(IEntityPropertyInfo property, Object value)
  {
    if (isImmutable())
    {
      throw new IllegalStateException("Attempt to update immutable row, field = " + property + " value = " + value);
    }
    return setColumnValueIgnoringImmutability(property, value);
  }

  public boolean setColumnValueIgnoringImmutability(IEntityPropertyInfo property, Object value)
  {
    if( InternalMethods.asIQueryablePropertyInfoInternal(property).isArray() )
    {
      throw new IllegalArgumentException();
    }

    if( InternalMethods.asIEntityPropInfoInternal(property).isDenorm() )
    {
      // Denormalized properties never have values.
      return false;
    }

    boolean change = setValue( InternalMethods.asIEntityPropInfoInternal(property).getPropertyIndex(), value );
    updateCache(property, value);
    return change;
  }

  //-----------------------------------------------------------------------
  // Simple accessors
  //-----------------------------------------------------------------------

  /**
   * Gets the type represented by this row.
   *
   * @return the type
   */
  @Override
  public IEntityTypeInternal getType()
  {
    return _type;
  }

  /**
   * Returns the primary key for the object.
   *
   * @return the primary key
   */
  @Override
  public Key getId()
  {
    return getCachedIdValue();
  }

  /**
   * Returns null if the type does not support versioning, else the current (integer) version
   *
   * @return the bean version, or null if the type is not versionable
   */
  public Integer getRowVersion()
  {
    if( !_type.isVersionable() )
      return null;

    return (Integer) getColumnValue( Versionable.BEANVERSION_DYNPROP.get( _type) );
  }

  public Object getOriginalValue( IEntityPropInfoInternal property )
  {
    return getValueAtVersion(property.getPropertyIndex(), 0);
  }

  public boolean commitFieldToAllVersions(IEntityPropertyInfo property)
  {
    boolean change = commitKeyToRoot( InternalMethods.asIEntityPropInfoInternal(property).getPropertyIndex() );
    resetCache();
    return change;
  }

  /**
   * commit all versions, and immediately push a new version.
   *
   * @return whether committing changed anything
   */
  public boolean commitAllVersionsAndPushNewVersion() {
    boolean change = commitAllVersions();
    pushVersion();
    return change;
  }

  /**
   * rollback all versions before pushing a new version ready to accept change.
   */
  public boolean rollbackAllVersionsAndPushNewVersion() {
    boolean change = rollbackAllVersions();
    pushVersion();
    return change;
  }

  public boolean isFieldChanged( IEntityPropInfoInternal property )
  {
    return isChangedSince(property.getPropertyIndex(), 0);
  }

  public Set<IEntityPropertyInfo> getChangedFields()
  {
    int ids[] = getChangesSince(0);
    Set<IEntityPropertyInfo> changes = new HashSet<>();
    for(int id:ids)
    {
      changes.add( _type.getPropertyByIndex( id ));
    }
    return changes;
  }

  @Override
  public boolean isAnyFieldChanged()
  {
    return isChangedSince(0);
  }

  @Override
  public boolean rollbackVersion()
  {
    boolean change = super.rollbackVersion();
    resetCache(  );
    return change;
  }

  @Override
  public boolean rollbackAllVersions()
  {
    boolean change = super.rollbackAllVersions();
    resetCache(  );
    return change;
  }

  /**
   * Keyable rows hash by their id.
   *
   * @return hash for this row
   */
  @Override
  public int hashCode() {
    if( _type.isKeyable() == false ) {
      return super.hashCode();
    }
    else {
      Object id = getCachedIdValue();
      return (id == null) ? 0 : id.hashCode();
    }
  }

  /**
   * Keyable rows are equal when their ids are equal.
  */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    EntityRow entityRow = (EntityRow)obj;

    if( _type.isKeyable() == false ) {
      return super.equals( entityRow );
    }
    else {
      Object id = getCachedIdValue();
      Object otherId = entityRow.getCachedIdValue();
      return (id == null) ? otherId == null : id.equals(otherId);
    }
  }

  @Override
  public String toString() {
    return  "\n  (" + _type.getRelativeName() + ") " + getValueMap().toString();
  }

  /**
   * Return a map of property -> value for this entity, ordered by property name
   * with the id and bean version first.
   */
  Map<IEntityPropInfoInternal, ?> getValueMap()
  {
    Map<IEntityPropInfoInternal, Object> allValues = new TreeMap<IEntityPropInfoInternal, Object>(Ordering.natural().onResultOf(new Function<IEntityPropInfoInternal, String>() {
      @Override
      public String apply(IEntityPropInfoInternal from) {
        String name = from.getName();
        if (name.equals(KeyableBean.ID_DYNPROP.getPropertyName().toString()))
        {
          name = "\u0000" + "1";
        }
        else if (name.equals(Versionable.BEANVERSION_DYNPROP.getPropertyName().toString()))
        {
          name = "\u0000" + "2";
        }
        return name;
      }
    }));
    int num = _type.getNumIndexedProperties();
    for (int i = 0; i < num; i++)
    {
      allValues.put(_type.getPropertyByIndex(i), getValue(i));
    }
    return allValues;
  }

  /**
   * Remembers the display-name for a specific language and locale within the EntityRow for subsequent
   * lookup.
   *
   * @param language the language of the display name
   * @param locale   the locale of the display name
   * @param displayName the name rendered in the given language and locale
   */
  void cachedDisplayName(GWLanguage language, GWLocale locale, String displayName)
  {
    ArgCheck.nonNull(language, "language");
    ArgCheck.nonNull(locale,   "locale");
    ArgCheck.nonNull(displayName, "displayName");

    if( _displayNameCache == null )
    {
      _displayNameCache = new ConcurrentHashMap<>();
    }

    _displayNameCache.put(new Pair(language, locale),  displayName);
  }

  /**
   * Finds the appropriately rendered string for this bean if cached.
   *
   * @param language the language to render in
   * @param locale   the locale to render in
   * @return the localized name, or null if the name isn't cached.
   */
  String lookupDisplayName(GWLanguage language, GWLocale locale)
  {
    ArgCheck.nonNull(language, "language");
    ArgCheck.nonNull(locale,   "locale");

    if( _displayNameCache == null )
    {
      _displayNameCache = new ConcurrentHashMap<>();
    }

    return _displayNameCache.get( new Pair(language, locale) );
  }

  Key getCachedIdValue()
  {
    return _cachedIdValue;
  }

  String getCachedPublicIdValue()
  {
    return _cachedPublicIdValue;
  }


  //-----------------------------------------------------------------------
  // Internal helpers
  //-----------------------------------------------------------------------

  private void resetCache()
  {
    if( _type.isKeyable() )
    {
      _cachedIdValue       = (Key)getValue(InternalMethods.asIEntityPropInfoInternal(_type.getIDProperty()).getPropertyIndex());
      _cachedPublicIdValue = (String)getValue(InternalMethods.asIEntityPropInfoInternal(_type.getPublicIdProperty()).getPropertyIndex());
    }

    if( _displayNameCache != null )
    {
      _displayNameCache.clear();
    }
  }

  private void updateCache(IEntityPropertyInfo property, Object value)
  {
    if( _type.isKeyable() )
    {
      if( ObjectUtils.equals( property, _type.getIDProperty()  ) )
      {
        _cachedIdValue = (Key) value;
      }
      else if ( ObjectUtils.equals( property, _type.getPublicIdProperty()  ) )
      {
        _cachedPublicIdValue = (String) value;
      }
    }

    if( _displayNameCache != null )
    {
      _displayNameCache.clear();
    }
  }

  /**
   * Produces a size estimate of this entity row.
   * @return size estimate
   */
  public int computeSize()
  {

    int size = ENTITY_ROW_OVERHEAD +
        super.computeSize(_type);
    return SizeOfUtil.wordAlignSize(size);
  }

  private IEntityTypeInternal _type = null;

  private Key _cachedIdValue = null;

  private String _cachedPublicIdValue = null;

  // display names per language and locale
  private ConcurrentHashMap<Pair<GWLanguage, GWLocale>, String> _displayNameCache = null;
}
