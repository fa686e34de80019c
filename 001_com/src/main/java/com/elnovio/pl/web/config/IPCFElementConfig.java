/*
 * Read-only view of a PCF element's configuration, its position in the source file and the element
 * tree, and the runtime element it builds.
 */
package com.elnovio.pl.web.config;

import java.util.List;

public interface IPCFElementConfig {
  public List<PCFElementConfig> getChildren();
  public String getElementName();
  public int getLineNumber();
  public String getFileName();
  public String getId();
  public PCFElement buildSinglePCFElement();
  public Class getPCFElementClass();
}
