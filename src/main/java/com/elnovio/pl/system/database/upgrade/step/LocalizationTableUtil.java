package com.elnovio.pl.system.database.upgrade.step;

import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.ScalarColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.api.util.LocaleUtil;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

public class LocalizationTableUtil {

  /**
   * For new beans only, fills NOT NULL localized columns in every non-default locale with the
   * bean's own value when that locale has none. For example, with locales en (default), fr and de,
   * a new bean with Name "Auto" gets fr and de Name "Auto".
   */
  public static void createDummyLocalizationTableEntries(Bundle bundle) {
    GWLanguage[] locales = PLDependencies.getLanguages().getAllLocales();
    // avoid unproductive processing in most cases
    if (locales.length == 1) {
      return;
    }

    // copy the beans to an array since the bundle may change while iterating
    KeyableBean[] beans = InternalMethods.asBundleInternal(bundle).getBeansInBundle().toArray(new KeyableBean[0]);
    for (KeyableBean bean : beans) {
      if (bean.isNew()) {
        // Iterate through all new beans in the bundle
        IEntityType entityType = bean.getIntrinsicType();
        TableMetadata tableMetadata = TableMetadata.getTableMetadata(entityType);
        // iterate through each column trying to find the localized columns that are required.
        for (DBColumnMetadata dbColumnMetadata : tableMetadata.getColumns()) {
          if (dbColumnMetadata instanceof ScalarColumnMetadata) {
            ScalarColumnMetadata scalarColumnMetadata = (ScalarColumnMetadata) dbColumnMetadata;
            if (scalarColumnMetadata.isLocalizedColumn() && !scalarColumnMetadata.isLocalizedColumnNullOK()) {
              // Insert default value into each localization column to satisfy NOT NULL constraint at db level.
              IEntityPropertyInfo propertyInfo = dbColumnMetadata.getPropertyInfo(entityType);
              for (GWLanguage locale : locales) {
                // The default language is skipped; only the other locales get localization rows.
                if (!locale.equals(LocaleUtil.getDefaultLanguage())) {
                  // Values already set are kept, unlike setLocalizationTableValues, which
                  // overwrites.
                  if (InternalMethods.asBeanInternal(bean).getLocalizedFieldValue(locale, propertyInfo) == null) {
                    InternalMethods.asBeanInternal(bean).setLocalizedFieldValue(locale, propertyInfo, bean.getFieldValue(propertyInfo));  // copy the bean's own field value
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Helper method to add localization table rows as required by the database table constraints.
   */
  public static void setLocalizationTableValues(KeyableBean bean, IColumnPropertyInfo pinfo, String nextValue) {
    // Overwrites every non-default locale with nextValue; with one locale nothing is written.
    GWLanguage[] locales = PLDependencies.getLanguages().getAllLocales();
    // if more than one locale then there is localization
    if (locales.length > 1) {
      for (GWLanguage locale : locales) {
        if (!locale.equals(LocaleUtil.getDefaultLanguage())) {
          InternalMethods.asBeanInternal(bean).setLocalizedFieldValue(locale, pinfo, nextValue);
        }
      }
    }
  }

}
