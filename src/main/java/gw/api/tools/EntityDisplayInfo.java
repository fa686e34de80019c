/*
 * Builds a read-only summary of one entity type for display. The constructor captures the type's
 * name, table name and description, a sorted comma-separated list of localized attribute labels,
 * and a wrapper for each non-hidden property. Those values are computed once and then returned by
 * plain getters. The table-name warning, versionability and supertype details are read from the
 * type when asked.
 */
package gw.api.tools;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeDataInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Assignable;

import gw.api.locale.DisplayKey;
import gw.api.util.TypeUtil;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class EntityDisplayInfo
{
  private IEntityTypeInternal _type;
  private String _name;
  private String _tableName;

  private String _desc;
  private PropertyDisplayInfo[] _properties;
  private String _attributes;

  public EntityDisplayInfo( IEntityType type )
  {
    // Must be assigned first, because loadAttributes and loadProperties, called below, both read
    // _type.
    _type = InternalMethods.asIEntityTypeInternal(type);
    _name=type.getRelativeName();
    // Looked up even for non-persistent types, but getTableName returns it only when the type is
    // persistent.
    _tableName=TableMetadata.getTableName(type);
    _desc=type.getTypeInfo_Entity().getDescription();
    _attributes=loadAttributes();
    loadProperties();
  }

  private String loadAttributes()
  {
    // Each check below adds one localized label, so a type that matches none of them yields an
    // empty string.
    List attributes=new ArrayList();
    StringBuilder sb = new StringBuilder();
    if( !_type.isPersistent() )
    {
      attributes.add(DisplayKey.get("Web.Dictionary.Entities.Attributes.NonPersistent"));
    }
    if( TypeUtil.isNominallyOrStructurallyAssignable( Assignable.TYPE.get(), _type) )
    {
      attributes.add(DisplayKey.get("Web.Dictionary.Entities.Attributes.Assignable"));
    }
    if( _type.isKeyable() )
    {
      attributes.add(DisplayKey.get("Web.Dictionary.Entities.Attributes.Keyable"));
    }
    if( _type.isRetireable() )
    {
      attributes.add(DisplayKey.get("Web.Dictionary.Entities.Attributes.Retireable"));
    }
    if( _type.isViewEntity() )
    {
      attributes.add(DisplayKey.get("Web.Dictionary.Entities.Attributes.ViewEntity"));
    }
    if( _type.isValidatable() )
    {
      attributes.add(DisplayKey.get("Web.Dictionary.Entities.Attributes.Validatable"));
    }

    // Labels are sorted as strings, so the order follows the translated text, not the order of the
    // checks above.
    Collections.sort(attributes);

    Iterator iterator = attributes.iterator();
    while(iterator.hasNext())
    {
      String att= (String)iterator.next();
      sb.append(att);
      // The separator goes only between items: labels A and B join to "A, B" with no trailing
      // comma.
      if( iterator.hasNext() )
      {
        sb.append(", ");
      }
    }

   return sb.toString();
  }

  private void loadProperties()
  {
    List props=new ArrayList();
    Iterator<IEntityPropertyInfo> it=_type.getEntityProperties();
    while(it.hasNext())
    {
      IEntityPropInfoInternal info = InternalMethods.asIEntityPropInfoInternal(it.next());
      // Local means declared on this exact type; a property that comes from a supertype gets
      // false.
      boolean isLocal=isOwnedByThisType(info);
      if(!info.isHidden_Entity())
      {
        PropertyDisplayInfo pdi=new PropertyDisplayInfo(info,isLocal);
        props.add(pdi);
      }
    }
    // The array keeps the iteration order of getEntityProperties and is empty when every property
    // is hidden.
    _properties=(PropertyDisplayInfo[])props.toArray(new PropertyDisplayInfo[props.size()]);
  }

  private boolean isOwnedByThisType( IEntityPropertyInfo info )
  {
    if( info.getOwnersType_Entity().equals( _type ) )
    {
     return true;
    }
    return false;
  }

  public boolean isVersionable(){
    return _type.isVersionable();
  }

  public String getName()
  {
    return _name;
  }

  public String getTableName()
  {
    // Non-persistent types show a localized warning in place of the table name.
    if( _type.isPersistent() )
    {
      return _tableName;
    }
    return DisplayKey.get("Web.Dictionary.NonPersistentEntity.Warning");
  }

  public String getDesc()
  {
    return _desc;
  }

  public PropertyDisplayInfo[] getProperties()
  {
    return _properties;
  }

  public String getAttributes()
  {
    return _attributes;
  }


  public boolean isSubtype()
  {
    // A type with no supertype counts as a root type; the cast requires the internal type to also
    // implement IEntityTypeDataInternal.
    return ((IEntityTypeDataInternal)_type).getSupertype_Entity() != null;
  }

  public String getSuperTypeName()
  {
    if( isSubtype() )
    {
      return ((IEntityTypeDataInternal)_type).getSupertype_Entity().getRelativeName();
    }
    // Root types show the literal "n/a".
    return "n/a";
  }

}
