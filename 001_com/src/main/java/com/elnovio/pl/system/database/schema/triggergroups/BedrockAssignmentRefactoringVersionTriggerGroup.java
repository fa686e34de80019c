/*
 * Produces the version triggers that move assignment data for one product prefix into the
 * user-role-assignment tables. Which path runs depends on dropAssignments, and only if the
 * prefixed assignment table exists. With dropAssignments, two user-role-assignment columns are
 * renamed, every row's status is set to assigned, and four prefixed assignment tables are dropped.
 * Otherwise four prefixed user-role-assignment tables are dropped, the assignment tables are
 * renamed into their names, the role column is renamed, and rows with no role are deleted. Apart
 * from both paths, dropAssociatedRole adds drops of one column from two activity tables.
 */
package com.elnovio.pl.system.database.schema.triggergroups;

import com.elnovio.pl.domain.assignment.UserRoleAssignmentBase;
import com.elnovio.pl.domain.community.tl.AssignmentStatus;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.VersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.AbstractDMLVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.DropColumnVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.DropTableVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.ExecutionTime;
import com.elnovio.pl.system.database.schema.triggers.RenameColumnVersionTrigger;
import com.elnovio.pl.system.database.schema.triggers.RenameTableVersionTrigger;
import typekey.SQLStatementType;

import java.util.ArrayList;
import java.util.List;

public class BedrockAssignmentRefactoringVersionTriggerGroup extends VersionTriggerGroupBase {
  /**
   * The prefix is joined to fixed suffixes to form most table names here. For example, prefix xx
   * gives xx_assignment and xxst_assignment.
   */
  private String _prodId;
  /**
   * Chooses between the two paths below. It has an effect only when the prefixed assignment table
   * exists.
   */
  private boolean _dropAssignments;
  /**
   * Controls the activity column drops, which are added whether or not the assignment table
   * exists.
   */
  private boolean _dropAssociatedRole;

  public BedrockAssignmentRefactoringVersionTriggerGroup(int schemaMajorVersion,
                                                         int platformDataModelSchemaVersion,
                                                         int dataModelSchemaVersion,
                                                         String prodId,
                                                         boolean dropAssignments,
                                                         boolean dropAssociatedRole) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    _prodId = prodId;
    _dropAssignments = dropAssignments;
    _dropAssociatedRole = dropAssociatedRole;
  }

  public VersionTrigger[] getVersionTriggers(Upgrader upgrader) {
    List<VersionTrigger> versionTriggers = new ArrayList<VersionTrigger>();
    // Only the base assignment table is checked; the other prefixed variants used below are not.
    if (tableExists(upgrader, _prodId + "_assignment")) {
      // This name is resolved from the entity type rather than built from the prefix. Both
      // branches share it, and the first anonymous trigger captures it.
      String userRoleAssignTable = getTableName(UserRoleAssignmentBase.TYPE.get());
      if (_dropAssignments) {
        versionTriggers.add(new RenameColumnVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
            _dataModelSchemaVersion, userRoleAssignTable, "userid", "assigneduserid", true));
        versionTriggers.add(new RenameColumnVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
            _dataModelSchemaVersion, userRoleAssignTable, "groupid", "assignedgroupid", true));
        versionTriggers.add(new AbstractDMLVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
            _dataModelSchemaVersion) {
          protected WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
            // The status key id is resolved when getDMLStatements runs and joined into the SQL.
            // The update has no where clause, so every row gets the assigned status.
            return new WrappedSQLStatement[]{
                new WrappedSQLStatement("Update " + userRoleAssignTable + " set assignmentstatus = " + DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(AssignmentStatus.TC_ASSIGNED.get()),
                    "Set initial assignment status of UserRoleAssignments to 'assigned'", SQLStatementType.TC_UPDATE, userRoleAssignTable)};
          }

          public String getDescription() {
            return "Set initial assignment status of UserRoleAssignments to 'assigned'";
          }
          protected ExecutionTime getExecuteTime() {
            // Marks this data update for the after-upgrade execution time.
            return ExecutionTime.AFTER_UPGRADE;
          }
        });
        // Drops the four prefixed assignment tables: _assignment, t_assignment, st_assignment and
        // tt_assignmentrole.
        versionTriggers.add(new DropTableVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
            _dataModelSchemaVersion, _prodId + "_assignment", true));
        versionTriggers.add(new DropTableVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
            _dataModelSchemaVersion, _prodId + "t_assignment", true));
        versionTriggers.add(new DropTableVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
            _dataModelSchemaVersion, _prodId + "st_assignment", true));
        versionTriggers.add(new DropTableVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
            _dataModelSchemaVersion, _prodId + "tt_assignmentrole", true));
      }
      else {
        // Drops are queued before renames, so each target name is already scheduled to be free.
        // For example, xx_assignment becomes xx_userroleassign only after the old
        // xx_userroleassign has been queued for dropping.
        versionTriggers.add(new DropTableVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
            _dataModelSchemaVersion, _prodId + "_userroleassign", true));
        versionTriggers.add(new DropTableVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
            _dataModelSchemaVersion, _prodId + "t_userroleassign", true));
        versionTriggers.add(new DropTableVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
            _dataModelSchemaVersion, _prodId + "st_userroleassign", true));
        versionTriggers.add(new DropTableVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
            _dataModelSchemaVersion, _prodId + "tt_userrole", true));

        versionTriggers.add(new RenameTableVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
            _dataModelSchemaVersion, _prodId + "_assignment", _prodId + "_userroleassign"));
        versionTriggers.add(new RenameTableVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
            _dataModelSchemaVersion, _prodId + "t_assignment", _prodId + "t_userroleassign"));
        versionTriggers.add(new RenameTableVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
            _dataModelSchemaVersion, _prodId + "st_assignment", _prodId + "st_userroleassign"));
        versionTriggers.add(new RenameTableVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
            _dataModelSchemaVersion, _prodId + "tt_assignmentrole", _prodId + "tt_userrole"));
        // This rename targets the entity-resolved table name, while the delete below builds its
        // table name from the prefix.
        versionTriggers.add(new RenameColumnVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
            _dataModelSchemaVersion, userRoleAssignTable, "assignmentrole", "role", true));
        versionTriggers.add(new AbstractDMLVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
            _dataModelSchemaVersion) {
          protected WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
            // Removes rows whose role column is null, on the prefixed _userroleassign table.
            return new WrappedSQLStatement[]{
                new WrappedSQLStatement("delete from " + _prodId + "_userroleassign where role is null",
                    "Delete UserRoleAssignments with no Role set", SQLStatementType.TC_DELETE, _prodId + "_userroleassign")};
          }
          protected ExecutionTime getExecuteTime() {
            return ExecutionTime.AFTER_UPGRADE;
          }
          public String getDescription() {
            return "Perform upgrade required by the Assignment refactor, which moves data from the (removed) Assignment entity to UserRoleAssignment.";
          }
        });
      }
    }
    // Checked outside the existence test, so the activity columns are dropped even when no
    // assignment table is found.
    if (_dropAssociatedRole) {
      versionTriggers.add(new DropColumnVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
          _dataModelSchemaVersion, _prodId + "_activity", "associatedRole"));
      versionTriggers.add(new DropColumnVersionTrigger(_schemaMajorVersion, _platformDataModelSchemaVersion,
          _dataModelSchemaVersion, _prodId + "st_activity", "associatedRole"));
    }
    return versionTriggers.toArray(new VersionTrigger[versionTriggers.size()]);
  }

}
