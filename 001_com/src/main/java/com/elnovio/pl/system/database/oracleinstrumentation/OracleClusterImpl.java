/*
 * Builds an in-memory model of a database cluster by keeping its instances in two lookups: one by
 * numeric instance ID for loading rows, and one by name for ordered listing. Instances must be
 * registered through addOracleInstance before initWaitClassesAndEvents runs, because each
 * wait-event row is routed to its instance by the ID in the row. Links for pages are grouped into
 * one private copy of each instrumentation category, keyed by the category's ordering value. The
 * module built from the product name is shared by every caller of getOurModule.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationCategory;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationContext;
import com.elnovio.pl.system.server.InitTab;

import gw.datatype.JdbcType;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public abstract class OracleClusterImpl
    implements OracleCluster {
  private static String ACTIONS_SUBDIR = "actions";
  private static String ASHREPORTS_SUBDIR = "ashreports";
  private static String AWRSTATS_SUBDIR = "awrstats";
  private static String INSTRUMENTATION_INFO_SUBDIR = "instrumentationinfo";
  private static final String OPTIMIZER_INFO_SUBDIR = "optimizerinfo";
  private static String QUERIES_SUBDIR = "queries";
  private static String QUERYPLANS_SUBDIR = "queryplans";
  private static String SUMMARY_INFO_SUBDIR = "summaryinfo";
  private static String TABLES_SUBDIR = "tables";
  private static String VERSION_INFO_SUBDIR = "versioninfo";
  private static final String SQL_SCRIPTS_SUBDIR = "sqlscripts";

  /**
   * The JS list is the same as INSTANCE_SUBDIRS except that it leaves out the sqlscripts
   * subdirectory; the two cluster-level lists each hold only the instrumentation info
   * subdirectory.
   */
  protected static final String[] INSTANCE_JSSUBDIRS = {ACTIONS_SUBDIR, ASHREPORTS_SUBDIR, AWRSTATS_SUBDIR, OPTIMIZER_INFO_SUBDIR, QUERIES_SUBDIR, QUERYPLANS_SUBDIR, SUMMARY_INFO_SUBDIR, TABLES_SUBDIR, VERSION_INFO_SUBDIR};
  protected static final String[] INSTANCE_SUBDIRS = {ACTIONS_SUBDIR, ASHREPORTS_SUBDIR, AWRSTATS_SUBDIR, OPTIMIZER_INFO_SUBDIR, QUERIES_SUBDIR, QUERYPLANS_SUBDIR, SQL_SCRIPTS_SUBDIR, SUMMARY_INFO_SUBDIR, TABLES_SUBDIR, VERSION_INFO_SUBDIR};
  protected static final String[] CLUSTER_JSSUBDIRS = {INSTRUMENTATION_INFO_SUBDIR};
  protected static final String[] CLUSTER_SUBDIRS = {INSTRUMENTATION_INFO_SUBDIR};

  /**
   * Both maps hold the same instances; the TreeMap keeps them sorted by instance name.
   */
  private Map<Integer, OracleInstance> _instancesByID = new HashMap<Integer, OracleInstance>();
  private Map<String, OracleInstance> _instancesByName = new TreeMap<String, OracleInstance>();
  private OracleModule _ourModule = new OracleModuleImpl(InitTab.getInstance().getProduct().getProductName());

  private Map<Integer, InstrumentationCategory> _instrumentationCategories = new HashMap<Integer, InstrumentationCategory>();

  /**
   * Returns a live view in instance-name order, not a copy.
   */
  public Collection<OracleInstance> getAllOracleInstances() {
    return _instancesByName.values();
  }

  public OracleInstance getOracleInstance(int instanceID) {
    return _instancesByID.get(instanceID);
  }

  /**
   * Registering a second instance with the same ID or the same name replaces the earlier entry in
   * that map only. The other map can then still point at the old instance.
   */
  public void addOracleInstance(OracleInstance oracleInstance) {
    _instancesByID.put(oracleInstance.getInstanceId(), oracleInstance);
    _instancesByName.put(oracleInstance.getInstanceName(), oracleInstance);
    oracleInstance.setOracleCluster(this);
  }

  public OracleModule getOurModule() {
    return _ourModule;
  }
  
  /**
   * Each returned row is (inst_id, wait_class, name); the column types passed in tell the reader
   * to produce an Integer and two Strings.
   */
  public void initWaitClassesAndEvents(InstrumentationContext context) {
    String sql = "SELECT inst_id, wait_class, name FROM gv$event_name";
    List<Object[]> waitClassesAndEventNames =
        context.read(
            new JdbcType[]{JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR},
            sql,
            "Get names of all wait events",
            Arrays.asList(new String[]{"gv$event_name"}));

    for (Object[] row : waitClassesAndEventNames) {
      Integer instanceID = (Integer) row[0];
      String waitClassName = (String) row[1];
      String waitEventName = (String) row[2];

      // A row whose inst_id has no registered instance yields null here, and the next line then
      // throws a NullPointerException.
      OracleInstance oracleInstance = _instancesByID.get(instanceID);
      oracleInstance.createWaitClassAndEvent(waitClassName, waitEventName);
    }

    // After the queried events, every registered instance also gets the CPU class and event, even
    // if no row was returned for it.
    for (OracleInstance oracleInstance : _instancesByID.values()) {
      oracleInstance.createWaitClassAndEvent("CPU", "CPU + Wait for CPU");
    }
  }

  /**
   * The first call for a given ordering stores a clean instance of the passed category. Later
   * calls with any category of the same ordering add their pairs to that stored copy.
   */
  public void addLinkToPage(InstrumentationCategory category, NameValuePair pair) {
    InstrumentationCategory ourCategory = _instrumentationCategories.get(category.getOrdering());
    if (ourCategory == null) {
      ourCategory = category.getCleanInstance();
      _instrumentationCategories.put(ourCategory.getOrdering(), ourCategory);
    }
    ourCategory.addPair(pair);
  }

  /**
   * Builds a new sorted set on each call, so the category elements must be Comparable. Callers
   * cannot change the internal map through it.
   */
  public Set<InstrumentationCategory> getInstrumentationCategories() {
    return new TreeSet<InstrumentationCategory>(_instrumentationCategories.values());
  }
}
