package gw.plugin.lookup;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.lang.PublishInGosu;

import java.util.List;

/**
 * Plugin exposing internal lookup tables: callers list them by their metadata, then search one
 * table by id and get back a single column or null.
 */
@PublishInGosu
public interface Lookupable extends InternalPlugin {

  /**
   * Lists the registered lookup tables.
   * @return a list of metadata objects for the registered lookup tables
   */
  public List<LookupMetadata> listRegisteredLookups();

  /**
   * Executes a lookup search.
   * @param tableId id of the lookup table to be searched
   * @param searchFilters a list of filters to describe the search criteria
   * @param returnFilter an other filter used as return parameter
   * @return a single or null (if no result found) return filter
   */
  public LookupColumn execute(final String tableId, final List<LookupColumn> searchFilters, final LookupMetaColumn returnFilter);
}
