package com.elnovio.pl.system.database.config;

import com.elnovio.pl.system.database.DatabaseDependencies;

/**
 * Contains the system parameters found in the database.xml with regards to the Bulk loader callback step.
 */
public class LoaderCallbackSettings {

  private final String _name;
  /**
   * A null value means the callback does not set this DOP. The matching getter then falls back to
   * the global loader configuration.
   */
  private final Integer _dopBeforeGenerateIdCallback;
  private final Integer _dopBeforeInsertSelectCallback;
  private final Integer _dopAfterInsertSelectCallback;
  private final Integer _dopInsertSelect;


  /**
   * Create a LoaderCallbackSettings for the database.xml.
   * 
   * @param callbackName name of callback
   * @param dopBeforeGenerateIdCallback DOP for before gen IDs callback
   * @param dopBeforeInsertSelectCallback DOP for before insert select callback
   * @param dopAfterInsertSelectCallback DOP for after insert select callback
   * @param dopInsertSelect DOP for insert selects
   * 
   * @throws ExceptionInInitializerError
   */
  public LoaderCallbackSettings(final String callbackName, final Integer dopBeforeGenerateIdCallback,
      final Integer dopBeforeInsertSelectCallback, final Integer dopAfterInsertSelectCallback,
      final Integer dopInsertSelect) throws ExceptionInInitializerError {

    // Nothing is validated here. Null DOPs are allowed and are resolved later by the getters.
    _name = callbackName;
    _dopBeforeGenerateIdCallback = dopBeforeGenerateIdCallback;
    _dopBeforeInsertSelectCallback = dopBeforeInsertSelectCallback;
    _dopAfterInsertSelectCallback = dopAfterInsertSelectCallback;
    _dopInsertSelect = dopInsertSelect;
  }


  /**
   * Gets the name of the callback.
   * 
   * @return Name of the callback
   */
  public String getName() {
    return _name;
  }

  /**
   * Gets the degree of parallelism for before gen ids callback.
   * 
   * @return DOP for before gen ids callback
   */
  public int getDegreeOfParallelismForBeforeGenIdsCallback() {
    // The fallback is looked up on every call, so a null field follows the current global
    // configuration, not the one in place at construction. The global value must be non-null
    // because it is unboxed to int.
    if (_dopBeforeGenerateIdCallback == null) {
      final LoaderConfiguration lc = DatabaseDependencies.getDatabaseConfiguration().getLoaderConfiguration();
      return lc.getDegreeOfParallelismForBeforeGenIdsCallback();
    } else {
      return _dopBeforeGenerateIdCallback;
    }
  }


  /**
   * Gets the degree of parallelism for get before insert select callback.
   * 
   * @return DOP for before insert select callback
   */
  public int getDegreeOfParallelismForBeforeInsertSelectCallback() {
    if (_dopBeforeInsertSelectCallback == null) {
      final LoaderConfiguration lc = DatabaseDependencies.getDatabaseConfiguration().getLoaderConfiguration();
      return lc.getDegreeOfParallelismForBeforeInsertSelectCallback();
    } else {
      return _dopBeforeInsertSelectCallback;
    }
  }

  /**
   * Gets the degree of parallelism for after insert select callback.
   * 
   * @return DOP for after insert select callback
   */
  public int getDegreeOfParallelismForAfterInsertSelectCallback() {
    if (_dopAfterInsertSelectCallback == null) {
      final LoaderConfiguration lc = DatabaseDependencies.getDatabaseConfiguration().getLoaderConfiguration();
      return lc.getDegreeOfParallelismForAfterInsertSelectCallback();
    } else {
      return _dopAfterInsertSelectCallback;
    }
  }

  /**
   * Gets the degree of parallelism for all insert selects.
   * 
   * @return DOP for all insert selects
   */
  public int getDegreeOfParallelismForInsertSelect() {
    if (_dopInsertSelect == null) {
      final LoaderConfiguration lc = DatabaseDependencies.getDatabaseConfiguration().getLoaderConfiguration();
      return lc.getDegreeOfParallelismForInsertSelect();
    } else {
      return _dopInsertSelect;
    }
  }
}
