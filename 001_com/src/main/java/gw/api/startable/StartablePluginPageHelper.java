package gw.api.startable;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.filters.BeanBasedQueryFilter;
import com.elnovio.pl.system.filters.QueryBasedQueryFilter;
import com.elnovio.pl.system.integration.plugins.PluginDef;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.profiler.ProfilerConfig;
import com.elnovio.pl.system.profiler.ProfilerConfiguration;
import com.elnovio.pl.system.profiler.StartablePluginHistory;
import com.elnovio.pl.system.profiler.gen.ProfilerConfigIntSubtype;
import com.elnovio.pl.system.server.InitTab;

import gw.api.system.server.Runlevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helper methods for working with startable plugins.
 */
public class StartablePluginPageHelper {

  private StartablePluginPageHelper() {
  }

  /**
   * Returns true iff the server is at the DAEMONS run level or later.
   */
  public static boolean canBeEnabled() {
    Runlevel currentRunlevel = InitTab.getInstance().getRunLevel();
    // isLater is paired with == so that DAEMONS itself also counts as enabled.
    return currentRunlevel == Runlevel.DAEMONS || currentRunlevel.isLater(Runlevel.DAEMONS);
  }

  /**
   * Returns a read-only list of the enabled startable plugins, in config order. The list is empty
   * if none are enabled.
   */
  public static List<PluginDef> getEnabledPlugins() {
    List<PluginDef> pluginDefs = getStartablePlugins();
    ArrayList<PluginDef> enabledPluginDefs = new ArrayList<PluginDef>(pluginDefs.size());
    for (PluginDef pluginDef : pluginDefs) {
      if (pluginDef.isEnabled()) {
        enabledPluginDefs.add(pluginDef);
      }
    }
    // The capacity was sized for all plugins, so trimming drops the unused slots before the list
    // is wrapped.
    enabledPluginDefs.trimToSize();
    return Collections.unmodifiableList(enabledPluginDefs);
  }

  public static String getName(PluginDef pluginDef) {
    return pluginDef.getName();
  }

  public static boolean isEnabled(PluginDef pluginDef) {
    return pluginDef.isEnabled();
  }

  /**
   * Returns the state of the plugin.
   * @param pluginDef the PluginDef for which to get the plugin state
   */
  public static StartablePluginState getPluginState(PluginDef pluginDef) {
    return PLDependencies.getStartableService().getPluginState(pluginDef.getName());
  }

  /**
   * Starts the plugin.
   * Call canBeEnabled() before attempting to call this method.
   * @param pluginDef the PluginDef of the plugin to start
   */
  public static void startPlugin(PluginDef pluginDef) {
    PLDependencies.getStartableService().startPlugin(pluginDef.getName());
  }

  /**
   * Stops the plugin.
   * Call canBeEnabled() before attempting to call this method.
   * @param pluginDef the PluginDef of the plugin to stop
   */
  public static void stopPlugin(PluginDef pluginDef) {
    PLDependencies.getStartableService().stopPlugin(pluginDef.getName());
  }

  /**
   * Returns a list of names of startable plugins that do not have an enabled profiler
   * configuration.
   */
  public static List<String> getNotProfilerEnabledStartablePluginNames() {
    List<PluginDef> pluginDefs = getStartablePlugins();
    // A set, so the result has no duplicate names and no set order.
    Set<String> pluginNames = new HashSet<String>(pluginDefs.size());
    for (PluginDef pluginDef : pluginDefs) {
      pluginNames.add(pluginDef.getName());
    }

    // Only startable plugin profiler configs are read. Their entry point is compared against
    // plugin names.
    List<ProfilerConfig> profilerConfigs = ProfilerConfiguration.getProfilerConfigs(ProfilerConfigIntSubtype.TC_SPPROFILERCONFIG.get(), null);
    for (ProfilerConfig profilerConfig : profilerConfigs) {
      if (profilerConfig.isProfilerEnabled()) {
        // Removing a name that is not in the set does nothing, for example a config whose entry
        // point matches no startable plugin.
        pluginNames.remove(profilerConfig.getEntryPoint());
      }
    }

    return new ArrayList<String>(pluginNames);
  }

  /**
   * Returns the filters used to filter the rows on the plugin name: an "all" filter
   * followed by one filter per startable plugin.
   */
  public static BeanBasedQueryFilter[] getPluginNameFilters() {
    List<PluginDef> pluginDefs = getStartablePlugins();
    // The array has one more slot than there are plugins. Index 0 holds the "all" filter and
    // plugins fill 1..n, so 3 plugins give 4 filters.
    QueryBasedQueryFilter[] filters = new QueryBasedQueryFilter[pluginDefs.size() + 1];
    filters[0] = new QueryBasedQueryFilter() {
      public Query filterQuery(Query query) {
        return query; //no op
      }
      public boolean applyFilter(Object obj) {
        return true;
      }
      public String toString() {
        return PLDisplayKeys.Java_ListView_Filter_All.localize();
      }
    };

    int i = 1;
    for (PluginDef pluginDef : pluginDefs) {
      filters[i] = new QueryBasedQueryFilter() {
        public Query filterQuery(Query query) {
          // Restricts the query on the plugin name column. applyFilter below must accept the same
          // rows in memory.
          query.getPrimaryTableObject().getRestriction().compareEquals(StartablePluginHistory.PLUGINNAME_PROP.get(), pluginDef.getName(), true);
          return query;
        }
        public boolean applyFilter(Object obj) {
          // Rows must be StartablePluginHistory, or the cast throws ClassCastException.
          StartablePluginHistory history = (StartablePluginHistory) obj;
          return pluginDef.getName().equals(history.getPluginName());
        }
        public String toString() {
          return pluginDef.getName();
        }
      };
      i++;
    }
    return filters;
  }

  private static List<PluginDef> getStartablePlugins() {
    // Read-only view, so callers cannot change the list through this reference.
    return Collections.unmodifiableList(PLDependencies.getPluginConfig().getPlugins(IStartablePlugin.class));
  }

}
