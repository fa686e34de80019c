/*
 * Records overrides for a single typekey column. The default value and typefilter are kept as the
 * attributes "default" and "typefilter" through the base class's attribute methods, while key
 * filters are held in a field. getOverrideFieldClass names TypekeyColumnDataImpl as the field
 * class the override targets, and the element name reported is "typekey-override".
 */
package com.elnovio.pl.persistence.metadata.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * MetadataObject for overrides of single typekey FIELD_MAP's.
 */
public final class TypekeyColumnOverride extends ColumnOverride {
  /**
   * Stays null until setKeyfilters is called, marking an override that sets no key filters.
   */
  @Nullable private KeyfiltersDataImpl _keyfilters = null;

  @NotNull public Class<? extends FieldDataImpl> getOverrideFieldClass() {return TypekeyColumnDataImpl.class;}

  @NotNull public String getOverrideElementName() {return "typekey-override";}

  public void setDefaultValue(@Nullable String value) {
    setAttribute("default", value);
  }

  @Nullable public String getDefaultValue() {
    return getAttributeValue("default");
  }

  public void setTypefilterName(@Nullable String value) {
    setAttribute("typefilter", value);
  }

  @Nullable public String getTypefilterName() {
    return getAttributeValue("typefilter");
  }

  public void setKeyfilters(@NotNull KeyfiltersDataImpl keyfilters) {
    _keyfilters = keyfilters;
  }

  @Nullable public KeyfiltersDataImpl getKeyfilters() {
    return _keyfilters;
  }

}
