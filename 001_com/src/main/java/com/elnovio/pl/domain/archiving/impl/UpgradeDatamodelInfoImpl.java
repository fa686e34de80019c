/*
 * Finds the UpgradeDatamodelInfo row whose five version numbers equal the running platform,
 * application and extension versions that ImportingUtil reports, and keeps it in a shared static
 * lazy holder. The version getters forward to the stub's shorter-named accessors. getVersionString
 * formats those numbers through MetadataVersionProviderBase.
 */
package com.elnovio.pl.domain.archiving.impl;

import com.elnovio.commons.metadata.internal.version.MetadataVersionProviderBase;
import com.elnovio.pl.domain.archiving.UpgradeDatamodelInfo;
import com.elnovio.pl.domain.archiving.gen.UpgradeDatamodelInfoStub;

import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.importing.ImportingUtil;
import gw.util.concurrent.LazyVar;

/**
 * see {@link UpgradeDatamodelInfo UpgradeDatamodelInfo}
 */
public class UpgradeDatamodelInfoImpl extends UpgradeDatamodelInfoStub implements UpgradeDatamodelInfo
{
  /**
   * init runs on the first get(), and every later get() returns that same row. A change in the
   * database after the first lookup is therefore not seen.
   */
  public static final LazyVar<UpgradeDatamodelInfo> _latest = new LazyVar<UpgradeDatamodelInfo>()
  {
    
    @Override
    protected UpgradeDatamodelInfo init()
    {
      // getOnlyResult expects the query to match a single row; the assert below checks for null
      // only when assertions are enabled.
      UpgradeDatamodelInfo udm = getQueryToFindLatest().select().getOnlyResult();
      assert udm != null;
      return udm;
    }
  };

  public static Query<UpgradeDatamodelInfo> getQueryToFindLatest()
  {
    Query<UpgradeDatamodelInfo> q = new Query<UpgradeDatamodelInfo>(UpgradeDatamodelInfo.TYPE.get());
    // Each chained compare adds one more equality condition, so a row must match all five current
    // version numbers at once.
    q.compare(PLATFORMMAJORVERS_PROP.get(), Relop.Equals, ImportingUtil.getPlatformMajorVersion())
        .compare(PLATFORMMINORVERS_PROP.get(), Relop.Equals, ImportingUtil.getPlatformMinorVersion())
        .compare(APPLICATIONMAJORVERS_PROP.get(), Relop.Equals, ImportingUtil.getApplicationMajorVersion())
        .compare(APPLICATIONMINORVERS_PROP.get(), Relop.Equals, ImportingUtil.getApplicationMinorVersion())
        .compare(EXTENSIONSVERS_PROP.get(), Relop.Equals, ImportingUtil.getExtensionVersion());
    return q;
  }

  /**
   * The first call runs the query through _latest; later calls return the cached row.
   */
  public static UpgradeDatamodelInfo getLatest()
  {
    return _latest.get();
  }

  @Override
  public int getPlatformMajorVersion()
  {
    return getPlatformMajorVers();
  }


  @Override
  public int getPlatformMinorVersion()
  {
    return getPlatformMinorVers();
  }


  @Override
  public int getApplicationMajorVersion()
  {
    return getApplicationMajorVers();
  }


  @Override
  public int getApplicationMinorVersion()
  {
    return getApplicationMinorVers();
  }


  @Override
  public int getExtensionsVersion()
  {
    return getExtensionsVers();
  }


  @Override
  public String getVersionString()
  {
    return MetadataVersionProviderBase.getVersionString(this);
  }

}
