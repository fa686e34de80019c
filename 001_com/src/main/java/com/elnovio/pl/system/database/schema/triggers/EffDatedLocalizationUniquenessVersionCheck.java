/*
 * Reports effective-dated localization rows that collide before an upgrade is allowed to proceed.
 * The localization entity type is derived from the given column's localization array, and helper
 * methods resolve its table name and column names. shouldExecute runs the check only when the base
 * conditions hold and the localization table and its branch ID column already exist.
 * verifyUpgradibilityCore then counts the duplicated combinations and, if any are found, records a
 * single problem message that includes the SQL listing them.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.commons.entity.effdate.EffDated;
import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.database.schema.AbstractVersionCheck;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

/**
 * Checks that a localization table has no duplicate effective-dated rows that have the same
 * (BranchID, Owner, Language, EffectiveDate) combination.
 */
public class EffDatedLocalizationUniquenessVersionCheck extends AbstractVersionCheck {
  public EffDatedLocalizationUniquenessVersionCheck(int schemaMajorVersion, int platformDataModelSchemaVersion, IColumnPropInfoInternal column) {
    // Passes 0 as the data model schema version. The next two calls make the check apply to
    // platform upgrades and not to non-platform ones.
    super(schemaMajorVersion, platformDataModelSchemaVersion, 0);
    setApplicableToPlatform(true);
    setApplicableToNonPlatform(false);
    _column = column;
  }

  public boolean shouldExecute(Upgrader upgrader, SchemaVersion oldVersion, SchemaVersion upgradingToVersion) {
    IEntityTypeInternal l10nType = getL10NEntity();
    String l10nTable = getTableName(l10nType);
    // The branch ID column is checked because the grouping query names it, and that query could
    // not run on a database that lacks the column. Because of short-circuiting, the table checks
    // run only when the base check passes.
    return super.shouldExecute(upgrader, oldVersion, upgradingToVersion) && tableExists(l10nTable) && columnExists(l10nTable, getBranchIDColumnName(l10nType));
  }

  protected void verifyUpgradibilityCore(Upgrader upgrader) {
    IEntityType l10nType = getL10NEntity();
    String l10nTable = getTableName(l10nType);
    String branchId = getBranchIDColumnName(l10nType);
    String owner = getOwnerColumnName(l10nType);
    String language = getLanguageColumnName(l10nType);
    String effectiveDate = getEffectiveDateColumnName(l10nType);
    // Grouping by all four columns and keeping groups with more than one row yields one result row
    // per duplicated combination, not one per duplicated record.
    String sql = "SELECT " + branchId + ", " + owner + ", " + language + ", " + effectiveDate + " " +
      "FROM " + l10nTable + " " +
      "GROUP BY " + branchId + ", " + owner + ", " + language + ", " + effectiveDate + " " +
      "HAVING COUNT(*) > 1";
    // Wrapping the grouped query counts duplicate groups. For example, three rows sharing one
    // combination plus two rows sharing another give a count of 2.
    Integer count = getDatabase().selectInteger("SELECT COUNT(*) FROM (" + sql + ") a");
    // Any positive count adds one problem message with the diagnostic query. Nothing is deleted
    // here; the cleanup is left to whoever runs the upgrade.
    if (count > 0) {
      String message = "For table " + l10nTable + ", found multiple (" + branchId + ", " + owner + ", " + language + ") triplets with the same " + effectiveDate + ". " +
        "The combination of (" + branchId + ", " + owner + ", " + language + ", " + effectiveDate + ") must be unique. " +
        "For each problem, choose the row with the value you want to keep, and delete the other, before proceeding with upgrade. " +
        "The sql to find the problem rows: " + sql;
      upgrader.getUpgraderContext().addVersionCheckProblem(message);
    }
  }

  private String getEffectiveDateColumnName(IEntityType l10nType) {
    return EffDated.EFFECTIVEDATE_DYNPROP.get(l10nType).getColumnName();
  }

  private String getLanguageColumnName(IEntityType l10nType) {
    // Owner and Language are looked up by property name, whereas branch ID and effective date come
    // from the EffDated dynamic properties.
    return ((IEntityPropertyInfo)l10nType.getTypeInfo().getProperty("Language")).getColumnName();
  }

  private String getOwnerColumnName(IEntityType l10nType) {
    return ((IEntityPropertyInfo)l10nType.getTypeInfo().getProperty("Owner")).getColumnName();
  }

  private String getBranchIDColumnName(IEntityType l10nType) {
    return EffDated.BRANCHID_DYNPROP.get(l10nType).getColumnName();
  }

  private IEntityTypeInternal getL10NEntity() {
    // The table being checked belongs to the component entity type of the column's localization
    // array.
    return (IEntityTypeInternal) _column.getLocalizationArray().getComponentEntityType();
  }

  private final IColumnPropInfoInternal _column;
}
