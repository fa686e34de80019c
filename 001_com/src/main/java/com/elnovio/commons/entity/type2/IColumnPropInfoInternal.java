/*
 * Adds internal queries to the public column contract: scaling and event flags, plus localization,
 * which ties a column to a localization array and returns queryable properties for a given or the
 * current locale.
 */
package com.elnovio.commons.entity.type2;

import gw.entity.IColumnPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.i18n.ILocale;

public interface IColumnPropInfoInternal extends IEntityPropInfoInternal, IColumnPropertyInfo
{
  boolean isScalable();

  boolean isIgnoreForEvents();

  boolean hasLocalization();

  IArrayPropInfoInternal getLocalizationArray();

  IQueryablePropertyInfo getPropertyForCurrentLocale();

  IQueryablePropertyInfo getPropertyForLocale(ILocale locale);

}
