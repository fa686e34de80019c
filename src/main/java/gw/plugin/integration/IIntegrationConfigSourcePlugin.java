package gw.plugin.integration;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.pl.system.integration.plugins.internal.MultiplePlugin;

/**
 * This plugin provides the implementation-specific aspects of the configuration source.
 */
@MultiplePlugin
public interface IIntegrationConfigSourcePlugin extends InternalPlugin {

  /**
   * Returns the JSON schema for the given archive source
   *
   * @param archiveSource identifies this schema instance to be paired with an archive
   *
   * @return JSON schema
   */
  String getJsonSchemaSource(String archiveSource);

  /**
   * Returns the mappings for the given mapping source
   *
   * @param mappingSource the mapping source name
   *
   * @return The mappings
   */
    String getMappingSource(String mappingSource);

  /**
   * Returns the swagger OpenApi schema for the given archive source
   *
   * @param archiveSource identifies this schema instance to be paired with an archive
   * @return swagger OpenApi schema
   */
  String getSwaggerSchemaSource(String archiveSource);

  /**
   * @param archiveSource The swagger schema source name
   * @return true, if there's a Swagger Schema source with the given archiveSource
   */
  boolean hasSwaggerSchemaSource(String archiveSource);



  /**
   * Returns the filters for the given filter source
   *
   * @param filterSource the filter source name
   *
   * @return The filters
   */
  String getFilterSource(String filterSource);

  /**
   * Returns any additional APIs to be published by the Inbound Integration framework
   *
   * @return these APIs as a string
   */
  String getPublishedApisAdditions();

  /**
   * Registers a callback to be invoked when the content provided by this plugin changes
   *
   * @param callback The callback to notify when the content has changed and must be refreshed
   */
  void registerChangeCallback(ConfigSourceChangeCallback callback);
}
