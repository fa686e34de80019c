package com.elnovio.pl.web.config;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.xml.FileNameAndLineNumber;
import gw.xml.parser2.XMLNodeConvertible;
import gw.xml.parser2.XMLNodeConvertibleBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Container class for the configuration info for a single .pcf file. This is not really a config class because
 * the top-level element of the PCF file is the config object element.
 */
public class PCFConfigFile extends XMLNodeConvertibleBase {
  public static final String PCF_FILE_SUFFIX = "pcf";

  private List _pcfElementConfigs = new ArrayList();
  /** Full-qualified PCF file name, including both path and the filename itself. */
  private String _fileName = null;
  //this is the <schemalocation> from the file; but may not exist
  private String _schemaLocation = null;

  public static final String TAG_NAME = "PCF";

  /**
   * Every attribute passes through handleAttribute before the schema location is read. The schema
   * location stays null when the attribute is absent.
   */
  public void initNode(String name, FileNameAndLineNumber loc, Map<String, String> attributes, String textContent) {
    for (Map.Entry<String, String> entry : attributes.entrySet()) {
      handleAttribute(entry.getKey(), entry.getValue());
    }

    _schemaLocation = attributes.get("xsi:noNamespaceSchemaLocation");
  }

  /**
   * Returns false and logs a warning when the attribute is missing or empty, or when the XSD does
   * not exist relative to the PCF file's directory. Locations containing "test/" skip the
   * existence check. Without a file name, only the attribute's presence is checked.
   */
  public boolean verifyCorrectReferenceToSchema() {
    if (StringUtils.isEmpty(_schemaLocation)) {
      PLLoggerCategory.UI.warn("Cannot find xsi:noNamespaceSchemaLocation attribute in " + "\"" + _fileName + "\"");
      return false;
    } else if (!StringUtils.isEmpty(_fileName)) {
      //check to see if the file exists
      File schemaFile = new File(new File(_fileName).getParentFile(), _schemaLocation);
      if (!schemaFile.exists() && _schemaLocation.indexOf("test/") == -1) {
        String shortFileName = _fileName;
        // The warning names only the part after the last separator.
        if (shortFileName.indexOf(File.separatorChar) != -1) {
          shortFileName = shortFileName.substring(shortFileName.lastIndexOf(File.separatorChar) + 1);
        }
        PLLoggerCategory.UI.warn("PCF file " + shortFileName + " refers to non-existent XSD " + _schemaLocation);
        return false;
      }
    }
    return true;
  }

  public void addChild(Object obj) {
    if (obj instanceof PCFElementConfig) {

      // Only direct children of the file are marked top-level.
      if (obj instanceof SectionWidgetConfig) {
         //we need to set an appropriate variable in the top-level <Section> tag so that we can distinguish it from other widgets
        SectionWidgetConfig sectionWidgetConfig = (SectionWidgetConfig) obj;
        sectionWidgetConfig.setTopLevel(true);
      }

      _pcfElementConfigs.add(obj);
    } else {
      throw new RuntimeException("Cannot add class " + obj.getClass().getName() + " as child of PCFConfigFile");
    }
  }

  public void setParent(XMLNodeConvertible parent) {
  }

  /**
   * Returns the live list, in the order the children were added.
   */
  public List getPCFElementConfigs() {
    return _pcfElementConfigs;
  }

  public String getFileName() {
    return _fileName;
  }

  public void setFileName(String fileName) {
   this._fileName = fileName;
  }
}
