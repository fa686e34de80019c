package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.UpgradeKeyGenerator;
import com.elnovio.pl.system.database.schema.Upgrader;

import gw.entity.IEntityType;

/**
 * This VersionTrigger is responsible to update the KeyGenerator for a given table to ensure that
 * it is synchronized to the Database.
 */
public class UpdateKeyGeneratorVersionTrigger extends SpecifiedExecutionTimeTrigger
{
  private IEntityType _eit;
  /**
   * Set once in the constructor; the short constructor uses BEFORE_SCHEMA_INSPECTION.
   */
  private ExecutionTime _whenToExecute;
 
  /**
   * Creates a new instance.
   *
   * @param schemaMajorVersion the major version
   * @param platformDataModelSchemaVersion the platform data model schema version
   * @param dataModelSchemaVersion the data model schema version
   * @param eit The entity type whose KeyGenerator will be updated.
   */
  public UpdateKeyGeneratorVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, IEntityType eit)
  {
    // Set the default execution time
    this(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion, eit,
         ExecutionTime.BEFORE_SCHEMA_INSPECTION);
  }

  /**
   * Creates a new instance.
   *
   * @param schemaMajorVersion the major version
   * @param platformDataModelSchemaVersion the platform data model schema version
   * @param dataModelSchemaVersion the data model schema version
   * @param eit The entity type whose KeyGenerator will be updated.
   * @param whenToExecute the desired execution time for this trigger.
   */
  public UpdateKeyGeneratorVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion,
                                          IEntityType eit, ExecutionTime whenToExecute)
  {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    _eit = eit;
    _whenToExecute = whenToExecute;
  }

  protected void execute(Upgrader upgrader)
  {
    // Assumes the database's key generator is an UpgradeKeyGenerator during upgrade; any other
    // type fails this cast with ClassCastException.
    UpgradeKeyGenerator keyGen = (UpgradeKeyGenerator)DatabaseDependencies.getDatabase().getKeyGenerator();
    // Brings the generator's maximum key for this entity type in line with the table, so keys
    // issued later continue from what is already stored.
    keyGen.initMaxKey(_eit);
  }

  /**
   * Returns the time fixed at construction, by default BEFORE_SCHEMA_INSPECTION.
   */
  protected ExecutionTime getExecuteTime()
  {
    return _whenToExecute;
  }

  public String getDescription()
  {
    return "Updates the KeyGenerator for the given table to ensure that it is" +
      " synchronized to the Database";
  }
}
