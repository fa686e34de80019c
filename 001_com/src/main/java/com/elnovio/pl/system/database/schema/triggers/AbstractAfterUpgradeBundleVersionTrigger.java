package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.schema.AbstractVersionTrigger;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.transaction.Session;
import com.elnovio.pl.system.transaction.SessionImpl;

/**
 * Version trigger that commits an entity bundle after the upgrade finishes, and only when the
 * subclass reports that the bundle needs updating.
 */
public abstract class AbstractAfterUpgradeBundleVersionTrigger extends AbstractVersionTrigger {

  protected AbstractAfterUpgradeBundleVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion,
      int dataModelSchemaVersion) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
  }

  /**
   * Always true, so the upgrader runs this trigger as its own step.
   */
  public boolean executeAsAStep(Upgrader context) {
    return true;
  }

  /**
   * isBundleUpdateNecessary is consulted only after the base version check passes; otherwise it is
   * never called.
   */
  public boolean shouldExecute( Upgrader upgrader, SchemaVersion oldVersion, SchemaVersion upgradingToVersion ) {
    if ( super.shouldExecute(upgrader, oldVersion, upgradingToVersion) ) {
      return isBundleUpdateNecessary(upgrader);
    }

    return false;
  }

  /**
   * The subclass supplies the bundle, which is attached to the current transaction session and
   * flushed, so only that bundle's changes are written.
   */
  public void afterUpgrade(Upgrader upgrader) {
    EntityBundleImpl bundle = getBundleToCommit(upgrader);

    // create a session to work with the bundle 
    Session session = ServerDependencies.getTransactionManager().getSession();
    session.setBundle(bundle);
    // make sure the session can only be used for a clean flush of the bundle 
    // this is necessary to prevent committing other things that may have been loaded because of default expressions
    ((SessionImpl)session).flush();
  }

  protected abstract boolean isBundleUpdateNecessary( Upgrader upgrader );

  protected abstract EntityBundleImpl getBundleToCommit( Upgrader upgrader );
}
