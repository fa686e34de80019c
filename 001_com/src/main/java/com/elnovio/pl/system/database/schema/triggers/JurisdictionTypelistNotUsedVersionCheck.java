/*
 * Walks every persistent table's column metadata and looks for typekey columns whose typelist is
 * named Jurisdiction. Each match adds one "Entity X, column Y refers to typelist Jurisdiction"
 * line to a buffer. When at least one match is found, the whole buffer is reported to the upgrader
 * context as a single version-check problem.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.AbstractVersionCheck;
import com.elnovio.pl.system.database.schema.Upgrader;

import java.util.Collection;
import java.util.Iterator;

/**
 * A version check which checks that there are no references from entity tables to the "Jurisdiction" typelist.
 */
public class JurisdictionTypelistNotUsedVersionCheck extends AbstractVersionCheck {

  public static final String TYPELIST_NAME = "Jurisdiction";

  public JurisdictionTypelistNotUsedVersionCheck(
      int schemaMajorVersion,
      int platformDataModelSchemaVersion,
      int dataModelSchemaVersion) {
    super(
        schemaMajorVersion,
        platformDataModelSchemaVersion,
        dataModelSchemaVersion);
  }

  @Override
  protected void verifyUpgradibilityCore(Upgrader upgrader) {
    StringBuffer failureSb = new StringBuffer();
    // Counts matches only to decide whether to report; the buffer itself carries the details.
    int numFailures = 0;
    Collection persistentTables = DatabaseDependencies.getTableMetadataFactory().getPersistentTables();

    // run through all tables and look for references to the Jurisdiction typelist
    Iterator tables = persistentTables.iterator();
    while (tables.hasNext()) {
      TableMetadata tableMetadata = (TableMetadata) tables.next();

      Iterator cols = tableMetadata.getColumns().iterator();
      while (cols.hasNext()) {
        DBColumnMetadata columnMetadata = (DBColumnMetadata) cols.next();
        // The name is compared without regard to case, so a typelist named "JURISDICTION" is
        // flagged too. Only typekey columns are tested, because asTypekey is called only after
        // isTypekey holds.
        if (columnMetadata.isTypekey() &&
            TYPELIST_NAME.equalsIgnoreCase(columnMetadata.asTypekey().getTypeList().getName())) {
          numFailures++;
          failureSb.append("Entity ");
          failureSb.append(tableMetadata.getEntityName());
          failureSb.append(", column ");
          failureSb.append(columnMetadata.getColumnName());
          failureSb.append(" refers to typelist " + TYPELIST_NAME + "\n");
        }
      }
    }

    // With no matches nothing is reported. With several, they all share one problem entry, one
    // line each.
    if ( numFailures > 0 ) {
      upgrader.getUpgraderContext().addVersionCheckProblem(failureSb.toString());
    }
  }
}
