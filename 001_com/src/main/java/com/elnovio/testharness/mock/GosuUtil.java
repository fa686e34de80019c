/*
 * Sets the gw.config Registry location to the URL of the file behind the REGISTRY_GOSU_XML
 * resource key.
 */
package com.elnovio.testharness.mock;

import com.elnovio.commons.config.CommonsConfigResourceKeys;

import gw.config.Registry;

import java.io.File;
import java.io.IOException;

public class GosuUtil {
  public static void initializeGosu() throws IOException {
    File file = CommonsConfigResourceKeys.REGISTRY_GOSU_XML.getFile();
    Registry.setLocation(file.toURI().toURL());
  }
}
