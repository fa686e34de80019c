package com.elnovio.commons.metadata.internal.version;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

/**
 * Provides major/minor version information for the application
 * and platform.
 */
@EntityInterface(InterfaceVisibility.PUBLIC)
public interface MetadataVersionProvider {
  /**
   * Gets the application's major version.
   */
  public int getApplicationMajorVersion();
  
  /**
   * Gets the application's minor version.
   */
  public int getApplicationMinorVersion();
  
  /**
   * Gets the extensions version.
   */
  public int getExtensionsVersion();
  
  /**
   * Gets the platform's major version.
   */
  public int getPlatformMajorVersion();
  
  /**
   * Gets the platform's minor version.
   */
  public int getPlatformMinorVersion();
  
  /**
   * Gets the application version string
   */
  public String getVersionString();
}
