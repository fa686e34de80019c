package com.elnovio.pl.system.database.upgrade.trigger;

import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.spatial.SpatialPointUpdateData;

import entity.Address;

import gw.api.archiving.upgrade.ArchivedDocumentUpgradeVersionTrigger;
import gw.api.archiving.upgrade.ArchivedPropertyType;
import gw.api.archiving.upgrade.IArchivedEntity;
import gw.api.archiving.upgrade.IArchivedEntitySet;
import gw.api.database.Relop;
import gw.api.database.spatial.SpatialPoint;
import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;
import gw.api.database.upgrade.before.IBeforeUpgradeColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeTable;
import gw.api.database.upgrade.before.IBeforeUpgradeUpdateBuilder;
import gw.api.datamodel.upgrade.IDatamodelChange;

/**
 * Replaces the Latitude and Longitude columns of Address by its SpatialPoint column. The database
 * trigger fills the spatial point from the two columns and drops them; the archive trigger does the
 * same for the properties of archived addresses. Both use the same minor version.
 */
public class AddressLongitudeLatitudeToSpatialPointVersionTrigger implements IDatamodelChange<BeforeUpgradeVersionTrigger> {
  private static final String LATITUDE = "Latitude";
  private static final String LONGITUDE = "Longitude";
  private static final String SPATIAL_POINT = "SpatialPoint";

  private static final int MINOR_VERSION_WHEN_TRIGGER_IS_APPLICABLE = 26;

  public BeforeUpgradeVersionTrigger getDatabaseUpgradeVersionTrigger() {
    return new BeforeUpgradeVersionTrigger(MINOR_VERSION_WHEN_TRIGGER_IS_APPLICABLE) {
      public void execute() {
        IBeforeUpgradeTable table = getTable(TableMetadata.getTableName(Address.TYPE.get()));
        // Nothing to do when the table is absent or the old columns are already gone.
        if (!table.exists()) {
          return;
        }
        IBeforeUpgradeColumn longitudeColumn = table.getColumn(LONGITUDE);
        IBeforeUpgradeColumn latitudeColumn = table.getColumn(LATITUDE);
        if (!longitudeColumn.exists() || !latitudeColumn.exists()) {
          return;
        }

        IBeforeUpgradeColumn spatialPointColumn = table.getColumn(SPATIAL_POINT);
        if (!spatialPointColumn.exists()) {
          spatialPointColumn.create();
        }

        // Only rows with both coordinates get a point; the others keep a null spatial point.
        IBeforeUpgradeUpdateBuilder updateBuilder = table.update();
        updateBuilder.set(SPATIAL_POINT, new SpatialPointUpdateData(LONGITUDE, LATITUDE))
            .compare(LONGITUDE, Relop.NotEquals, null)
            .compare(LATITUDE, Relop.NotEquals, null);
        updateBuilder.execute();

        longitudeColumn.drop();
        latitudeColumn.drop();
      }

      public String getDescription() {
        return AddressLongitudeLatitudeToSpatialPointVersionTrigger.this.getDescription();
      }

      @Override
      public boolean hasVersionCheck() {
        return false;
      }
    };
  }

  public ArchivedDocumentUpgradeVersionTrigger getArchivedDocumentUpgradeVersionTrigger() {
    return new ArchivedDocumentUpgradeVersionTrigger(MINOR_VERSION_WHEN_TRIGGER_IS_APPLICABLE) {
      public void execute() {
        IArchivedEntitySet addresses = getArchivedEntitySet(Address.TYPE.get().getRelativeName());
        if (!addresses.exists() || !addresses.hasProperty(LATITUDE) || !addresses.hasProperty(LONGITUDE)) {
          return;
        }
        if (!addresses.hasProperty(SPATIAL_POINT)) {
          addresses.addProperty(SPATIAL_POINT, ArchivedPropertyType.REGULAR);
        }
        // The archived point is stored as its well-known text.
        for (IArchivedEntity address : addresses) {
          if (address.hasPropertyValue(LATITUDE) && address.hasPropertyValue(LONGITUDE)) {
            SpatialPoint spatialPoint = new SpatialPoint((String) address.getPropertyValue(LONGITUDE), (String) address.getPropertyValue(LATITUDE));
            address.updatePropertyValue(SPATIAL_POINT, spatialPoint.getWellKnownText());
          }
        }
        addresses.removeProperty(LATITUDE);
        addresses.removeProperty(LONGITUDE);
      }

      @Override
      public String getDescription() {
        return AddressLongitudeLatitudeToSpatialPointVersionTrigger.this.getDescription();
      }
    };
  }

  public String getDescription() {
    return "Moves the Address Latitude and Longitude columns into the SpatialPoint column";
  }
}
