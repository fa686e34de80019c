package gw.solr;

import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.config.CommonServices;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.plugin.InitializablePlugin;
import gw.plugin.PluginParameter;
import gw.plugin.PluginParameters;
import gw.solr.request.AbstractSearchRequest;
import gw.solr.utils.PLSolrUtils;

import java.util.HashMap;
import java.util.Map;

import manifold.internal.runtime.Bootstrap;

import org.apache.solr.client.solrj.SolrQuery;
import org.slf4j.Logger;

/**
 * Base class for Solr Search Plugins.  Encapsulates the debug, fetch size, chunk size and
 * page iterator cache timeout parameters.
 */
@PluginParameters({
    @PluginParameter(name = "debug", type = PluginParameter.Type.Boolean, required = false, helpText = ""),
    @PluginParameter(name = "fetchSize", type = PluginParameter.Type.Integer, required = false, helpText = ""),
    @PluginParameter(name = "chunkSize", type = PluginParameter.Type.Integer, required = false, helpText = ""),
    @PluginParameter(name = "pageIteratorCacheTimeout", type = PluginParameter.Type.Integer, required = false, helpText = "")
})
public class AbstractSolrSearchPlugin implements InitializablePlugin, IGosuClassObject {

  protected final Logger _logger = PLLoggerCategory.SOLR_QUERY;
  protected final Map<Object, Object> _resultMap = new HashMap<>();

  String _pluginName;

  boolean _debug;
  int _fetchSize;
  int _chunkSize;
  int _pageIteratorCacheTimeout;
  static AbstractSolrSearchPlugin _instance;

  static final String DEBUG_PARAM = "debug";
  static final String FETCH_SIZE_PARAM = "fetchSize";
  static final String CHUNK_SIZE_PARAM = "chunkSize";
  static final String PAGE_ITERATOR_CACHE_TIMEOUT_PARAM = "pageIteratorCacheTimeout";

  static {
    // Runs once when the class is loaded, so the manifold runtime is initialised before any plugin
    // instance exists.
    Bootstrap.init();
  }

  /**
   * Constructs a SolrSearch plugin.
   *
   * @param name the name of the plugin
   */
  public AbstractSolrSearchPlugin(String name) {
    _pluginName = name;
    // Each construction replaces the shared static instance, so getInstance returns whichever
    // plugin was constructed last.
    _instance = this;
    _logger.info("***** " + _pluginName + " is initialized. *****");
  }
  
  /**
   * Returns the most recently constructed plugin instance.
   * @return single instance
   */
  static AbstractSolrSearchPlugin getInstance() {
    return _instance;
  }

  /**
   * Gets the plugin name to be used for messaging.
   *
   * @return the plugin name
   */
  public String getPluginName() {
    return _pluginName;
  }

  /**
   * Sets the plugin name to be used for messaging.
   *
   * @param name the plugin name
   */
  public void setPluginName(String name) {
    _pluginName = name;
  }

  /**
   * Gets the debug flag for this configuration. For developer use only.
   *
   * @return the debug flag.
   */
  public boolean isDebug() {
    return this._debug;
  }

  /**
   * Sets the debug flag for this configuration. For developer use only.
   *
   */
  public void setDebug(boolean debug) {
    this._debug = debug;
  }

  public int getFetchSize() {
    return this._fetchSize;
  }

  public void setFetchSize(int fetchSize) {
    this._fetchSize = fetchSize;
  }

  public int getChunkSize() {
    return this._chunkSize;
  }

  public void setChunkSize(int chunkSize) {
    this._chunkSize = chunkSize;
  }

  public int getPageIteratorCacheTimeout() {
    return this._pageIteratorCacheTimeout;
  }

  public void setPageIteratorCacheTimeout(int pageIteratorCacheTimeout) {
    this._pageIteratorCacheTimeout = pageIteratorCacheTimeout;
  }

  /**
   * Constucts the Solr query object used to perform a search against a Solr server
   * 
   * @param searchRequest the PL search request object
   * @return A SolrQuery object generated from the java search request
   */
  public SolrQuery constructSearchQuery(AbstractSearchRequest<Object> searchRequest) {
    SolrQuery solrQuery = null;
    // Generates the query first, because the getters below read the query, filter, group and sort
    // values afterwards.
    searchRequest.generateQuery();

    String searchQuery = searchRequest.getQueryString(false);
    String searchFilter = searchRequest.getQueryFilter(false);
    String groupField = searchRequest.getGroupField();
    int groupLimit = searchRequest.getGroupLimit();
    // An empty or null query string yields no query, so this method returns null and callers must
    // handle that.
    if ((searchQuery != null) && (searchQuery.length() > 0)) {
      // Uses the configured fetch size, while the paging variant takes the caller's start offset
      // and fetch size plus a sort order.
      solrQuery = PLSolrUtils.buildSearchParams(searchQuery, searchFilter, groupField, groupLimit, this.getFetchSize(), this.isDebug());
    }
    return solrQuery;
  }

  /**
   * Constucts the Solr query object used to perform a search against a Solr server
   * 
   * @param searchRequest the PL search request object
   * @return A SolrQuery object generated from the java search request
   */
  public SolrQuery constructPagingSearchQuery(AbstractSearchRequest<Object> searchRequest, int startWith, int dynamicFetchSize) {
    SolrQuery solrQuery = null;
    searchRequest.generateQuery();

    String searchQuery = searchRequest.getQueryString(false);
    String searchFilter = searchRequest.getQueryFilter(false);
    String groupField = searchRequest.getGroupField();
    int groupLimit = searchRequest.getGroupLimit();
    String sortOrder = searchRequest.getSortString(false);
    // As with constructSearchQuery, a null or empty query string makes this return null.
    if ((searchQuery != null) && (searchQuery.length() > 0)) {
      solrQuery = PLSolrUtils.buildPagingSearchParams(searchQuery, searchFilter, groupField, groupLimit, sortOrder, startWith, dynamicFetchSize, this.isDebug());
    }
    return solrQuery;
  }

  /**
   * Sets the parameters from the configuration file on this PlugIn.
   *
   * @param params the parameters that the Plugin was configured with
   */
  @Override
  @SuppressWarnings({
      "unchecked",
      "boxing"
  })
  public void setParameters(Map params) {
    Object debugValue = params.get(DEBUG_PARAM);
    // A String or null value is used as is, and any other type is coerced to a String. A missing
    // value, or any text other than "true" in any case, leaves debug false.
    String debugString = (debugValue instanceof String || !(debugValue != null))? (String) debugValue: gw.config.CommonServices.getCoercionManager().makeStringFrom(debugValue);
    this._debug = Boolean.parseBoolean(debugString);

    Object fetchSizeDebugValue = params.get(FETCH_SIZE_PARAM);
    if (fetchSizeDebugValue != null) {
      try {
        String fetchSizeString =
            (fetchSizeDebugValue instanceof String || !(fetchSizeDebugValue != null))? (String) fetchSizeDebugValue: gw.config.CommonServices.getCoercionManager().makeStringFrom(fetchSizeDebugValue);
        // Non-numeric text, or a number outside the int range such as "3000000000", throws
        // NumberFormatException and gets the positive-integer message below.
        this._fetchSize = Integer.parseInt(fetchSizeString);
        // This exception is not a NumberFormatException, so it passes through the catch below.
        // Zero and negative sizes are rejected.
        if (_fetchSize < 1) {
          throw new com.elnovio.pl.web.controller.UserDisplayableException("The value of the \"" + FETCH_SIZE_PARAM + "\" param in " + this.getPluginName() + ".xml must be a positive integer.");
        }
      } catch (NumberFormatException e) {
        throw new com.elnovio.pl.web.controller.UserDisplayableException("The value of the \"" + FETCH_SIZE_PARAM + "\" param in " + this.getPluginName() + ".xml must be a positive integer.", e);
      }
    } else {
      _logger.trace("Plugin parameter \"" + FETCH_SIZE_PARAM + "\" was not declared.  Using default value of 100.");
      // An absent parameter falls back to 100 rows.
      _fetchSize = 100;
    }

    Object chunkSizeDebugValue = params.get(CHUNK_SIZE_PARAM);
    if (chunkSizeDebugValue != null) {
      try {
        String chunkSizeString =
            (chunkSizeDebugValue instanceof String || !(chunkSizeDebugValue != null))? (String) chunkSizeDebugValue: gw.config.CommonServices.getCoercionManager().makeStringFrom(chunkSizeDebugValue);
        // Same parsing rules as fetchSize: text outside the int range fails, and values below 1
        // are rejected.
        this._chunkSize = Integer.parseInt(chunkSizeString);
        if (_chunkSize < 1) {
          throw new com.elnovio.pl.web.controller.UserDisplayableException("The value of the \"" + CHUNK_SIZE_PARAM + "\" param in " + this.getPluginName() + ".xml must be a positive integer.");
        }
      } catch (NumberFormatException e) {
        throw new com.elnovio.pl.web.controller.UserDisplayableException("The value of the \"" + CHUNK_SIZE_PARAM + "\" param in " + this.getPluginName() + ".xml must be a positive integer.", e);
      }
    } else {
      _logger.trace("Plugin parameter \"" + CHUNK_SIZE_PARAM + "\" was not declared.  Using default value of 25.");
      // An absent parameter falls back to 25.
      _chunkSize = 25;
    }

    Object pageIteratorCacheTimeoutDebugValue = params.get(PAGE_ITERATOR_CACHE_TIMEOUT_PARAM);
    if (pageIteratorCacheTimeoutDebugValue != null) {
      try {
        String pageIteratorCacheTimeoutString =
            (pageIteratorCacheTimeoutDebugValue instanceof String || !(pageIteratorCacheTimeoutDebugValue != null))? (String) pageIteratorCacheTimeoutDebugValue: gw.config.CommonServices.getCoercionManager().makeStringFrom(pageIteratorCacheTimeoutDebugValue);
        // Unlike the sizes, there is no range check, so zero or negative timeouts are accepted.
        this._pageIteratorCacheTimeout = Integer.parseInt(pageIteratorCacheTimeoutString);
      } catch (NumberFormatException e) {
        throw new com.elnovio.pl.web.controller.UserDisplayableException("The value of the \"" + PAGE_ITERATOR_CACHE_TIMEOUT_PARAM + "\" param in " + this.getPluginName() + ".xml must be an integer.",
            e);
      }
    } else {
      _logger.trace("Plugin parameter \"" + PAGE_ITERATOR_CACHE_TIMEOUT_PARAM + "\" was not declared.  Using default value of 5 minutes.");
      // 5 * 60 = 300, which the log message calls 5 minutes, so the value is in seconds.
      _pageIteratorCacheTimeout = 5 * 60;
    }
  }

  public gw.lang.reflect.IType getIntrinsicType() {
    // Reports the Gosu runtime type of this object.
    return gw.internal.gosu.runtime.GosuRuntimeMethods.getType(this);
  }

}
