/*
 * Turns an XML element name into the config object that stands for it. Three fixed names map to
 * the file set, file and code configs. Every other name is resolved to a PCFElementConfig class,
 * built through the PCF class map and marked as built from XML.
 */
package com.elnovio.pl.web.config.loader;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFConfigFile;
import com.elnovio.pl.web.config.PCFConfigFileSet;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.navigation.page.CodeConfig;

import gw.xml.parser2.XMLNodeConvertible;
import gw.xml.parser2.XMLNodeConvertibleFactory;

/**
 * @exclude
 */
public class PCFConfigFactory implements XMLNodeConvertibleFactory
{
  @Override
  public XMLNodeConvertible makeChildElement(String qName)
  {
    if ("PCFConfigFiles".equals(qName))
    {
      return new PCFConfigFileSet();
    }
    else if ("PCF".equals(qName))
    {
      return new PCFConfigFile();
    }
    else if ("Code".equals(qName))
    {
      return new CodeConfig();
    }
    else
    {
      Class elementClass = PCFElementConfig.getClassFromQName(qName);
      PCFElementConfig config = PLDependencies.getPCFClassMap().createPCFElementConfig(elementClass);
      config.markAsBuiltFromXML();
      return config;
    }
  }

}
