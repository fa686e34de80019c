package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationCategory;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationContext;

import java.util.Collection;
import java.util.Set;

/**
 * Cluster of Oracle instances, looked up by numeric instance ID, that also collects page links
 * grouped by instrumentation category.
 */
public interface OracleCluster {
  public OracleInstance getOracleInstance(int instanceID);

  public void addOracleInstance(OracleInstance oracleInstance);

  public Collection<OracleInstance> getAllOracleInstances();

  public OracleModule getOurModule();

  public void initWaitClassesAndEvents(InstrumentationContext context);

  public String getDirectoryPrefix(OracleInstance oracleInstance);

  public void addLinkToPage(InstrumentationCategory category, NameValuePair pair);

  public Set<InstrumentationCategory> getInstrumentationCategories();

  public boolean isRACCluster();

}
