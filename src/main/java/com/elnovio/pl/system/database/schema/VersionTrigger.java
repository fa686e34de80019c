package com.elnovio.pl.system.database.schema;

/**
 * A version action with hooks around schema inspection and the upgrade itself. It names the
 * pre-upgrade and post-upgrade tables, columns and objects it works on, and each of these may be
 * null when it does not apply. executeAsAStep chooses between running the trigger as an upgrade
 * step and leaving it to be managed by hand. The display name, description and getName identify
 * the trigger.
 */
public interface VersionTrigger extends VersionAction
{
  /**
   * Callback executed before the schema is inspected.
   */
  void beforeSchemaInspection(Upgrader upgrader);

  /**
   * Callback executed before the upgrade.
   */
  void beforeUpgrade(Upgrader upgrader);

  /**
   * Callback executed after the upgrade.
   */
  void afterUpgrade(Upgrader upgrader);

  /**
   * Unless there is a specific reason that developers should manage their triggers as a manual step, it is
   * recommended that the return value of this method be set to true.
   *
   * @return true if the trigger should be executed as an upgrade step
   */
  boolean executeAsAStep(Upgrader upgrader);

  /**
   * Returns the display name of the database this VersionTrigger refers to.
   *
   * @return the display name of the database
   */
  String getDatabaseDisplayName();

  /**
   * Returns the description of the VersionTrigger
   *
   * @return the description of the VersionTrigger
   */
  String getDescription();

  /**
   * Returns the table name where the pre-upgrade rows to be updated reside. If no table name exists, then this will
   * return null
   *
   * @return the table name where the pre-upgrade rows to be updated reside
   */
  String getPreupgradeTableName();

  /**
   * Returns the column name in the pre-upgrade table where the rows to be updated reside. If no
   * pre-upgrade column name exists, then this will return null.
   *
   * @return the column name in the pre-upgrade table where the rows to be updated reside
   */
  String getPreupgradeColumnName();

  /**
   * Returns the name of the pre-upgrade database object this trigger refers to.
   * If no object is referred to, then this method will return null.
   *
   * @return the name of the pre-upgrade database object being referred to
   */
  String getPreupgradeObjectName();

  /**
   * Returns the name of the table used in post-upgrade processing. If
   * the VersionTrigger is not applicable for post-upgrade functionality, then this method will
   * return null.
   *
   * @return the name of the post-upgrade table
   */
  String getPostupgradeTableName();

  /**
   * Returns the column name in the post-upgrade table where the rows to be updated reside. If no post-upgrade
   * column name exists, then this will return null.
   *
   * @return the column name in the post-upgrade table
   */
  String getPostupgradeColumnName();

  /**
   * Returns the name of the post-upgrade database object this trigger refers to such as a table or function or type.
   * If no object is referred to, then this method will return null.
   *
   * @return the name of the post-upgrade database object being referred to
   */
  String getPostupgradeObjectName();
}
