/*
 * Describes a plain column property of an entity type, mostly answering from its column schema
 * node. It also finds related properties on the owner type by derived names: the denormalized
 * column for linguistic search, the localization array, and per-locale copies of a localized
 * column. The locale-aware getters return the base property when the column is not localized, when
 * no current locale or language is set, or when the requested code matches the default language.
 * Any other locale leads to a lookup of a per-locale property.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.metadata.schema.dm2.ColumnNode;
import com.elnovio.commons.metadata.schema.dm2.IColumnNode;
import com.elnovio.commons.metadata.schema.dm2.LocalizedNode;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IColumnPropertyInfo;
import gw.i18n.ILocale;

class ColumnPropertyInfoData extends EntityPropertyInfoData implements IColumnPropertyInfoDataInternal {

  public ColumnPropertyInfoData(IEntityTypeInternal ownerType, IColumnNode column) {
    super(ownerType, column);
  }

  @Override
  public boolean isColumn() {
    return true;
  }

  @Override
  public boolean isQueryable() {
    // LOB columns are not queryable.
    return !DataTypes.get(getEntityProperty()).asPersistentDataType().getJdbcType().isLob();
  }

  @Override
  public boolean isSupportsLinguisticSearch() {
    return getFieldNode().isSupportsLinguisticSearch();
  }

  @Override
  public IColumnPropInfoInternal getLinguisticDenormColumn() {
    // Callers must check isSupportsLinguisticSearch first, or this throws
    // IllegalArgumentException. The companion column is found on the owner by the node's denorm
    // field name.
    if(!isSupportsLinguisticSearch()) {
      throw new IllegalArgumentException("This is not a case insensitive column");
    }
    return InternalMethods.asIColumnPropInfoInternal((IColumnPropertyInfo) getOwnersType_Entity().getTypeInfo_Entity().getProperty(getFieldNode().getDenormFieldName()));
  }

  @Override
  public boolean allowNullValue() {
    return getFieldNode().isNullok();
  }

  @Override
  public boolean isRequired() {
    return getFieldNode().isRequired();
  }

  @Override
  public boolean allowNullSOAPValue() {
    return getFieldNode().isSoapNullok();
  }

  @Override
  public Object getDefaultValue() {
    try {
      // A column with no default yields null without using the data type. Otherwise the string is
      // parsed by this column's data type. Any failure is rethrown with the owner and column
      // named, for example "On Contact.Name".
      String strDefault = getFieldNode().getDefault();
      return strDefault == null ? null : ((IDataType <Object, IColumnPropertyInfo>) getDataType()).parseValue((IColumnPropertyInfo) getEntityProperty(), strDefault);
    } catch (Exception e) {
      throw new RuntimeException("On " + getOwnersType_Entity().getRelativeName() + "." + getName(), e);
    }
  }

  @Override
  public boolean isIgnoreForEvents() {
    return getFieldNode().isIgnoreForEvents();
  }

  @Override
  public boolean hasLocalization() {
    // Only concrete ColumnNode instances can carry localization; any other IColumnNode kind is
    // never localized.
    return getFieldNode() instanceof ColumnNode && ((ColumnNode) getFieldNode()).getLocalization() != null;
  }

  @Override
  public IArrayPropInfoInternal getLocalizationArray() {
    // This is checked only when assertions are enabled; without them, the lookup below runs
    // anyway.
    assert hasLocalization();
    return InternalMethods.asIArrayPropInfoInternal((IArrayPropertyInfo) getOwnersType_Entity().getTypeInfo_Entity().getProperty(LocalizedNode.makeL10NArrayName(getName())));
  }

  @Override
  public IQueryablePropertyInfoInternal getPropertyForCurrentLocale() {
    if (!hasLocalization()) {
      return getEntityProperty();
    }

    final GWLocale currentLocale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();
    // With no current locale, the base column is returned, the same result as for the default
    // language.
    return currentLocale == null ? getEntityProperty() : getLocalizedPropertyInfo(currentLocale);
  }

  @Override
  public IQueryablePropertyInfoInternal getPropertyForCurrentLanguage() {
    if (!hasLocalization()) {
      return getEntityProperty();
    }

    final GWLanguage currentLanguage = MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage();
    // Same fallback as above, but keyed on the current language instead of the locale.
    return currentLanguage == null ? getEntityProperty() : getLocalizedPropertyInfo(currentLanguage);
  }

  @Override
  public IQueryablePropertyInfoInternal getPropertyForLocale(ILocale locale) {
    if (!hasLocalization()) {
      return getEntityProperty();
    }

    // Unlike the two getters above, there is no null check here, so a localized column needs a
    // non-null locale.
    return getLocalizedPropertyInfo(locale);
  }

  /**
   * Return the column property info corresponding to the locale specified.
   */
  private IQueryablePropertyInfoInternal getLocalizedPropertyInfo(final ILocale locale) {
    // The comparison uses code strings only. For example, if the default language code is en, any
    // locale whose code is en gets the base column.
    ILocale defaultApplicationLanguage = MetadataDependencies.getLocaleFactory().getDefaultLanguage();
    //  the property is returned for the default language
    if (locale.getCode().equals(defaultApplicationLanguage.getCode())) {
      return getEntityProperty();
    }
    // localized property named <name>_<locale code>
    return InternalMethods.asIQueryablePropertyInfoInternal(getOwnersType_Entity().getTypeInfo_Entity().getProperty(getName() + "_" + locale.getCode()));
  }

  @Override
  public boolean isScalable() {
    return getFieldNode().isScalable();
  }

  @Override
  protected IDataType calculateDataType() {
    // The data type comes straight from the schema node, unlike arrays, which have none.
    return getFieldNode().getDataType();
  }

  @Override
  public boolean allowInitialValueForUpgrade() {
    return getFieldNode().allowInitialValueForUpgrade();
  }

  @Override
  public IColumnNode getFieldNode() {
    return (IColumnNode) super.getFieldNode();
  }

}
