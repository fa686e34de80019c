/*
 * Describes a database column of an entity, taking nullability, defaults, data type and event
 * flags from its column metadata node. Denormalised columns are linked to their source columns in
 * both directions by looking up sibling properties on the owning type's type info. Localised
 * columns lead to a localisation array and to one column per locale in the same way. Whether a
 * column can be queried depends on it not being dependent and on its persistent JDBC type.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.metadata.schema.dm2.ColumnNode;
import com.elnovio.commons.metadata.schema.dm2.IColumnNode;
import com.elnovio.commons.metadata.schema.dm2.LocalizedNode;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.datatype.GWJdbcType;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.i18n.ILocale;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

class ColumnPropertyInfo extends EntityPropertyInfo implements IColumnPropInfoInternal {

  public ColumnPropertyInfo(IColumnNode column, EntityTypeInfoBase typeInfo) {
    super(column, typeInfo);
  }

  public boolean isColumn() {
    return true;
  }

  public boolean isColumnInDMFile() {
    return !isDenorm();
  }

  public boolean isQueryable() {
    // Dependent columns and columns stored as CLOB or BLOB, going by the persistent data type's
    // JDBC type, are not queryable.
    return (isDenorm() || isColumnInDMFile()) && !isDependent() &&
            !DataTypes.get(this).asPersistentDataType().getJdbcType().equals(GWJdbcType.CLOB) &&
            !DataTypes.get(this).asPersistentDataType().getJdbcType().equals(GWJdbcType.BLOB);
  }

  public boolean isSupportsLinguisticSearch() {
    return getFieldNode().isSupportsLinguisticSearch();
  }

  public IColumnPropertyInfo getLinguisticDenormColumn() {
    if (!isSupportsLinguisticSearch()) {
      throw new IllegalArgumentException("This is not a case insensitive column");
    }
    // Resolves the denormalised copy by the field name that the metadata records on this column.
    // The call throws unless linguistic search is enabled on this column.
    return (IColumnPropertyInfo) getOwnersType().getTypeInfo().getProperty(getFieldNode().getDenormFieldName());
  }

  public IColumnPropertyInfo getNonLinguisticDenormColumn() {
    if (!isDenorm()) {
      throw new IllegalArgumentException("This is not a case insensitive column");
    }
    // The reverse link, from a denormalised column back to its source column, is valid only on a
    // denorm column.
    return (IColumnPropertyInfo) getOwnersType().getTypeInfo().getProperty(getFieldNode().getNonDenormFieldName());
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean isDenorm() {
    return getFieldNode().isDenorm();
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean allowNullValue() {
    return getFieldNode().isNullok();
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean allowNullSOAPValue() {
    return getFieldNode().isSoapNullok();
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Object getDefaultValue() {
    String strDefault = getFieldNode().getDefault();
    // The default text from metadata is parsed by this property's data type. A column with no
    // default gives null.
    return strDefault == null ? null : getDataType().parseValue(getRef(), strDefault);
  }

  public boolean requiresUserSuppliedValue() {
    // Denormalised columns never need a value from the user. Other columns follow the base rule.
    return !isDenorm() && super.requiresUserSuppliedValue();
  }

  public boolean isIgnoreForEvents() {
    return getFieldNode().isIgnoreForEvents();
  }

  public boolean hasLocalization() {
    return getFieldNode() instanceof ColumnNode &&
           ((ColumnNode)getFieldNode()).getLocalization() != null;
  }

  public IArrayPropInfoInternal getLocalizationArray() {
    assert hasLocalization();
    // Callers must check hasLocalization first. The array property is found on the owning type by
    // the name that LocalizedNode derives from this column's name.
    return (IArrayPropInfoInternal) getOwnersType().getTypeInfo().getProperty(LocalizedNode.makeL10NArrayName(getName()));
  }

  public IQueryablePropertyInfo getPropertyForCurrentLocale() {
    GWLocale currentLocale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();
    // With no current locale, the column itself is used.
    return currentLocale == null ? getRef() : getPropertyForLocale(currentLocale);
  }

  public IQueryablePropertyInfo getPropertyForLocale(ILocale locale) {
    if(!hasLocalization()) {
      return getRef();
    }

    GWLocale defaultApplicationLocale = PLDependencies.getLocales().getDefaultApplicationLocale();
    // The default application locale reads the base column itself. Any other locale reads the
    // sibling property named after the column plus "_" plus the locale code, so "Name" with code
    // "fr" resolves "Name_fr".
    if(locale.getCode().equals(defaultApplicationLocale.getCode())) {
      return getRef();
    }

    return (IQueryablePropertyInfo) getOwnersType().getTypeInfo().getProperty(getName() + "_" + locale.getCode());
  }

  public boolean isScalable() {
    return getFieldNode().isScalable();
  }

  protected IColumnNode getFieldNode() {
    return (IColumnNode) super.getFieldNode();
  }

  protected IDataType calculateDataType() {
    return getFieldNode().getDataType();
  }

}
