package com.elnovio.pl.system.database.upgrade.check;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.database.Relop;
import gw.api.database.upgrade.before.BeforeUpgradeDBFunction;
import gw.api.database.upgrade.before.BeforeUpgradeVersionCheck;
import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyTable;
import gw.api.database.upgrade.before.IBeforeUpgradeSelectBuilder;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.HashSet;
import java.util.Set;

/**
 * This check fails when a localization table of admin data holds more than one row for the same
 * owner and language, since the unique index of those tables is on (Owner, Language).
 */
public class LocalizedAdminDataUniqueVersionCheck extends BeforeUpgradeVersionCheck {
  private static final String OWNER = "Owner";
  private static final String LANGUAGE = "Language";

  public LocalizedAdminDataUniqueVersionCheck() {
    super(9);
  }

  @Override
  public void verifyUpgradability() {
    // A set means each table is checked once, even when several entity types give the same name.
    Set<String> checkedTables = new HashSet<String>();
    for (IEntityType entityType : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes()) {
      IEntityTypeInternal entityTypeInternal = InternalMethods.asIEntityTypeInternal(entityType);
      // Effective-dated localizations are unique only with their branch and effective date, so
      // they are not admin data checked here.
      if (!entityTypeInternal.isPersistent() || !entityTypeInternal.isLocalizationTableType() || entityTypeInternal.isEffDated()) {
        continue;
      }
      String tableName = TableMetadata.getTableName(entityType);
      if (checkedTables.add(tableName)) {
        checkTable(tableName, getColumnName(entityType, OWNER), getColumnName(entityType, LANGUAGE));
      }
    }
  }

  private void checkTable(String tableName, String ownerColumn, String languageColumn) {
    IBeforeUpgradeReadOnlyTable table = getTable(tableName);
    // A missing table or column yields no check and no problem.
    if (!table.exists() || !table.getColumn(ownerColumn).exists() || !table.getColumn(languageColumn).exists()) {
      return;
    }
    IBeforeUpgradeSelectBuilder query = table.query();
    query.groupBy(ownerColumn, languageColumn);
    // Keeps only the (owner, language) pairs that occur more than once.
    query.having().compare(BeforeUpgradeDBFunction.Count("*"), Relop.GreaterThan, Integer.valueOf(1));
    if (query.rowFound()) {
      String sql = query.generateQueryButDontExecute(ownerColumn, languageColumn);
      addVersionCheckProblem("Table " + tableName + " has several rows with the same (" + ownerColumn + ", " + languageColumn + ")."
          + " The combination must be unique. For each problem, keep the row with the value you want and delete the others"
          + " before proceeding with upgrade. The SQL query to find the rows in question is:\n\t" + sql);
    }
  }

  private String getColumnName(IEntityType entityType, String propertyName) {
    return ((IEntityPropertyInfo) entityType.getTypeInfo_Entity().getProperty(propertyName)).getColumnName();
  }

  @Override
  public String getDescription() {
    return "Verifies that the localization tables of admin data have one row per owner and language";
  }
}
