/*
 * Collects the parsed PCF config files found under the top-level "PCFConfigFiles" tag, in the
 * order addChild receives them. The tag's attributes and its parent are not recorded.
 */
package com.elnovio.pl.web.config;

import com.elnovio.util.ClassUtil;

import gw.xml.FileNameAndLineNumber;
import gw.xml.parser2.XMLNodeConvertible;
import gw.xml.parser2.XMLNodeConvertibleBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This is the container class for all of the PCF config files.
 */
public class PCFConfigFileSet extends XMLNodeConvertibleBase {
  public static final String TAG_NAME = "PCFConfigFiles";
  private List _configFiles = new ArrayList();

  /**
   * Any other child type is refused with a RuntimeException naming its class.
   */
  public void addChild(Object obj) {
    if (obj instanceof PCFConfigFile) {
      _configFiles.add(obj);
    } else {
      throw new RuntimeException("Top-level config file element \"" + ClassUtil.getClassNameNoPackage(obj.getClass()) + "\" not a subclass of PCFConfigFile");
    }
  }

  public void initNode(String name, FileNameAndLineNumber loc, Map<String, String> attributes, String textContent) {
  }

  public void setParent(XMLNodeConvertible parent) {}

  public List getConfigFiles() {
    return _configFiles;
  }
}
