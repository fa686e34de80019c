/*
 * Static accessors for the registered XSD resources: the registry XML multi-file key and the
 * registered XSD directory key from the common config keys.
 */
package com.elnovio.pl.services;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.modules.key.MultiFileKey;
import com.elnovio.modules.key.VDirKey;

import java.io.File;

public class PlXmlConfigService
{

  public static MultiFileKey getRegistryXml() {
    return CommonsConfigResourceKeys.XSD_REGISTRY_XML;
  }
  public static VDirKey getXsdDir() {
    return CommonsConfigResourceKeys.REGISTERED_XSD_DIR;
  }

  /**
   * fileLocation is resolved relative to the registered XSD directory.
   */
  public static File getXsd(String fileLocation)
  {
    return getXsdDir().getDir().getFile(fileLocation);
  }
  public static String getXsdDirName() { return getXsdDir().getDir().toString(); }
  public static File[] getXsdFilesInReverseOrder(){ return getRegistryXml().getFilesInReverseOrder(); }
}
