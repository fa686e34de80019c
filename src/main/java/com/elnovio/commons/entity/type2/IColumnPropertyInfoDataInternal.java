/*
 * Describes a column property's scaling, event and localization traits. It resolves which property
 * to use for the current locale, a given locale or the current language, and exposes a
 * linguistic-search denormalized column.
 */
package com.elnovio.commons.entity.type2;

import gw.entity.IQueryablePropertyInfo;
import gw.i18n.ILocale;

public interface IColumnPropertyInfoDataInternal extends IEntityPropertyInfoDataInternal
{
  boolean isScalable();

  boolean isIgnoreForEvents();

  boolean hasLocalization();

  IArrayPropInfoInternal getLocalizationArray();

  IQueryablePropertyInfo getPropertyForCurrentLocale();

  IQueryablePropertyInfo getPropertyForLocale( ILocale locale );

  IQueryablePropertyInfoInternal getPropertyForCurrentLanguage();

  boolean isSupportsLinguisticSearch();

  IColumnPropInfoInternal getLinguisticDenormColumn();

}
