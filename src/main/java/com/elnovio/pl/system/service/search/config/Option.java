/*
 * Holds one labelled choice of a CriterionChoice, pointing at a property of the search's target
 * entity. validate records the target entity's relative name and reports an error if the named
 * property is missing or not searchable. After validation, getTargetProperty resolves the property
 * again from that name.
 */
package com.elnovio.pl.system.service.search.config;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.reflect.TypeSystem;

import java.util.List;

public class Option extends ValidatedNode
{
  private String _label;
  private String _targetPropertyName;
  private String _targetEntityName;

  public void setLabel(String label)
  {
    ensureNotValidated();
    _label = label;
  }

  /**
   * Package-private; CriterionChoice uses it to build option lists and to match a chosen label.
   */
  String getLabel()
  {
    return _label;
  }

  public void setTargetProperty(String targetProperty)
  {
    ensureNotValidated();
    _targetPropertyName = targetProperty;
  }

  public IEntityPropertyInfo getTargetProperty()
  {
    ensureValidated();
    // Resolves the type through TypeSystem from the stored name on every call, rather than keeping
    // the IEntityType passed to validate.
    return (IEntityPropertyInfo) ((IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(_targetEntityName)))
            .getTypeInfo_Entity().getProperty(_targetPropertyName);
  }

  public void validate(IEntityType targetType, List errors)
  {
    // Recorded even when no target property name was given.
    _targetEntityName = targetType.getRelativeName();
    // An option without a target property name passes without errors.
    if (_targetPropertyName != null)
    {
      IQueryablePropertyInfo targetProperty = targetType.getTypeInfo_Entity().getProperty(_targetPropertyName);
      if (!(targetProperty instanceof IEntityPropertyInfo))
      {
        errors.add("Error in option: " + _targetPropertyName + " is not a valid property name for " + targetType.getName());
      }
      else if (!InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) targetProperty).isSearchable())
      {
        errors.add("Cannot match against property " + targetProperty.getName() + " because it is not searchable property");
      }
    }
    setValidated();
  }
}
