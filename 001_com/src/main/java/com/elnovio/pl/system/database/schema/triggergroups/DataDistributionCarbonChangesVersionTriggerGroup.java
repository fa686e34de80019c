/*
 * Builds the upgrade triggers that remove revision-level data distribution storage. In order, it
 * deletes old data distributions, drops four product-prefixed tables, drops the
 * RevisionDistsCollected column from the DatabaseDataDist table, and changes the datatype of three
 * ClobColDataDist columns. The constructor marks the whole group as applicable to the platform.
 * Every trigger it creates is set platform-only, so none of them runs against a non-platform
 * schema.
 */
package com.elnovio.pl.system.database.schema.triggergroups;

import com.elnovio.commons.product.GWProduct;
import com.elnovio.pl.system.database.ClobColDataDist;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.DatabaseDataDist;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.VersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.AlterColumnDatatypeVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.DeleteOldDataDistributionsVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.DropColumnVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.DropTableVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.SpecifiedExecutionTimeTrigger;

import java.util.ArrayList;
import java.util.List;

/**
 * Version trigger groups for upgrading the carbon db database for data
 * distribution features being removed.
 */
public class DataDistributionCarbonChangesVersionTriggerGroup extends VersionTriggerGroupBase {

  // Construct a DataDistributionCarbonChangesVersionTriggerGroup object.
  public DataDistributionCarbonChangesVersionTriggerGroup(int schemaMajorVersion, 
                                                        int platformDataModelSchemaVersion, 
                                                        int dataModelSchemaVersion) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);

    // Only the platform flag is set here; the group's non-platform flag is left at whatever the
    // base class holds.
    setApplicableToPlatform(true);
  }

  /**
   * Core method defined in VersionTriggerGroup that
   * returns the version triggers.
   */
  @Override
  public VersionTrigger[] getVersionTriggers(Upgrader upgrader) {
			// The returned array keeps the order in which triggers are added to this list, so data
			// deletion comes before the table and column drops, and the column drops come before
			// the datatype changes.
			List<VersionTrigger> vtList = new ArrayList<VersionTrigger>();
	   

      // Delete old data distributions.
	   SpecifiedExecutionTimeTrigger trigger = new DeleteOldDataDistributionsVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion , _dataModelSchemaVersion);
	   // Each trigger gets both flags set explicitly, to true for the platform and false for
	   // non-platform, rather than inheriting them from the group.
	   trigger.setApplicableToPlatform(true);
      trigger.setApplicableToNonPlatform(false);
       vtList.add(trigger);
      
      // The product code is lowercased so the dropped table names are built in lowercase; for
      // example, a code "XY" gives "xy_revisiondatadist".
      String productCode = (GWProduct.getEnabledProduct().getProductCode()) ;
      productCode = productCode.toLowerCase();
      // Remove tables.
	   trigger = new DropTableVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion , _dataModelSchemaVersion, (productCode + "_revisiondatadist"),true);
	   trigger.setApplicableToPlatform(true);
      trigger.setApplicableToNonPlatform(false);
      vtList.add(trigger);

      // Remove tables.
	   trigger = new DropTableVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion , _dataModelSchemaVersion, (productCode + "_revisionsizecntdd"),true);
	   trigger.setApplicableToPlatform(true);
      trigger.setApplicableToNonPlatform(false);
      vtList.add(trigger);

	   // Remove tables.
	   trigger = new DropTableVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion , _dataModelSchemaVersion, (productCode + "t_revisiondatadist"),true);
	   trigger.setApplicableToPlatform(true);
       trigger.setApplicableToNonPlatform(false);
       vtList.add(trigger);

	   // Remove tables.
	   trigger = new DropTableVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion , _dataModelSchemaVersion, (productCode + "t_revisionsizecntdd"),true);
	   trigger.setApplicableToPlatform(true);
       trigger.setApplicableToNonPlatform(false);
       vtList.add(trigger);
       
	   // Unlike the dropped tables, this table's name comes from the data model for the
	   // DatabaseDataDist type rather than from the product code.
	   String databaseDataDistTableName = getDatabase().getDataModel().getDBTable(DatabaseDataDist.TYPE.get()).getName();
      // Remove column RevisionDistsCollected from DatabaseDataDist table.
	   trigger = new DropColumnVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion , _dataModelSchemaVersion, databaseDataDistTableName, "RevisionDistsCollected");
	   trigger.setApplicableToPlatform(true);
      trigger.setApplicableToNonPlatform(false);
       vtList.add(trigger);
      
      // These names are passed unchanged to both getDBColumn and getColumnByName, so each must
      // match the column name exactly as the data model and the table metadata spell it.
      String[] colsToChange = new String[] {"AverageLength", "MinumumLength", "MaximumLength"};
      DataModel dataModel = getDatabase().getDataModel();
      DBTable clobColDataDistDbTable =  dataModel.getDBTable(ClobColDataDist.TYPE.get());
      for (String column : colsToChange){
          // Each alter trigger receives the table, the column as the data model defines it, and
          // the metadata column of the same name, which gives the trigger both sides of the
          // datatype change.
          trigger = new AlterColumnDatatypeVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
              _dataModelSchemaVersion, clobColDataDistDbTable, clobColDataDistDbTable.getDBColumn(column),
              clobColDataDistDbTable.getTableMetadata().getColumnByName(column));
          trigger.setApplicableToPlatform(true);
          trigger.setApplicableToNonPlatform(false);
          vtList.add(trigger);
      }
      
      return vtList.toArray(new VersionTrigger[vtList.size()]);
    
  }

  
}
