/*
 * Finds the query columns for an entity property that stands for one language, taking that
 * language from the property's matching value as a LanguageType and looking up related properties
 * by name on the owning entity type.
 */
package com.elnovio.pl.system.locale;

import com.elnovio.commons.entity.type2.IArrayAssociationPropertyInfoDataInternal;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IAssociativeArrayCustomAccessor;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IQueryablePropertyInfo;

import typekey.LanguageType;

public class LocalizedPropertyAccessor implements IAssociativeArrayCustomAccessor {
  private IArrayAssociationPropertyInfoDataInternal _property;

  public LocalizedPropertyAccessor(IArrayAssociationPropertyInfoDataInternal property) {
    this._property = property;
  }

  private IEntityPropertyInfo getParentProperty() {
    String typekeyCode = getLocaleCode();
    // Removes the language code plus one separator character from the end of this property's name;
    // e.g. "Description_fr" with code "fr" loses 3 characters and gives "Description".
    IQueryablePropertyInfo parentPropertyAccessor = _property.getOwnersType_Entity().getTypeInfo_Entity().getProperty(_property.getName().substring(0, _property.getName().length()-(typekeyCode.length()+1)));
    return (IEntityPropertyInfo) parentPropertyAccessor;
  }

  @Override
  public QueryColumnBeanPath getIdentityBeanPath() {
    // The component type comes from the parent array's feature type when this property is an
    // array, otherwise from the parent array's component entity type; its "Value" property is the
    // column.
    IEntityType componentType = _property.isArray() ? (IEntityType) _property.getParentArray().getFeatureType() : InternalMethods.asIArrayPropInfoInternal(_property.getParentArray()).getComponentEntityType();
    return new QueryColumnBeanPath((IEntityPropertyInfo) componentType.getTypeInfo_Entity().getProperty("Value"));
  }

  @Override
  public IQueryablePropertyInfo maybeGetDenormalizedColumn() {
    String typecode = getLocaleCode();
    // The default application language maps to the base property; any other language uses the
    // owner's property under this accessor's own name.
    if (typecode.equals(PLDependencies.getLanguages().getDefaultApplicationLanguage().getCode())) {
      return getParentProperty();
    } else {
      return _property.getOwnersType_Entity().getTypeInfo_Entity().getProperty(_property.getName());
    }
  }

  private String getLocaleCode() {
    return getLocale().getCode();
  }

  private LanguageType getLocale() {
    return (LanguageType) _property.getMatchingValue();
  }


}
