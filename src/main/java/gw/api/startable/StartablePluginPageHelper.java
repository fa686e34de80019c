package gw.api.startable;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.filters.BeanBasedQueryFilter;
import com.elnovio.pl.system.filters.QueryBasedQueryFilter;
import com.elnovio.pl.system.integration.plugins.PluginDef;
import com.elnovio.pl.system.profiler.ProfilerConfiguration;
import com.elnovio.pl.system.server.InitTab;

import entity.ProfilerConfig;
import entity.StartablePluginHistory;

import gw.api.locale.DisplayKey;
import gw.api.system.server.Runlevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class to support startable plugin pages.
 */
public class StartablePluginPageHelper {

  // Non-instantiable helper class.
  private StartablePluginPageHelper() {
  }

  /**
   * @return True if the current runlevel is not earlier than DAEMONS.
   */
  public static boolean canBeEnabled() {
    final Runlevel currentRunlevel = InitTab.getInstance().getRunLevel();
    // True at DAEMONS or any later runlevel.
    return !currentRunlevel.isEarlier( Runlevel.DAEMONS );
  }

  /**
   * @return A list of enabled startable plugins.
   */
  public static List<PluginDef> getEnabledPlugins() {
    final List<PluginDef> pluginDefs = getStartablePlugins();
    // Sized for the case where every plugin is enabled; the unused capacity is trimmed below.
    final ArrayList<PluginDef> enabledPluginDefs = new ArrayList<PluginDef>( pluginDefs.size() );
    for( PluginDef pluginDef : pluginDefs ) {
      if( pluginDef.isEnabled() ) {
        enabledPluginDefs.add( pluginDef );
      }
    }
    // The list is only ever exposed wrapped and read-only, so spare capacity would never be used.
    enabledPluginDefs.trimToSize();
    return Collections.unmodifiableList( enabledPluginDefs );
  }

  /**
   * @param pluginDef Startable plugin
   * @return The name of a startable plugin.
   */
  public static String getName( PluginDef pluginDef ) {
    return pluginDef.getName();
  }

  /**
   *  @param pluginDef Startable plugin
   *  @return True if the startable plugin is enabled.
   */
  public static boolean isEnabled( PluginDef pluginDef ) {
    return pluginDef.isEnabled();
  }

  /**
   * @param pluginDef Startable plugin
   * @return The current status of a startable plugin.
   */
  public static StartablePluginState getPluginState( PluginDef pluginDef ) {
    // The state is looked up by name, so the plugin definition's name must match the name the
    // service uses.
    return PLDependencies.getStartableService().getPluginState( pluginDef.getName() );
  }

  /**
   * @return A localized representation of a plugin state.
   */
  public static String localizePluginState( StartablePluginState pluginState ) {
    final String result;
    // Any other state, including null, falls through to the Unknown text.
    if( pluginState == StartablePluginState.Started ) {
      result = DisplayKey.get( "Web.InternalTools.Plugin.Started" );
    }
    else if( pluginState == StartablePluginState.Stopped ) {
      result = DisplayKey.get( "Web.InternalTools.Plugin.Stopped" );
    }
    else {
      result = DisplayKey.get( "Web.InternalTools.Plugin.Unknown" );
    }
    return result;
  }

  /**
   * Start a startable plugin.
   */
  public static void startPlugin( PluginDef pluginDef ) {
    PLDependencies.getStartableService().startPlugin( pluginDef.getName() );
  }

  /**
   * Stop a startable plugin.
   */
  public static void stopPlugin( PluginDef pluginDef ) {
    PLDependencies.getStartableService().stopPlugin( pluginDef.getName() );
  }

  /**
   * @return A list of names of enabled startable plugins that have no enabled
   *         profiler configuration.
   */
  public static List<String> getNotProfilerEnabledStartablePluginNames() {

    final List<PluginDef> pluginDefs = getStartablePlugins();

    // A set, so a name configured twice is reported once; the resulting order is not defined.
    final Set<String> pluginNames = new HashSet<String>( pluginDefs.size() );
    for( PluginDef pluginDef : pluginDefs ) {
      if( pluginDef.isEnabled() ) {
        pluginNames.add( pluginDef.getName() );
      }
    }

    final List<ProfilerConfig> profilerConfigs =
      ProfilerConfiguration.getProfilerConfigs( typekey.ProfilerConfig.TC_SPPROFILERCONFIG.get(), null );
    for( ProfilerConfig profilerConfig : profilerConfigs ) {
      // Disabled profiler configs leave their plugin in the list.
      if( profilerConfig.isProfilerEnabled() ) {
        // Matched by name: the profiler config's entry point must equal the plugin name exactly.
        pluginNames.remove( profilerConfig.getEntryPoint() );
      }
    }

    // A new list, so callers may modify it; its order follows the HashSet and is not stable.
    return new ArrayList<String>( pluginNames );
  }

  /**
   * @return A list of filters that can be added to the Startable Plugin History
   * list view.
   */
  public static BeanBasedQueryFilter[] getPluginNameFilters() {

    final List<PluginDef> pluginDefs = getStartablePlugins();

    // One slot more than there are plugins: index 0 holds the match-all filter, and with 3 plugins
    // the array has 4 entries.
    final QueryBasedQueryFilter[] filters = new QueryBasedQueryFilter[pluginDefs.size() + 1];

    // Match-all filter: leaves the query unchanged and accepts every object.
    filters[0] = new QueryBasedQueryFilter() {
      @Override
      public Query filterQuery( final Query p_query ) {
        return p_query;
      }

      @Override
      public boolean applyFilter( final Object p_object ) {
        return true;
      }

      @Override
      public String toString() {
        return DisplayKey.get( "Java.ListView.Filter.All" );
      }
    };

    // Starts at 1 because slot 0 already holds the match-all filter.
    int i = 1;
    for( final PluginDef pluginDef : pluginDefs ) {
      // Each anonymous filter captures its own final pluginDef, so every slot filters on a
      // different name.
      filters[i] = new QueryBasedQueryFilter() {
        @Override
        public Query filterQuery( Query query ) {
          query.getPrimaryTableObject().getRestriction()
            .compareEquals( StartablePluginHistory.PLUGINNAME_PROP.get(), pluginDef.getName(), true );
          return query;
        }

        @Override
        public boolean applyFilter( Object p_object ) {
          // Only StartablePluginHistory objects can be passed here; anything else throws
          // ClassCastException.
          final StartablePluginHistory history = (StartablePluginHistory)p_object;
          // equals is called on the plugin name, so a history row with a null name does not match.
          return pluginDef.getName().equals( history.getPluginName() );
        }

        @Override
        public String toString() {
          return pluginDef.getName();
        }
      };
      i++;
    }

    // Returned as BeanBasedQueryFilter[] but created as QueryBasedQueryFilter[]; storing any other
    // BeanBasedQueryFilter subtype into it throws ArrayStoreException.
    return filters;
  }

  /**
   * @return A list of enabled and disabled plugins that start on a cluster.
   */
  private static List<PluginDef> getStartablePlugins() {
    // Includes disabled plugins; public callers that need only enabled ones filter on isEnabled
    // themselves.
    final List<PluginDef> pluginDefs = PLDependencies.getPluginConfig().getStartablePluginsForCluster();
    // Read-only view; callers copy it before changing anything.
    return Collections.unmodifiableList( pluginDefs );
  }

}
