package com.elnovio.pl.system.database.datamodel.upgrade;

import com.elnovio.pl.system.database.schema.UpgraderContext;

/**
 * Brings one database object (a table) in line with the data model: creates or drops it, or adds
 * the steps that upgrade it.
 */
public interface IUpgradeSupport {

  /**
   * Adds to the context the steps that make the object match the data model.
   */
  void addUpgradeSteps(UpgraderContext upgraderContext);

  void create();

  void drop();
}
