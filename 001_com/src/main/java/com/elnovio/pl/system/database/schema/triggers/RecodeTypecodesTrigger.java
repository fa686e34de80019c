package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.schema.AbstractVersionTrigger;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.typelist.DBTypeKeyIDResolver;

import gw.entity.ITypeList;

import java.util.Map;

/**
 * An abstract implementation of VersionTrigger that recodes the names of entries in a typelist.
 */
public abstract class RecodeTypecodesTrigger extends AbstractVersionTrigger {

  /**
   * Creates a new instance of the RecodeTypecodesTrigger
   * @param schemaMajorVersion
   * @param platformDataModelSchemaVersion
   * @param dataModelSchemaVersion
   */
  protected RecodeTypecodesTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
  }

  /**
   * Returns a Map k/v pairs for all the old codes and new codes in an typelist that need to be recoded.  Key: Old code, Value: New Code
   * @return Map of recoded typecodes
   */
  protected abstract Map<String, String> getCodeMapping();

  /**
   * The table name is derived from the typelist returned by the subclass, so getTypeList must not
   * return null.
   */
  private String getTypelistTable() {
    return SchemaConstants.getConstants().getTypeListTableName(getTypeList());
  }

  protected abstract ITypeList getTypeList();

  /**
   * Recode the typecodes in the typelist table.
   * @param upgrader      the Upgrader that is performing this upgrade
   */
  public void beforeSchemaInspection(Upgrader upgrader) {
    // Recoding typecodes will fail when the typecodes table is missing.  nothing todo
    if (!tableExists(getTypelistTable())) {
      // With no typelist table there is nothing to recode.
      return;
    }

    // Rename code/s
    for(Map.Entry<String, String> entry : getCodeMapping().entrySet()) {
      String oldCode = entry.getKey();
      String newCode = entry.getValue();
      // Each rename is applied straight to the database before the in-memory TypeKey map is
      // reloaded below.
      TypecodeRecoder.recodeTypeCode(DatabaseDependencies.getDatabase(), getTypelistTable(), oldCode, newCode);
    }
    // Rebuild the entire TypeKey -> id map since there have been renames.
    ((DBTypeKeyIDResolver) DatabaseDependencies.getTypeKeyIDResolver()).loadTypeKeyIDMap(getTypeList());

    // The typelist table is now out of sort order. Rectify that.
    DBTypeListTable[] typelists = DatabaseDependencies.getDatabase().getDataModel().getDBTypeListTables();
    // Only the first table whose typelist matches is resorted.
    for (DBTypeListTable typelist : typelists) {
      if (typelist.getTypeList().equals(getTypeList())) {
        typelist.resortTypeKeys();
        break;
      }
    }
  }
}
