/*
 * Exposes the services of the local outbound SOAP registry as one WSDL end point whose parser is
 * rebuilt only when their WSDLs change. On first use the lazy list builds one LocalServiceEndPoint
 * per registered WSDL, under the type-system global lock. reparseIfChanged then fingerprints each
 * service and folds the fingerprints into a group fingerprint. When anything changed, when forced,
 * or when there is no parser yet, it feeds every WSDL into a fresh SOAPParser and generates. The
 * parser and fingerprint belong to the instance, while the progress callback is static and shared
 * by all instances.
 */
package com.elnovio.pl.system.webservices.typeloader;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.webservices.wsdl.WSDL;
import com.elnovio.pl.system.webservices.wsdl.WSDLFingerprint;
import com.elnovio.util.ArgCheck;

import gw.api.scm.IScmAdapter;
import gw.lang.reflect.TypeSystem;
import gw.util.IProgressCallback;
import gw.util.concurrent.LazyVar;
import gw.util.fingerprint.FP64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.wsdl.WSDLException;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class LocalEndPoint implements WSDLEndPoint
{
  private SOAPParser _parser;
  private FP64 _fingerprint;

  /**
   * Marker location: isLocalURI compares a location to it exactly, and each service end point is
   * told whether this end point's location equals it.
   */
  static public String LOCAL = "local://";

  private LazyVar<List<LocalServiceEndPoint>> _endPoints =
    new LazyVar<List<LocalServiceEndPoint>>(TypeSystem.getGlobalLock()) {
      @Override
      protected List<LocalServiceEndPoint> init() {
        List<LocalServiceEndPoint> list =  new ArrayList<LocalServiceEndPoint>();
        if (PLDependencies.getWebServices() != null &&
            PLDependencies.getWebServices().getRegistry() != null) {
          String wsdlLocation = getWsdlLocation();
          for (final WSDL wsdl : SOAPOutboundRegistry.getInstance().getAllWSDL()) {
            list.add(new LocalServiceEndPoint(wsdlLocation + '/' + wsdl.getName() + "?wsdl", isLocalURI(wsdlLocation), wsdl.getName()));
          }
        }
        return Collections.unmodifiableList(list);
      }
    };

  private String _wsdlLocation;

  public LocalEndPoint(String wsdlLocation)
  {
    _wsdlLocation = wsdlLocation;
  }

  public String getName()
  {
    return "local";
  }

  public String getWsdlLocation()
  {
    return _wsdlLocation;
  }

  public FP64 getFingerprint()
  {
    return _fingerprint;
  }

  public boolean fetchAndSaveWSDLGraph( String moduleName, IScmAdapter scmAdapter )
  {
    // Nothing to do
    return false;
  }

  protected void setFingerprint( FP64 fingerprint )
  {
    _fingerprint = fingerprint;
  }

  public boolean reparseIfChanged(boolean force)
      throws IOException, SAXException, WSDLException, ParserConfigurationException
  {
    ArgCheck.nonNull(getWsdlLocation(), "wsdlLocation");
    // Extended with each service's fingerprint in list order, so both the set of services and
    // their order affect the group value.
    FP64 groupFingerprint = new FP64();
    List<WSDLFingerprint> wsdls = new ArrayList<WSDLFingerprint>();
    boolean hasChanged = force;

    List<LocalServiceEndPoint> endPoints = _endPoints.get();
    if (_progress != null) {
      _progress.setLength(endPoints.size());
    }
    int idx = 0;
    for (LocalServiceEndPoint endPoint: endPoints) {
      if (_progress != null) {
        _progress.updateProgress(++idx, endPoint.getName());
      }
      // Services whose fingerprint comes back null are left out of both the group fingerprint and
      // the reparse.
      WSDLFingerprint wsdlFingerprint = endPoint.calcualteFingerprint();
      if (wsdlFingerprint == null) {
        continue;
      }
      wsdls.add(wsdlFingerprint);
      FP64 fingerprint = wsdlFingerprint.getFingerprint();
      groupFingerprint.extend( fingerprint.toBytes() );
      // A service counts as changed when its new fingerprint differs from the one it holds; the
      // new one is stored so the next call compares against it.
      if (!fingerprint.equals(endPoint.getFingerprint())) {
        endPoint.setFingerprint(fingerprint);
        hasChanged = true;
      }
    }

    hasChanged |= force;

    // Also rebuilds when no parser exists, which includes the case where an earlier parse failed
    // and reset it to null.
    if ( hasChanged || getParser() == null )
    {
      createParser();
      setFingerprint(groupFingerprint);
      // If parsing or generating throws, the half-built parser is dropped so the next call
      // rebuilds instead of using it.
      boolean parsed = false;
      try {
        for (WSDLFingerprint wsdl : wsdls)
        {
          Document document = XMLUtils.newDocument( new ByteArrayInputStream( wsdl.getWsdl() ) );
          getParser().parse( getWsdlLocation(), document );
        }
        getParser().generate();
        parsed = true;
      } finally {
        if (!parsed) {
          _parser = null;
        }
      }
    }

    return hasChanged;
  }

  @Override
  public String getOverrideURLForService(String serviceName) {
    return null;
  }

  protected void createParser()
  {
    _parser = new SOAPParser();
  }

  public GWSymbolTable getSymbolTable()
  {
    return _parser.getSymbolTable();
  }

  public SOAPParser getParser()
  {
    return _parser;
  }

  public Integer getCallTimeout()
  {
    return Integer.valueOf(0);
  }

  public EndPointAuthentication getAuthentication() {
    return null;
  }

  static public boolean isLocalURI(String uri) {
    return LOCAL.equals(uri);
  }

  /**
   * One callback is shared by every instance: setLength gets the service count, and updateProgress
   * gets a 1-based index with the service name.
   */
  private static IProgressCallback _progress = null;
  public static void setProgress(IProgressCallback progress) {
    _progress = progress;
  }
}
