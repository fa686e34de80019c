package gw.plugin.integration;

/**
 * Passed to registerChangeCallback. The source plugin calls it whenever the content it returned
 * changes.
 */
public interface ConfigSourceChangeCallback {

  /**
   * Notify Elnovio that the content that was returned from {@link IIntegrationConfigSourcePlugin } has changed and may
   * need to be refreshed.
   */
  void sourcesChanged();
}
