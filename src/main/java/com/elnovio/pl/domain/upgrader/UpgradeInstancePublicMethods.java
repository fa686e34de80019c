/*
 * Declares the domain methods of an upgrade instance, published to Gosu, which also acts as a
 * profiler data source, a start and end time provider and upgrade instance info. Finders return
 * row counts, table registries and storage sets as query results. Alongside them sit deletion of
 * children, a child check, a download-AWR flag, formatted total and database durations, storage
 * comparisons as parameter sets, and metadata version views for source and target.
 */
package com.elnovio.pl.domain.upgrader;

import com.elnovio.commons.metadata.internal.properties2.MetadataVersions;
import com.elnovio.commons.profiler.ProfilerDataSourceInternal;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.database.upgrade.info.IStartAndEndTimeProvider;
import com.elnovio.pl.system.database.upgrade.info.IUpgradeInstanceInfo;

import entity.UpgradeDBStorageSet;
import entity.UpgradeRowCount;
import entity.UpgradeTableRegistry;

import gw.api.database.DatabaseParameterSet;
import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface UpgradeInstancePublicMethods extends ProfilerDataSourceInternal, IStartAndEndTimeProvider, IUpgradeInstanceInfo
{
  public IQueryBeanResult<UpgradeRowCount> findUpgradeRowCounts();
  public IQueryBeanResult<UpgradeTableRegistry> findUpgradeTableRegistries();
  public IQueryBeanResult<UpgradeDBStorageSet> findUpgradeDBStorageSets(boolean locked);
  public DatabaseParameterSet[] getUpgradeStorageComparisons();

  public void deleteAllChildren();

  public boolean hasChild();

  public boolean isDownloadAWR();
  public void setDownloadAWR(boolean flag);
  
  public String getFormattedTotalDuration();
  public String getFormattedDatabaseDuration();

  public MetadataVersions asMetadataVersionProviderForSource();
  public MetadataVersions asMetadataVersionProviderForTarget();
}
