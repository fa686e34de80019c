/*
 * Config node naming one entity property to skip when syncing, with a flag for whether subtypes
 * inherit it. Validation checks the property against the entity type and records that type's name,
 * which getProperty later uses to resolve the property.
 */
package com.elnovio.pl.domain.contact.config;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.reflect.TypeSystem;

import java.util.List;

public class IgnoreProperty
    extends AbstractNode
{
  private String _name;

  public void setAppliesToSubtypes(boolean appliesToSubtypes)
  {
    _appliesToSubtypes = appliesToSubtypes;
  }

  public void setName(String name)
  {
    _name = name;
  }

  public boolean isappliesToSubtypes() {
    return _appliesToSubtypes;
  }

  /**
   * Resolves the property again on each call; if validate has not run, the entity name is unset
   * and the lookup fails.
   */
  IEntityPropInfoInternal getProperty() {
    return InternalMethods.asIEntityPropInfoInternal(
        (IEntityPropertyInfo) ((IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(_entityName))).getTypeInfo_Entity().
            getProperty(_name));
  }

  void validate(List errors, IEntityType type)
  {
    // Records the owning type's relative name for later resolution in getProperty.
    _entityName = type.getRelativeName();

    IQueryablePropertyInfo property = type.getTypeInfo_Entity().getProperty(_name);
    // A missing property (null) or a non-entity property both produce an error.
    if(!(property instanceof IEntityPropertyInfo)) {
      errors.add("Property \"" + _name + "\" does not exist on type " + type );
    }
  }

  /**
   * Defaults to true, so an ignored property applies to subtypes unless the config says otherwise.
   */
  private boolean _appliesToSubtypes = true;
  private String _entityName;
}
