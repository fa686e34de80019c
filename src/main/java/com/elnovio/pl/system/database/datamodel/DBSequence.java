package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.upgrade.IUpgradeSupport;
import com.elnovio.pl.system.database.datamodel.upgrade.IUpgradeableDatabaseObject;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.upgrade.step.CreateSequenceStep;
import com.elnovio.util.Assert;

/**
 * A DBSequence object represents a sequence for generating primary keys.
 */
public class DBSequence implements IUpgradeableDatabaseObject {
  private String _name;

  /**
   * Creates a DBSequence object with the given name.
   *
   * @param name The name of the DBSequence object.
   */
  public DBSequence(String name) {
    _name = name;
  }

  /**
   * Returns the name of this DBSequence object.
   *
   * @return The name of this DBSequence object.
   */
  public String getName() {
    return _name;
  }

  public IUpgradeSupport getUpgradeSupport() {
    return new IUpgradeSupport() {
      public void addUpgradeSteps(UpgraderContext upgraderContext) {
        DBSequence.this.addUpgradeSteps(upgraderContext);
      }

      public void create() {
        DatabaseDependencies.getDatabaseAccessor().update(DatabaseDependencies.getDatabase().getDBDdlSupport().getCreateSequenceSQL(_name));
      }

      public void drop() {
        DatabaseDependencies.getDatabaseAccessor().update(DatabaseDependencies.getDatabase().getDBDdlSupport().getDropSequenceSQL(_name));
      }
    };
  }

  /**
   * A sequence is never a temporary table.
   */
  public boolean isTemporary() {
    return false;
  }

  /**
   * Adds a step that creates the sequence if the database supports sequences and it does not exist yet.
   * Fails an assertion if the database supports neither sequences nor identity columns.
   */
  void addUpgradeSteps(UpgraderContext _upgraderContext) {
    // When the database supports sequences, a create step is added only if the sequence is absent,
    // so a rerun upgrade adds no duplicate step.
    if (DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsSequences()) {
      if (!sequenceExists()) {
        createSequenceStep(_upgraderContext);
      }
    }
    else {
      // Without sequences, identity support is enough and no step is added. If neither is
      // supported, Assert.check receives a non-null message and fails.
      if (!DatabaseDependencies.getDatabase().getDBSupport().supportsIdentity()) {
        Assert.check("DBSupport does not support sequences or identity - " + DatabaseDependencies.getDatabase().getDBSupport().getClass());
      }
    }
  }

  private boolean sequenceExists() {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().sequenceOrIdentityExists(_name, null, null);
  }

  private void createSequenceStep(UpgraderContext _upgraderContext) {
    _upgraderContext.addStep(new CreateSequenceStep(_name));
  }


}
