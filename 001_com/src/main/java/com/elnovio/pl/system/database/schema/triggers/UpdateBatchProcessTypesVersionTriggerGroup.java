package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.commons.product.GWProduct;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.VersionTrigger;
import com.elnovio.pl.system.database.schema.triggergroups.VersionTriggerGroupBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This version trigger group cleans up the batch process type keys by deleting references to
 * batch process types that are removed.
 */
public class UpdateBatchProcessTypesVersionTriggerGroup
    extends VersionTriggerGroupBase {
  private final String _productCode;

  /**
   * Constructor.
   *
   * @param schemaMajorVersion the major version ID from the platform XML file
   * @param platformDataModelSchemaVersion the version ID from the platform XML schema file
   */
  public UpdateBatchProcessTypesVersionTriggerGroup(
      int schemaMajorVersion, int platformDataModelSchemaVersion) {
    // The data model schema version is fixed at 0, and the group is marked as applicable to the
    // platform.
    super(schemaMajorVersion, platformDataModelSchemaVersion, 0);
    setApplicableToPlatform(true);
    // The enabled product's code is read once, when the group is constructed.
    _productCode = GWProduct.getEnabledProduct().getProductCode();
  }

  /** @return the version triggers of this group. */
  @Override
  public VersionTrigger[] getVersionTriggers(Upgrader upgrader) {
    List<VersionTrigger> vts = new ArrayList<>();

    // These batch process typecodes have their references deleted during the upgrade. Adding a
    // code here extends that deletion.
    Set typeKeyCodes = new HashSet();
    typeKeyCodes.add("PerfDataToDb");
    typeKeyCodes.add("NightlyPerfTest");
    typeKeyCodes.add("STValidate");
    typeKeyCodes.add("STPopulate");

    // Find and remove all references in the database for any typecodes with type codes found in
    // typeKeyCodes
    DeleteReferencesToBatchProcessTypeKeyValuesVersionTrigger deleteRefsTrigger =
        new DeleteReferencesToBatchProcessTypeKeyValuesVersionTrigger(
            _schemaMajorVersion,
            _platformDataModelSchemaVersion,
            _dataModelSchemaVersion,
            typeKeyCodes);
    // The trigger is marked platform-applicable, matching the group's own setting.
    deleteRefsTrigger.setApplicableToPlatform(true);
    vts.add(deleteRefsTrigger);

    return vts.toArray(new VersionTrigger[vts.size()]);
  }
}
