package com.elnovio.pl.system.database.config;

import com.elnovio.pl.system.database.DatabaseDependencies;

/**
 * Callback setting that enables customization of the parallelism for BEFORE_GENERATE_IDS, BEFORE_INSERT_SELECT
 * and AFTER_INSERT_SELECT callbacks and for the insert-select.
 */
public class LoaderCallbackSettings {

  /**
   * Callback name. The registry compares names case-insensitively.
   */
  private final String _name;

  // A null value means the loader configuration default is used.
  private final Integer _dopBeforeGenerateIdCallback;
  private final Integer _dopBeforeInsertSelectCallback;
  private final Integer _dopAfterInsertSelectCallback;
  private final Integer _dopInsertSelect;

  /**
   * Construct new LoaderCallbackSettings Object with the given values.
   *
   * @param callbackName             the name of the current callback.
   * @param dopBeforeGenerateIdCallback   null, or value to set the Degree of parallelism for BEFORE_GENERATE_IDS.
   * @param dopBeforeInsertSelectCallback null, or value to set the Degree of parallelism for BEFORE_INSERT_SELECT.
   * @param dopAfterInsertSelectCallback  null, or value to set the Degree of parallelism for AFTER_INSERT_SELECT.
   * @param dopInsertSelect               null, or value to set the Degree of parallelism for the insert-select.
   * @throws ExceptionInInitializerError when a setting for the same callback name is already configured.
   */
  public LoaderCallbackSettings(final String callbackName, final Integer dopBeforeGenerateIdCallback,
                                final Integer dopBeforeInsertSelectCallback,
                                final Integer dopAfterInsertSelectCallback, final Integer dopInsertSelect)
          throws ExceptionInInitializerError {
    // The name must be set before registration, because registering reads getName().
    this._name = callbackName;
    this._dopBeforeGenerateIdCallback = dopBeforeGenerateIdCallback;
    this._dopBeforeInsertSelectCallback = dopBeforeInsertSelectCallback;
    this._dopAfterInsertSelectCallback = dopAfterInsertSelectCallback;
    this._dopInsertSelect = dopInsertSelect;

    // Registers the settings; fails on a duplicate callback name.
    LoaderCallbackSettingsSet.addCallbackSettings(this);
  }

  public String getName() {
    return _name;
  }

  /**
   * @return the Degree of Parallelism for BeforeGenerateIds stage.
   */
  public int getDegreeOfParallelismForBeforeGenIdsCallback() {
    // The default is read from the loader configuration on every call rather than captured at
    // construction, so it follows the current configuration. A configured value is unboxed as
    // given, with no range check.
    if (_dopBeforeGenerateIdCallback == null) {
      final LoaderConfiguration lc = DatabaseDependencies.getDatabaseConfiguration().getLoaderConfiguration();
      return lc.getDegreeOfParallelismForBeforeGenIdsCallback();
    }
    return _dopBeforeGenerateIdCallback;
  }

  /**
   * @return the Degree of Parallelism for BeforeInsertSelect stage.
   */
  public int getDegreeOfParallelismForBeforeInsertSelectCallback() {
    if (_dopBeforeInsertSelectCallback == null) {
      final LoaderConfiguration lc = DatabaseDependencies.getDatabaseConfiguration().getLoaderConfiguration();
      return lc.getDegreeOfParallelismForBeforeInsertSelectCallback();
    }
    return _dopBeforeInsertSelectCallback;
  }

  /**
   * @return the Degree of Parallelism for AfterInsertSelect stage.
   */
  public int getDegreeOfParallelismForAfterInsertSelectCallback() {
    if (_dopAfterInsertSelectCallback == null) {
      final LoaderConfiguration lc = DatabaseDependencies.getDatabaseConfiguration().getLoaderConfiguration();
      return lc.getDegreeOfParallelismForAfterInsertSelectCallback();
    }
    return _dopAfterInsertSelectCallback;
  }

  /**
   * Same fallback as the callback stages: null defers to the loader configuration on each call.
   */
  public int getDegreeOfParallelismForInsertSelect() {
    if (_dopInsertSelect == null) {
      final LoaderConfiguration lc = DatabaseDependencies.getDatabaseConfiguration().getLoaderConfiguration();
      return lc.getDegreeOfParallelismForInsertSelect();
    }
    return _dopInsertSelect;
  }

}
