package com.elnovio.pl.system.entity.proxy;

import com.google.common.base.Function;
import com.google.common.collect.Ordering;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.entity.Versionable;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.system.cache2.SizeOfUtil;
import com.elnovio.pl.system.entity.Subtype;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.Throw;

import gw.datatype.DataTypes;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.ObjectUtils;

public class EntityRow extends VersionedMap implements MinimalEntityRow
{
  private IEntityTypeInternal _type = null;

  // Cache ID and AssignedID column values for performance
  private Key _cachedIdValue = null;
  private String _cachedPublicIdValue = null;
  
  // Extra bytes taken up by the row object itself
  private static final int ENTITY_ROW_OVERHEAD = 96;

  private ConcurrentHashMap<GWLocale, String> _displayNameCache = null;

  public static EntityRow newInstanceForRead( IEntityType type)
  {
    EntityRow row = new EntityRow( type, false);
    return row;
  }

  static EntityRow newInstanceForWrite( IEntityType type)
  {
    EntityRow row = new EntityRow( type, true);
    row.pushVersion();
    return row;
  }

  protected EntityRow( IEntityType type, boolean initDefaults)
  {
    super( ((IEntityTypeInternal)type).getNumIndexedProperties());
    _type = (IEntityTypeInternal) type;
    if( type.isAbstract())
    {
      throw new IllegalArgumentException( "Cannot create an entity row for abstract type " + type.getRelativeName());
    }

    if( initDefaults )
    {
      Iterator<IEntityPropInfoInternal> iterator = _type.getEntityRowProperties();
      while( iterator.hasNext() )
      {
        IEntityPropInfoInternal field = iterator.next();
        if( !field.isColumnInDMFile() || field.isArray() || field.isLink() && field.asLink().isVirtual() )
        {
          continue;
        }
        setDefaultValue( field );
      }
    }

    if( _type.isVersionable())
    {
      setValue( VersionableBean.BEANVERSION_DYNPROP.get(type).getPropertyIndex(), null);
    }

    if( _type.getSupertype() != null || (!_type.isFinal() && !_type.isAbstract()) )
    {
      // Only set _subtype when necessary: child class, or parent class with null subtype
      // We do this as the last operation so that children types set their type after their parents
      SubtypeKey subtypeKey = SubtypeKey.getSubtypeKeyForSubType( type);
      setValue( Subtype.SUBTYPE_DYNPROP.get(_type).getPropertyIndex(), subtypeKey);
    }

    resetCache();
  }

  private void setDefaultValue( IEntityPropInfoInternal field )
  {
    Object defaultValue = field.getDefaultValue();
    if (defaultValue != null)
    {
      int index = field.getPropertyIndex();
      Throw.illegalStateUnless( index < 0 ? "Invalid property index found for field " + field.getFullyQualifiedName() : null );
      setValue( index, DataTypes.get( field ).asPersistentDataType().applicationToBean( null, field, defaultValue ) );
    }
  }

  /**
   * Copy constructor used by clone.
   */
  private EntityRow( EntityRow row)
  {
    super(row);
    _type = row._type;
    resetCache();
  }

  public Object clone()
  {
    return new EntityRow( this);
  }

  /**
   * Cast (in the bean casting sense) this row to type. Only works if type corresponds to either the current type or
   * to a subtype of the current type.
   */
  public EntityRow cloneAndDowncast( IEntityType type)
  {
    if( !_type.isAssignableFrom( type) )
    {
      throw new IllegalStateException( "Cannot downcast from " + _type + " to " + type);
    }
    if( !_type.isKeyable() )
    {
      throw new IllegalStateException( "Cannot downcast from a non-keyable type " + _type);
    }
    EntityRow row = new EntityRow( type, false);
    row.copyFromExisting( this);
    //NOTE: after copying values from the old row, make sure to add in defaults for any columns that have been added
    // after the persistent row was created
    row.pushVersion();
    Iterator<IEntityPropInfoInternal> iterator = ((IEntityTypeInternal)type).getEntityProperties();
    while( iterator.hasNext() )
    {
      IEntityPropInfoInternal entityProperty = iterator.next();
      if( !entityProperty.isColumnInDMFile()  ||
          (entityProperty.isLink() && entityProperty.asLink().isVirtual() ) ||
          entityProperty.isArray()   ||
          entityProperty.getPropertyIndex() <= _type.getNumIndexedProperties() - 1 )
      {
        continue;
      }
      row.setDefaultValue( entityProperty );
    }


    Key oldId = ( Key ) getColumnValue( Keyable.ID_DYNPROP.get( _type ));
    if( oldId != null )
    {
      Key newId = new Key( type, oldId.getValue() );
      row.setColumnValue( type.getIDProperty(), newId );
    }

    SubtypeKey subtypeKey = SubtypeKey.getSubtypeKeyForSubType( type);
    row.setValue( Subtype.SUBTYPE_DYNPROP.get(type).getPropertyIndex(), subtypeKey);
    row.resetCache();
    return row;
  }

  public void makeImmutable()
  {
    commitAllVersions();
  }

  /**
   * @return true if this row is immutable
   */
  public boolean isImmutable()
  {
    return getVersion() == 0;
  }

  public Object getColumnValue( IEntityPropertyInfo column)
  {
    if( column.isColumn() && column.asColumn().isDenorm() )
    {
      // The value of a denorm is calculated by the database
      return null;
    }
    
    // Cache key columns for performance
    boolean isKeyable = _type.isKeyable();
    if( isKeyable )
    {
      if( ObjectUtils.equals( column, _type.getIDProperty() ) )
      {
        return getCachedIdValue();
      }

      if( ObjectUtils.equals( column, _type.getPublicIdProperty() ) )
      {
        return getCachedPublicIdValue();
      }
    }

    int propertyIndex = ((IEntityPropInfoInternal)column).getPropertyIndex();
    if( propertyIndex == -1 )
    {
      throw new IllegalArgumentException("Trying to get value for property "+
                                         column.getOwnersType().getRelativeName()+"."+column.getName()+" with no property index set.");
    }
    return getValue( propertyIndex);
  }

  public boolean setColumnValue( IEntityPropertyInfo column, Object val)
  {
    if( isImmutable())
      throw new IllegalStateException("Attempt to update immutable row, field = " +column+
                                      " value = "+val);

    return setColumnValueIgnoringImmutability( column, val);
  }

  /**
   * Set the column value ignoring the immutable check, useful for one time
   * property changes during reconstitution.
   * @return true if value was changed, false otherwise.
   */
  public boolean setColumnValueIgnoringImmutability( IEntityPropertyInfo column, Object val)
  {
    if( column.isArray() )
    {
      throw new IllegalArgumentException();
    }
    
    if( column.isColumn() && column.asColumn().isDenorm() )
    { // Denorm values are calculated by the database, so they are not set here
      return false;
    }

    boolean change = setValue( ((IEntityPropInfoInternal)column).getPropertyIndex(), val);
    updateCache( column, val);

    return change;
  }

  public IEntityTypeInternal getType()
  {
    return _type;
  }

  public Key getId()
  {
    return getCachedIdValue();
  }

  public Integer getRowVersion()
  {
    if( !_type.isVersionable())
      return null;

    return (Integer)getColumnValue( VersionableBean.BEANVERSION_DYNPROP.get(_type));
  }


  public Object getOriginalValue( IEntityPropInfoInternal field)
  {
    return getValueAtVersion( field.getPropertyIndex(), 0);
  }
  
  public boolean commitFieldToAllVersions(IEntityPropertyInfo column)
  {
    boolean change = commitKeyToRoot( ((IEntityPropInfoInternal)column).getPropertyIndex());
    resetCache();
    return change;
  }

  /**
   * Make the current values of all fields the base values, then push a new version.
   *
   * @return true if any values were changed, false otherwise.
   */
  public boolean commitAllVersionsAndPushNewVersion()
  {
    boolean change = commitAllVersions();
    pushVersion();
    return change;
  }

  /**
   * Make the base values the values of the current fields, then push a new version.
   *
   * @return true if any values were changed, false otherwise.
   */
  public boolean rollbackAllVersionsAndPushNewVersion()
  {
    boolean change = rollbackAllVersions();
    pushVersion();
    return change;
  }

  /**
   * @param field The field to check
   * @return true if the original value for the field is different than the current value
   */
  public boolean isFieldChanged( IEntityPropInfoInternal field)
  {
    return isChangedSince( field.getPropertyIndex(), 0);
  }

  /**
   * @return the set of changed fields in this row
   */
  public Set getChangedFields()
  {
    int[] ids = getChangesSince(0);
    Set changes = new HashSet();
    for (int i = 0; i < ids.length; i++)
    {
      int id = ids[i];
      changes.add(_type.getPropertyByIndex(id));
    }
    return changes;
  }

  /**
   * @return true if any fields have changed.
   */
  public boolean isAnyFieldChanged()
  {
    return isChangedSince( 0);
  }

  public boolean rollbackVersion()
  {
    boolean retVal = super.rollbackVersion();
    resetCache();
    return retVal;
  }

  public boolean rollbackAllVersions()
  {
    boolean retVal = super.rollbackAllVersions();
    resetCache();
    return retVal;
  }

  /**
   * Keyable rows hash on their ID; rows with a null ID hash to 0.
   */
  public int hashCode()
  {
    if( !_type.isKeyable())
    {
      return super.hashCode();
    }

    Object id = getCachedIdValue();
    return id == null ? 0 : id.hashCode();
  }

  /**
   * 2 keyable rows are equal if they have the same ID.
   */
  public boolean equals( Object obj)
  {
    EntityRow entityRow = (EntityRow)obj;

    if( !_type.isKeyable())
    {
      return super.equals( entityRow);
    }

    Object id = getCachedIdValue();
    Object otherId = entityRow.getCachedIdValue();
    return id == null ? otherId == null : id.equals( otherId);
  }

  public String toString()
  {
    return "\n  (" + _type.getRelativeName() + ") " + getValueMap().toString();
  }

  Map<IEntityPropInfoInternal,?> getValueMap()
  {
    Map<IEntityPropInfoInternal,Object> allValues = new TreeMap<IEntityPropInfoInternal,Object>(Ordering.natural().onResultOf(new Function<IEntityPropInfoInternal, String>() {
      @Override
      public String apply(IEntityPropInfoInternal from) {
        //Debug: Force ID to the first key
        String name = from.getName();
        if (name.equals(Keyable.ID_DYNPROP.getPropertyName().toString()))
        {
          name = "\u00001";
        }
        //Force beanVersion to the second key
        else if (name.equals(Versionable.BEANVERSION_DYNPROP.getPropertyName().toString()))
        {
          name = "\u00002";
        }
        return name;
      }
    }));
    int num = _type.getNumIndexedProperties();
    for( int i=0; i<num; i++)
    {
      allValues.put( _type.getPropertyByIndex( i), getValue( i));
    }
    return allValues;
  }

  void cachedDisplayName( GWLocale locale, String displayName )
  {
    ArgCheck.nonNull( locale, "locale" );
    ArgCheck.nonNull( displayName, "displayName" );

    if( _displayNameCache == null )
    {
      _displayNameCache = new ConcurrentHashMap();
    }
    _displayNameCache.put( locale, displayName );
  }

  String lookupDisplayName( GWLocale locale )
  {
    ArgCheck.nonNull( locale, "locale" );

    if( _displayNameCache == null )
    {
      _displayNameCache = new ConcurrentHashMap();
    }
    return _displayNameCache.get( locale );
  }

  Key getCachedIdValue()
  {
    return _cachedIdValue;
  }

  String getCachedPublicIdValue()
  {
    return _cachedPublicIdValue;
  }

  private void  resetCache()
  {
    if( _type.isKeyable())
    {
      _cachedIdValue = (Key)getValue( ((IEntityPropInfoInternal)_type.getIDProperty()).getPropertyIndex());
      _cachedPublicIdValue = (String)getValue( ((IEntityPropInfoInternal)_type.getPublicIdProperty()).getPropertyIndex());
    }

    if( _displayNameCache != null )
    {
      _displayNameCache.clear();
    }
  }

  private void updateCache( IEntityPropertyInfo column, Object val )
  {
    if( _type.isKeyable())
    {
      if( ObjectUtils.equals( column, _type.getIDProperty()))
      {
        _cachedIdValue = (Key)val;
      }
      else if( ObjectUtils.equals( column, _type.getPublicIdProperty()))
      {
        _cachedPublicIdValue = (String)val;
      }
    }

    if( _displayNameCache != null )
    {
      _displayNameCache.clear();
    }
  }

  private void checkPropertyExistsOnType( IEntityPropertyInfo property)
  {
    if( !property.getOwnersType().isAssignableFrom( getType()) )
    {
      throw new IllegalArgumentException( "Column " + property + " is not on " + getType());
    }
  }

  public int computeSize()
  {
    return SizeOfUtil.wordAlignSize( super.computeSize( _type) + ENTITY_ROW_OVERHEAD );
  }

}
