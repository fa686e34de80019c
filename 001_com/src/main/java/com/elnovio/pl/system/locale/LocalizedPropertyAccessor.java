/*
 * Exposes one locale's variant of a localized entity field as a plain String property. Reads and
 * writes go through the bean's localized-field methods, using two inputs: the locale taken from
 * the property's matching value, and the parent property found by removing the locale suffix from
 * this property's name. For queries, the default application locale maps to the parent property
 * and any other locale maps to this property.
 */
package com.elnovio.pl.system.locale;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.type2.ArrayAssociationPropertyInfo;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.domain.community.tl.LanguageType;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.util.LocaleUtil;
import gw.entity.IAssociativeArrayCustomAccessor;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

public class LocalizedPropertyAccessor implements IAssociativeArrayCustomAccessor {

  private ArrayAssociationPropertyInfo _property;


  public LocalizedPropertyAccessor(ArrayAssociationPropertyInfo property) {
    _property = property;
  }

  public Object getValue(Object ctx) {
    Bean bean = (Bean)ctx;
    return bean.getLocalizedFieldValue(LocaleUtil.toLocale(getLocale()), getParentProperty());
  }

  public void setValue(Object ctx, Object value) {
    Bean bean = (Bean)ctx;
    bean.setLocalizedFieldValue(LocaleUtil.toLocale(getLocale()), getParentProperty(), value);
  }

  /**
   * Removes "_" plus the locale code from the end of the name; e.g. "Name_fr_FR" with code "fr_FR"
   * (5 characters) loses 6 characters, leaving "Name".
   */
  private IEntityPropertyInfo getParentProperty() {
    // get parent property: the property name without the "_<locale code>" suffix
    String typekeyCode = getLocaleCode();    
    IPropertyInfo parentPropertyAccessor = _property.getOwnersType().getTypeInfo()
      .getProperty(_property.getName().substring(0, _property.getName().length() - (typekeyCode.length() + 1)));
    return (IEntityPropertyInfo) parentPropertyAccessor;
  }

  public IType getPropertyType() {
    return IJavaType.STRING;
  }

  public QueryColumnBeanPath getIdentityBeanPath() {
    // For an array property, the component type is the parent array's feature type; otherwise it
    // is the parent array's component entity type. Either way, its "Value" property is the
    // identity column.
    IType componentType = _property.isArray()
      ? _property.getParentArray().getFeatureType()
      : _property.getParentArray().getComponentEntityType();
    return new QueryColumnBeanPath( (IEntityPropertyInfo) componentType.getTypeInfo().getProperty("Value"));
  }

  public IQueryablePropertyInfo maybeGetDenormalizedColumn() {
    String typecode = getLocaleCode();
    // The default application locale is answered by the parent property, and every other locale by
    // this property itself.
    if(typecode.equals(PLDependencies.getLocales().getDefaultApplicationLocale().getCode()))  {
      return getParentProperty();
    } else {
      return _property;
    }
  }

  private String getLocaleCode() {
    return getLocale().getCode();
  }

  /**
   * The locale is the value this association property matches, cast to LanguageType.
   */
  private LanguageType getLocale() {
    return (LanguageType) _property.getMatchingValue();
  }
}
