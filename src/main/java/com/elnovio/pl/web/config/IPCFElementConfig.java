/*
 * Read-only view of a parsed element config: its children, source position, id and element class,
 * plus a factory for one element.
 */
package com.elnovio.pl.web.config;

import gw.lang.reflect.java.IJavaClassInfo;
import gw.xml.FileNameAndLineNumber;

public interface IPCFElementConfig {
  public Iterable<PCFElementConfig> getChildren();
  public String getElementName();
  public int getLineNumber();
  public String getFileName();
  public String getId();
  public PCFElement buildSinglePCFElement();
  public IJavaClassInfo getPCFElementClass();
  public FileNameAndLineNumber getFileAndLineNumber();
}
