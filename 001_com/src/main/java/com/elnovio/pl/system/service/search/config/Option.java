package com.elnovio.pl.system.service.search.config;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.TypeSystem;

import java.util.List;

/**
* An option is a (label, target property) pair. The label is a display
* property that can be localized and the target property is a searchable
* property of the search target entity.
*/
public class Option extends ValidatedNode
{
  /**
   * This method is called by the parser to initialize the label
   * @param label the label to initialize the option with
   */
  public void setLabel(final String label)
  {
    ensureNotValidated();
    _label = label;
  }

  /**
   * @return the label for the option
   */
  String getLabel() {
    return _label;
  }

  /**
   * This method is called by the parser to initialize the property name
   * @param targetProperty the property to initialize this option with
   */
  public void setTargetProperty(final String targetProperty)
  {
    ensureNotValidated();
    _targetPropertyName = targetProperty;
  }

    public IEntityPropertyInfo getTargetProperty() {
        ensureValidated();
        // The property is looked up by name on every call, from the entity type recorded in
        // validate. It therefore needs validate to have run first.
        return (IEntityPropertyInfo) ((IEntityTypeInternal) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(_targetEntityName))).getTypeInfo()
            .getProperty(_targetPropertyName);
    }

  /**
   * Checks that the option entry is valid.
   * @param searchTargetType the search target type
   * @param errors errors are added to this list
   */
  public void validate(final IEntityType searchTargetType, final List errors)
  {
    // The target entity name is recorded before any check, so it is set even when errors are
    // reported.
    _targetEntityName = searchTargetType.getRelativeName();
    // The label must be a display property name known to the locales.
    if (! PLDependencies.getLocales().hasProperty(_label)) {
      errors.add("Error in option: " + _label + " is not a valid display property name");
    }

    // A null target property name is not checked and adds no error.
    if (_targetPropertyName != null) {
      IPropertyInfo dp =
          searchTargetType.getTypeInfo().getProperty(_targetPropertyName);
      // The property must be an internal entity property and also searchable. Only the first
      // failed check is reported.
      if (! (dp instanceof IEntityPropInfoInternal)) {
        errors.add("Error in option: " + _targetPropertyName + " is not a valid property name for " +
            searchTargetType.getName());
      }
      else if (! ((IEntityPropInfoInternal) dp).isSearchable()) {
        errors.add("Cannot match against property " + dp.getName() +
            " because it is not searchable property");
      }
    }
    // This is marked validated even when errors were added.
    setValidated();
  }

  private String _label;
  private String _targetPropertyName;
  private String _targetEntityName;
}
