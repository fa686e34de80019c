/*
 * Builds a read-only summary of one entity type for a data dictionary page. The constructor
 * computes everything once: the type's name, its table name, its description, a sorted string of
 * localized attribute labels, and an array of its visible properties. Most getters return these
 * cached values. getTableName instead returns a localized warning for non-persistent types. The
 * subtype and supertype getters ask the type afresh on each call.
 */
package gw.api.tools;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.domain.assignment.Assignable;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
* Utility class for generating data dictionary browser
*/
public class EntityDisplayInfo
{
  private String _name;
  private String _tableName;
  private String _desc;

  private String _attributes;

  private PropertyDisplayInfo [] _properties;
  private IEntityTypeInternal _type;

  public EntityDisplayInfo(IEntityType type)
  {
    // The cast to the internal interface gives access to the persistence, keyability and
    // property-iteration calls used below. A type that does not implement it fails here with a
    // ClassCastException.
    _type = (IEntityTypeInternal) type;
    _name = type.getRelativeName();
    _tableName = TableMetadata.getTableName(type);
    _desc = type.getTypeInfo().getDescription();
    // Both loaders read _type, so it must be assigned before they run.
    _attributes = loadAttributes();
    loadProperties();
  }

  /**
   * Adds one localized label for each flag the type has, sorts the labels, and joins them with ",
   * " and no trailing separator. For example, labels A and B give "A, B". A type with none of the
   * flags yields an empty string.
   */
  private String loadAttributes()
  {
    ArrayList attributes = new ArrayList();
    StringBuffer sb = new StringBuffer();
    if (!_type.isPersistent())
    {
      attributes.add(PLDisplayKeys.Web_Dictionary_Entities_Attributes_NonPersistent.localize());
    }
    // Asks whether this type can be assigned to Assignable, which is true when it is Assignable or
    // a subtype of it.
    if (Assignable.TYPE.get().isAssignableFrom(_type))
    {
      attributes.add(PLDisplayKeys.Web_Dictionary_Entities_Attributes_Assignable.localize());
    }
    if (_type.isKeyable())
    {
      attributes.add(PLDisplayKeys.Web_Dictionary_Entities_Attributes_Keyable.localize());
    }
    if (_type.isRetireable())
    {
      attributes.add(PLDisplayKeys.Web_Dictionary_Entities_Attributes_Retireable.localize());
    }
    if (_type.isViewEntity())
    {
      attributes.add(PLDisplayKeys.Web_Dictionary_Entities_Attributes_ViewEntity.localize());
    }
    if (_type.isValidatable())
    {
      attributes.add(PLDisplayKeys.Web_Dictionary_Entities_Attributes_Validatable.localize());
    }
    // Sorting uses natural String order on the localized text, so the shown order can differ
    // between locales.
    Collections.sort(attributes);
    for (Iterator iterator = attributes.iterator(); iterator.hasNext();)
    {
      String att = (String) iterator.next();
      sb.append(att);
      if (iterator.hasNext())
      {
        sb.append(", ");
      }
    }
    return sb.toString();
  }

  /**
   * Keeps every non-hidden property, inherited ones included, in iterator order. Each is marked
   * local when this type declares it.
   */
  private void loadProperties()
  {
    ArrayList props = new ArrayList();

    // gather all properties for this entity - including the inherited ones.
    Iterator<IEntityPropInfoInternal> it = _type.getEntityProperties();
    while (it.hasNext())
    {
      IEntityPropInfoInternal info = it.next();
      boolean isLocal = isOwnedByThisType(info);
      if (!info.isHidden())
      {
        PropertyDisplayInfo pdi = new PropertyDisplayInfo(info, isLocal);
        props.add(pdi);
      }
    }

    // and finally convert to an internal array.
    _properties = (PropertyDisplayInfo[]) props.toArray(new PropertyDisplayInfo[0]);
  }

  /**
   * Compares the declaring type with this entity type, so an inherited property yields false.
   */
  private boolean isOwnedByThisType(IEntityPropertyInfo info)
  {
    if((info.getOwnersType()).equals(_type))
    {
      return true;
    }
    return false;
  }

  public boolean isVersionable()
  {
    return _type.isVersionable();
  }

  public String getName()
  {
    return _name;
  }

  /**
   * A non-persistent type has no table to show, so the localized warning replaces the table name
   * that the constructor stored.
   */
  public String getTableName()
  {
    if (_type.isPersistent())
    {
      return _tableName;
    }
    else
    {
      return PLDisplayKeys.Web_Dictionary_NonPersistentEntity_Warning.localize();
    }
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
    return _type.getSupertype()!=null;
  }

  public String getSuperTypeName()
  {
    if(isSubtype())
    {
      return _type.getSupertype().getRelativeName();
    }
    else
    {
      // Returned for a root type that has no supertype.
      return "n/a";
    }
  }
}
