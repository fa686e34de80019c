package gw.api.database;

/**
 * How a query's beans are loaded with respect to the global bean cache.
 */
public enum BeanCacheControl {
  /**
   * Beans come from the global cache where it holds them, and beans read from the database are
   * put into it.
   */
  LOAD_USING_AND_UPDATE_GLOBAL_CACHE,

  /**
   * Beans come from the global cache where it holds them; beans read from the database are not
   * put into it.
   */
  LOAD_USING_GLOBAL_CACHE_ONLY,

  /**
   * The global cache is neither read nor updated.
   */
  BYPASS_GLOBAL_CACHE
}
