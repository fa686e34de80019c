package com.elnovio.integration.inbound.files;

import com.elnovio.integration.cm.ConfigProperty;

/**
 * Properties of a file integration: its directories, the charset of its files and whether each
 * file or each line is handed to the handler.
 */
public enum ConfigParameter {
  INCOMING("gw.inbound.integration.file.incoming", null),
  PROCESSING("gw.inbound.integration.file.processing", null),
  ERROR("gw.inbound.integration.file.error", null),
  DONE("gw.inbound.integration.file.done", null),
  CHARSET("gw.inbound.integration.file.charset", "UTF-8"),
  PROCESSINGMODE("gw.inbound.integration.file.processingmode", "line"),
  CREATEDIRECTORIES("gw.inbound.integration.file.createdirectories", "false");

  public final ConfigProperty prop;

  ConfigParameter(String name, String defaultValue) {
    prop = new ConfigProperty(name, defaultValue);
  }
}
