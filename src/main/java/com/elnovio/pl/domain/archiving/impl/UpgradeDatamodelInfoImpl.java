/*
 * Wraps one stored datamodel-version row so its five version numbers can be read through
 * MetadataVersionProvider, and keeps a lazily loaded static copy of the newest such row. The
 * newest row is found by sorting on platform major, platform minor, application major, application
 * minor and then extensions version, all descending. captureSnapshotOfDatamodelForArchiving
 * records the running version as a row if that exact version is not yet stored, clearing the
 * cached newest row when it inserts. It then asks the archive source plugin to store the generated
 * domain schema under those same five numbers.
 */
package com.elnovio.pl.domain.archiving.impl;

import com.elnovio.commons.metadata.internal.version.MetadataVersionProvider;
import com.elnovio.commons.metadata.internal.version.MetadataVersionProviderBase;
import com.elnovio.pl.system.database.query.InsertBuilder;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import entity.UpgradeDatamodelInfo;

import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.importing.ImportingUtil;
import gw.plugin.Plugins;
import gw.plugin.archiving.IArchiveSource;
import gw.util.concurrent.LocklessLazyVar;

public class UpgradeDatamodelInfoImpl extends AbstractKeyableBeanProxy implements MetadataVersionProvider {

  public UpgradeDatamodelInfoImpl(entity.UpgradeDatamodelInfo ownerEntity) {
    super(ownerEntity);
  }

  protected UpgradeDatamodelInfo getOwner() {
    return (UpgradeDatamodelInfo) super.getOwner();
  }


  /**
   * Holds the newest version row, queried on the first get and kept until clear is called. Sorting
   * compares the five fields in order, so a row with platform 10.0 outranks one with 9.5 whatever
   * its application or extension numbers. The assert only fires when assertions are enabled and
   * requires at least one version row to exist.
   */
  public static final LocklessLazyVar<UpgradeDatamodelInfo> _latest =
      new LocklessLazyVar<UpgradeDatamodelInfo>() {
          @Override
          protected UpgradeDatamodelInfo init() {
              Query<UpgradeDatamodelInfo> q = Queries.createQuery(UpgradeDatamodelInfo.TYPE.get());

              UpgradeDatamodelInfo latest = q.select()
                  .orderByDescending(UpgradeDatamodelInfo.PLATFORMMAJORVERS_PROP.get())
                  .thenByDescending(UpgradeDatamodelInfo.PLATFORMMINORVERS_PROP.get())
                  .thenByDescending(UpgradeDatamodelInfo.APPLICATIONMAJORVERS_PROP.get())
                  .thenByDescending(UpgradeDatamodelInfo.APPLICATIONMINORVERS_PROP.get())
                  .thenByDescending(UpgradeDatamodelInfo.EXTENSIONSVERS_PROP.get())
                  .getFirstResult();

              assert(latest != null);
              return latest;
          }
      };


// region Unwrapper Methods

  public static UpgradeDatamodelInfo getLatest() {
    // Returns the cached row, so rows inserted elsewhere are not seen until the cache is cleared.
    return _latest.get();
  }

  public int getPlatformMajorVersion() {
    return getOwner().getPlatformMajorVers();
  }

  public int getPlatformMinorVersion() {
    return getOwner().getPlatformMinorVers();
  }

  public int getApplicationMajorVersion() {
    return getOwner().getApplicationMajorVers();
  }

  public int getApplicationMinorVersion() {
    return getOwner().getApplicationMinorVers();
  }

  public int getExtensionsVersion() {
    return getOwner().getExtensionsVers();
  }

  public String getVersionString() {
    return MetadataVersionProviderBase.getVersionString(getOwner());
  }

  public static void captureSnapshotOfDatamodelForArchiving() {

      Query q = Queries.createQuery(UpgradeDatamodelInfo.TYPE.get());
      // Narrows the query to a row whose five version columns all equal the running version.
      q
          .compare(UpgradeDatamodelInfo.PLATFORMMAJORVERS_PROP.get(), Relop.Equals, ImportingUtil.getPlatformMajorVersion())
          .compare(UpgradeDatamodelInfo.PLATFORMMINORVERS_PROP.get(), Relop.Equals, ImportingUtil.getPlatformMinorVersion())
          .compare(UpgradeDatamodelInfo.APPLICATIONMAJORVERS_PROP.get(), Relop.Equals, ImportingUtil.getApplicationMajorVersion())
          .compare(UpgradeDatamodelInfo.APPLICATIONMINORVERS_PROP.get(), Relop.Equals, ImportingUtil.getApplicationMinorVersion())
          .compare(UpgradeDatamodelInfo.EXTENSIONSVERS_PROP.get(), Relop.Equals, ImportingUtil.getExtensionVersion());
  
      // Inserting only when no matching row exists keeps repeated calls from storing the same
      // version twice.
      if (q.select().isEmpty()) {
        InsertBuilder insertBuilder = new InsertBuilder(UpgradeDatamodelInfo.TYPE.get());
        insertBuilder.mapColumn(UpgradeDatamodelInfo.PLATFORMMAJORVERS_PROP.get(), ImportingUtil.getPlatformMajorVersion());
        insertBuilder.mapColumn(UpgradeDatamodelInfo.PLATFORMMINORVERS_PROP.get(), ImportingUtil.getPlatformMinorVersion());
        insertBuilder.mapColumn(UpgradeDatamodelInfo.APPLICATIONMAJORVERS_PROP.get(), ImportingUtil.getApplicationMajorVersion());
        insertBuilder.mapColumn(UpgradeDatamodelInfo.APPLICATIONMINORVERS_PROP.get(), ImportingUtil.getApplicationMinorVersion());
        insertBuilder.mapColumn(UpgradeDatamodelInfo.EXTENSIONSVERS_PROP.get(), ImportingUtil.getExtensionVersion());
        insertBuilder.execute();
  
        // The cached newest row may now be older than the row just inserted, so clearing it makes
        // the next getLatest query again.
        _latest.clear();
      }


      // Runs on every call, even when the version row already existed, so the schema is handed to
      // the plugin each time after the plugin check passes.
      PLDependencies.getArchiveOverlord().verifyPluginIsDefined();
      Plugins.get(IArchiveSource.class).storeSchema(
          ImportingUtil.getPlatformMajorVersion(),
          ImportingUtil.getPlatformMinorVersion(),
          ImportingUtil.getApplicationMajorVersion(),
          ImportingUtil.getApplicationMinorVersion(),
          ImportingUtil.getExtensionVersion(),
          ImportingUtil.generateDomainSchema());
  }

//endregion
}
