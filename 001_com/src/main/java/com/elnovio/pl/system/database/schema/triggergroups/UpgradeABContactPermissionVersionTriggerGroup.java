/*
 * Builds one NewPermissionVersionTrigger, stamped with this group's three version numbers, that
 * carries four pairs of address book permission typekeys. The group hands that trigger back as a
 * one-element array whenever the upgrader asks for its triggers.
 */
package com.elnovio.pl.system.database.schema.triggergroups;

import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.VersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.NewPermissionVersionTrigger;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

/**
 * Trigger group that grants new address book permissions to roles that already hold a related permission.
 */
public class UpgradeABContactPermissionVersionTriggerGroup extends AbstractPermissionVersionTriggerGroup {

  public UpgradeABContactPermissionVersionTriggerGroup(int schemaMajorVersion,
                  int platformDataModelSchemaVersion, int dataModelSchemaVersion) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
  }

  /**
   * A new trigger is built on each call, so mappings never pile up across calls.
   */
  public VersionTrigger[] getVersionTriggers(Upgrader upgrader) {
    NewPermissionVersionTrigger addPermToRoles = new NewPermissionVersionTrigger(_schemaMajorVersion,
                            _platformDataModelSchemaVersion, _dataModelSchemaVersion);

    // Each call pairs two typekeys from SystemPermissionType. The view, create, create-pref and
    // edit-pref permissions are each paired with one other address book permission.
    addPermToRoles.addPermMapping(SystemPermissionType.TC_ABVIEW.get(), SystemPermissionType.TC_ABVIEWSEARCH.get());
    addPermToRoles.addPermMapping(SystemPermissionType.TC_ABCREATE.get(), SystemPermissionType.TC_ABDELETE.get());
    addPermToRoles.addPermMapping(SystemPermissionType.TC_ABCREATEPREF.get(), SystemPermissionType.TC_ABDELETEPREF.get());
    addPermToRoles.addPermMapping(SystemPermissionType.TC_ABEDITPREF.get(), SystemPermissionType.TC_ABEDIT.get());

    return new VersionTrigger[] {addPermToRoles};
  }

}
