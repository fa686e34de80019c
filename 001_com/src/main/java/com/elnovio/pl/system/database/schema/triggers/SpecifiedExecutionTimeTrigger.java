package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.schema.AbstractVersionTrigger;
import com.elnovio.pl.system.database.schema.Upgrader;

/**
 * Abstract base class for triggers that can specify their execution time.
 *
 * <p>A trigger executing before schema inspection runs in {@link #beforeSchemaInspection(Upgrader)}
 * and is not executed as a step; a trigger executing after upgrade runs in
 * {@link #afterUpgrade(Upgrader)}.
 */
public abstract class SpecifiedExecutionTimeTrigger extends AbstractVersionTrigger {

  /**
   * Constructor to initialize all triggers.
   *
   * @param schemaMajorVersion the major version ID from the platform XML file
   * @param platformDataModelSchemaVersion the platform version ID from the platform XML schema file
   * @param dataModelSchemaVersion the version ID of the whole data model from the final schema
   *     upgrade XML file for the entire data model
   */
  public SpecifiedExecutionTimeTrigger(
      int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
  }

  /**
   * The execution times supported.
   *
   * @return the execution time
   */
  protected abstract ExecutionTime getExecuteTime();

  /**
   * Determines if this step should run in normal step order.
   *
   * @return true unless the trigger executes before schema inspection
   */
  @Override
  public boolean executeAsAStep(Upgrader upgrader) {
    // Before-inspection triggers run from beforeSchemaInspection, so they are kept out of the step
    // sequence to avoid running twice.
    return getExecuteTime() != ExecutionTime.BEFORE_SCHEMA_INSPECTION;
  }

  /**
   * Called before schema inspection of the database.
   *
   * @param upgrader the upgrader
   */
  @Override
  public void beforeSchemaInspection(Upgrader upgrader) {
    // For any other execution time, this hook falls back to the inherited behaviour.
    if (getExecuteTime() == ExecutionTime.BEFORE_SCHEMA_INSPECTION) {
      execute(upgrader);
    } else {
      super.beforeSchemaInspection(upgrader);
    }
  }

  /**
   * Called before schema upgrade of the database.
   *
   * @param upgrader the upgrader
   */
  @Override
  public void beforeUpgrade(Upgrader upgrader) {
    // The execution time has no effect in this phase; execute is never called from here.
    super.beforeUpgrade(upgrader);
  }

  /**
   * Called after schema upgrade of the database.
   *
   * @param upgrader the upgrader
   */
  @Override
  public void afterUpgrade(Upgrader upgrader) {
    // Only AFTER_UPGRADE runs here. Any other value gets the inherited afterUpgrade.
    if (getExecuteTime() == ExecutionTime.AFTER_UPGRADE) {
      execute(upgrader);
    } else {
      super.afterUpgrade(upgrader);
    }
  }

  /**
   * Executes the trigger.
   *
   * @param upgrader the upgrader
   */
  protected abstract void execute(Upgrader upgrader);
}
