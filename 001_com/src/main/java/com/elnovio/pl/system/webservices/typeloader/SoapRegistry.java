/*
 * Static access to the SOAP endpoint registry. It lists endpoints through the SOAPTypeLoader
 * registered with the type system, or for a single module, and parses endpoint XML from text or a
 * file. The factory maps endpoint, http-authentication, service and settings elements to their
 * node classes. It also creates a new endpoint with one default settings entry.
 */
package com.elnovio.pl.system.webservices.typeloader;

import com.elnovio.pl.config.PLConfigResourceKeys;

import gw.config.CommonServices;
import gw.xml.XMLInternData;
import gw.xml.XMLNodeFactory;
import gw.xml.XMLUtilities;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.File;
import java.util.List;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

public class SoapRegistry {
  public static List<IEndPoint> getAllEndPoints() {
    return getSoapTypeLoader().getAllEndPoints();
  }

  public static List<IEndPoint> getEndPointsForModule(String moduleName) {
    WebServiceXMLFileBlock webServiceXMLFileBlock = new WebServiceXMLFileBlock();
    // Reads only that module's files in the registry directory, even when the loader uses a source
    // directory.
    PLConfigResourceKeys.SOAP_REGISTRY_DIR.getDir().eachFileForModule(webServiceXMLFileBlock, moduleName);
    return webServiceXMLFileBlock.getEndPoints();
  }

  public static IEndPoint parseText(String text) {
    PLXMLParser<PLXMLNode> parser = new PLXMLParser<PLXMLNode>(new SoapRegistryNodeFactory());
    // The parsed root is cast to EndPoint, so the text must have an endpoint root element;
    // "Studio" is passed along with the text.
    return (EndPoint)parser.parseString(text, "Studio");
  }

  public static IEndPoint parse(File file) {
    PLXMLParser<PLXMLNode> parser = new PLXMLParser<PLXMLNode>(new SoapRegistryNodeFactory());
    return (EndPoint)parser.parseFile(file);
  }

  public static EndPoint createEndpoint(String name, String wsdlLocation) {
    EndPoint endpoint = new EndPoint();
    endpoint.setName(name);
    endpoint.setWsdlLocation(wsdlLocation);
    endpoint.addSetting(createDefaultSettings());
    return endpoint;
  }

  private static EndPointSettings createDefaultSettings() {
    EndPointSettings setting = new EndPointSettings();
    // Default settings leave both env and server null.
    setting.setEnv(null);
    setting.setServer(null);
    return setting;
  }

  public static SOAPTypeLoader getSoapTypeLoader() {
    // getAllEndPoints relies on this lookup, so a SOAPTypeLoader must be registered with the type
    // system.
    return (SOAPTypeLoader) CommonServices.getTypeSystem().getTypeLoader(SOAPTypeLoader.class);
  }

  private static class SoapRegistryNodeFactory implements XMLNodeFactory<PLXMLNode>, XMLInternData {
    @Override
    public PLXMLNode createNode(QName qname, PLXMLNode parent, Attributes attributes) {
      String elementName = XMLUtilities.qnameToString(qname);
      if("endpoint".equals(elementName)) {
        return new EndPoint();
      } else if("http-authentication".equals(elementName)) {
        return new HttpEndPointAuthentication();
      }else if("service".equals(elementName)) {
        return new EndPointService();
      }else if("settings".equals(elementName)) {
        return new EndPointSettings();
      }
      // Any other element name yields null from the factory.
      return null;
    }
    public boolean shouldIntern() {
      return true;
    }
  }
}
