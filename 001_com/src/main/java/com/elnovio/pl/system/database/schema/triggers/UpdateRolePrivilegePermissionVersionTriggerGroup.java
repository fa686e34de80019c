/*
 * Supplies two typekey-column alteration triggers for the privilege table's Permission column.
 * Both are built with the same application code and the systempermissiontype typelist, and they
 * differ only in their last two string arguments: rptgrpadmnview with reporting_view, and
 * rptgrpadmmanage with reporting_admin.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.VersionTrigger;
import com.elnovio.pl.system.database.schema.triggergroups.VersionTriggerGroupBase;

public class UpdateRolePrivilegePermissionVersionTriggerGroup extends VersionTriggerGroupBase
{
  private final String _appCode;

  public UpdateRolePrivilegePermissionVersionTriggerGroup(int schemaMajorVersion, int platformDataModelSchemaVersion, String appCode)
  {
    // The data model schema version is fixed at 0; only the platform data model version comes from
    // the caller.
    super(schemaMajorVersion, platformDataModelSchemaVersion, 0);

    setApplicableToPlatform(true);
    _appCode = appCode;
  }

  public VersionTrigger[] getVersionTriggers(Upgrader upgrader)
  {
    AlterTypekeyColumnVersionTrigger alterViewTrigger = new AlterTypekeyColumnVersionTrigger(
        _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion,
        _appCode, "privilege", "Permission", "systempermissiontype", "rptgrpadmnview", "reporting_view");
    AlterTypekeyColumnVersionTrigger alterAdminTrigger = new AlterTypekeyColumnVersionTrigger(
        _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion,
        _appCode, "privilege", "Permission", "systempermissiontype", "rptgrpadmmanage", "reporting_admin");

    // Each trigger carries its own platform flag, so it is set on both triggers as well as on the
    // group.
    alterViewTrigger.setApplicableToPlatform(true);
    alterAdminTrigger.setApplicableToPlatform(true);

    return new VersionTrigger[]{alterViewTrigger, alterAdminTrigger};
  }

}
