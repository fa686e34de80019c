/*
 * Builds one NewPermissionVersionTrigger that pairs document and note permission typekeys and
 * returns it as the group's sole trigger. A third pairing is added only when the constructor flag
 * asks for it. The flag is fixed at construction, so two instances with the same versions can
 * yield different mappings.
 */
package com.elnovio.pl.system.database.schema.triggergroups;

import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.VersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.NewPermissionVersionTrigger;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

public class UpgradeNoteAndDocumentPermissionVersionTriggerGroup extends AbstractPermissionVersionTriggerGroup {

  /**
   * Read only in getVersionTriggers; when false, the note edit-body pairing is left out.
   */
  private boolean _addNoteEditBodyPermission = false;

  public UpgradeNoteAndDocumentPermissionVersionTriggerGroup(int schemaMajorVersion, int platformDataModelSchemaVersion,
                                                             int dataModelSchemaVersion, boolean addNoteEditBodyPermission) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    _addNoteEditBodyPermission = addNoteEditBodyPermission;
  }

  public VersionTrigger[] getVersionTriggers(Upgrader upgrader) {
    NewPermissionVersionTrigger addPermToRoles = new NewPermissionVersionTrigger(_schemaMajorVersion,
                                                      _platformDataModelSchemaVersion, _dataModelSchemaVersion);

    addPermToRoles.addPermMapping(SystemPermissionType.TC_DOCVIEW.get(), SystemPermissionType.TC_DOCEDIT.get());

    addPermToRoles.addPermMapping(SystemPermissionType.TC_NOTEEDIT.get(), SystemPermissionType.TC_NOTEVIEW.get());

    // With the flag set, TC_NOTEEDIT is the first permission in two pairings.
    if (_addNoteEditBodyPermission) {
      addPermToRoles.addPermMapping(SystemPermissionType.TC_NOTEEDIT.get(), SystemPermissionType.TC_NOTEEDITBODY.get());
    }
    return new VersionTrigger[] {addPermToRoles};
  }

}
