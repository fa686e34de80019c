/*
 * Runs at the end of a schema upgrade. It truncates every temporary table, records datamodel
 * version info when archiving is enabled, repopulates the max key table, and writes the target
 * schema version. Progress messages go to debug for a new database and to info otherwise. The
 * version is written last, after all the other work has returned without throwing.
 */
package com.elnovio.pl.system.database.schema.step;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.archiving.UpgradeDatamodelInfo;
import com.elnovio.pl.domain.archiving.impl.UpgradeDatamodelInfoImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.query.InsertValues;
import com.elnovio.pl.system.database.schema.OrderKeys;
import com.elnovio.pl.system.database.schema.UpgradeStep;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.database.Query;
import gw.api.importing.ImportingUtil;
import gw.api.system.PLConfigParameters;

public class FinalStep extends UpgradeStep
{
  public FinalStep()
  {
    super( OrderKeys.FINISH );
  }

  public void executeStep(Upgrader u)
  {
    // Only the logging level differs here; the truncation below runs for new and existing
    // databases alike.
    if ( u.isBNewDatabase() )
    {
      PLLoggerCategory.SERVER_DATABASE.debug( "Truncating all temp tables." );
    }
    else
    {
      PLLoggerCategory.SERVER_DATABASE.info( "Truncating all temp tables." );
    }
    // Truncate all temp tables.
    {
      AbstractDBTable[] tbls = getDatabase().getDataModel().getAbstractDBTables();
      for ( int ctr = 0; ctr < tbls.length; ctr++ )
      {
        AbstractDBTable curtbl = tbls[ctr];
        // Only tables flagged temporary are truncated; all other tables keep their data.
        if ( curtbl.isTemporary() )
        {
          String sql = getDatabase().getDBSupport().getTruncateTableSQL( curtbl.getName() );
          getDatabase().update( sql );
        }
      }
    }

    // When archiving is disabled, the info row, the plugin check and the schema storage are all
    // skipped.
    if (PLDependencies.getArchiveOverlord().isArchivingEnabled()) {
      // Check that the schema version is recorded.
      Query<UpgradeDatamodelInfo> q =  UpgradeDatamodelInfoImpl.getQueryToFindLatest();

      // An info row is inserted only when the latest-info query returns nothing, so a rerun adds
      // no second row.
      if (q.select().isEmpty()) {

        // If not, create the datamodel info row.
        InsertValues insertValues = new InsertValues(UpgradeDatamodelInfo.TYPE.get());

        Key id = DatabaseDependencies.getKeyGenerator().getNextID(UpgradeDatamodelInfo.TYPE.get());
        insertValues.addId(id);

        // The public id joins the configured prefix, a colon and the generated id value; for
        // prefix ab and id 7 it gives ab:7.
        insertValues.addPublicId(PLConfigParameters.PublicIDPrefix.getValue() + ":" + id.getValue());

        insertValues.addPair(UpgradeDatamodelInfo.PLATFORMMAJORVERS_PROP.get(), ImportingUtil.getPlatformMajorVersion());
        insertValues.addPair(UpgradeDatamodelInfo.PLATFORMMINORVERS_PROP.get(), ImportingUtil.getPlatformMinorVersion());

        insertValues.addPair(UpgradeDatamodelInfo.APPLICATIONMAJORVERS_PROP.get(), ImportingUtil.getApplicationMajorVersion());
        insertValues.addPair(UpgradeDatamodelInfo.APPLICATIONMINORVERS_PROP.get(), ImportingUtil.getApplicationMinorVersion());

        insertValues.addPair(UpgradeDatamodelInfo.EXTENSIONSVERS_PROP.get(), ImportingUtil.getExtensionVersion());

        insertValues.executeInsert();
        UpgradeDatamodelInfoImpl._latest.clear();
      }

      // Make sure that the archiving plugin is defined.
      PLDependencies.getArchiveOverlord().verifyPluginIsDefined();

      // Record the most recent upgradedatamodelinfo.
      ImportingUtil.storeSchema();
    }

    // Now update the maximum keys in the database.
    if ( u.isBNewDatabase() )
    {
      PLLoggerCategory.SERVER_DATABASE.debug( "Updating max key table." );
    }
    else
    {
      PLLoggerCategory.SERVER_DATABASE.info( "Updating max key table." );
    }
    // Comes after the optional info insert, which took its id from the key generator.
    getDatabase().getDataModel().populateMaxKeyTable();

    // The target version is passed first and the current version second, and the update is made
    // through the current version object.
    updateVersion( u.getTargetSchemaVersion(), u.getCurrentSchemaVersion() );
  }

  public void updateVersion(SchemaVersion schemaVersion, SchemaVersion currentSchemaVersion)
  {
    PLLoggerCategory.SERVER_DATABASE.info( "Updating database version number." );
    currentSchemaVersion.updateSchemaVersion(getDatabase(), schemaVersion);
  }

}
