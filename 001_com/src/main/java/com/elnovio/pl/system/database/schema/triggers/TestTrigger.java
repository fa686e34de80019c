package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.schema.AbstractVersionTrigger;
import com.elnovio.pl.system.database.schema.Upgrader;

/** The test trigger. */
public class TestTrigger extends AbstractVersionTrigger {
  /** The constructor. */
  public TestTrigger() {
    super(23, 0, 23);
  }

  /**
   * Returns the description.
   *
   * @return the description
   */
  @Override
  public String getDescription() {
    return "Test trigger";
  }

  /**
   * Called before schema inspection of the database.
   *
   * @param upgrader the upgrader
   */
  @Override
  public void beforeSchemaInspection(Upgrader upgrader) {
    // Every hook here only logs, so this trigger changes no data.
    getLogger().debug("Before schema inspection");
  }

  /**
   * Called before schema upgrade of the database.
   *
   * @param upgrader the upgrader
   */
  @Override
  public void beforeUpgrade(Upgrader upgrader) {
    getLogger().debug("Before upgrade");
  }

  /**
   * Called after schema upgrade of the database.
   *
   * @param upgrader the upgrader
   */
  @Override
  public void afterUpgrade(Upgrader upgrader) {
    getLogger().debug("After upgrade");
  }

  /**
   * Determines if this step should run in normal step order.
   *
   * @return always true
   */
  @Override
  public boolean executeAsAStep(Upgrader upgrader) {
    // Always runs as a step, unlike a SpecifiedExecutionTimeTrigger set to run before schema
    // inspection.
    return true;
  }
}
