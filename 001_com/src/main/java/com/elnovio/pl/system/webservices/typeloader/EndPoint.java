/*
 * Models one web service endpoint as an XML config node with a name, a WSDL location and one or
 * more settings children keyed by environment and server. Alongside the endpoint's own XML file it
 * keeps a local copy of the WSDL and a sibling ".resources" directory of fetched schemas, and
 * keeps these in step with source control through the SCM adapter. fetchAndSaveWSDLGraph downloads
 * the WSDL and, recursively, every schema it imports or includes, rewriting each schemaLocation to
 * point at the local copy. reparseIfChanged fingerprints the WSDL and rebuilds the SOAP parser
 * only when the fingerprint differs from the last one parsed; the parser behind getParser and
 * getSymbolTable is created there.
 */
package com.elnovio.pl.system.webservices.typeloader;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.system.resource.ScmAdapterUtil;
import com.elnovio.pl.system.server.config.manager.ConfigFilter;
import com.elnovio.pl.system.webservices.wsdl.WSDLFingerprint;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.Throw;

import gw.api.scm.IScmAdapter;
import gw.api.scm.ScmAdapterException;
import gw.util.Pair;
import gw.util.fingerprint.FP64;
import gw.xml.IXMLNodeFormat;
import gw.xml.XMLNode;
import gw.xml.XMLNodePredicate;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.wsdl.WSDLException;
import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.axis.utils.XMLUtils;
import org.apache.commons.lang.ObjectUtils;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * equals compares name, location and settings while hashCode uses only name and location, so
 * objects that are equal always share a hash.
 */
public class EndPoint extends PLXMLNode implements IEndPoint {

  public static final String ENDPOINT_ELTNAME = "endpoint";


  public static final XMLAttributeDeclaration<String> NAME
          = XMLNodeMetadataBuilder.attribute("name", String.class)
          .required().build();

  public static final XMLAttributeDeclaration<String> WSDL_LOCATION_PATH
          = XMLNodeMetadataBuilder.attribute("wsdl-location", String.class)
          .required().build();

  /**
   * An endpoint must declare at least one settings child; environment- and server-specific
   * variants sit side by side in this list.
   */
  public static final XMLChildListDeclaration<EndPointSettings> SETTINGS
          = XMLNodeMetadataBuilder.childList("settings", EndPointSettings.class)
          .atLeastOne().build();

  public String getName() {
    return getAttributeValue(NAME);
  }

  public void setName(String name) {
    setAttributeValue(NAME, name);
  }

  public String getWsdlLocation() {
    return getAttributeValue(WSDL_LOCATION_PATH);
  }

  public void setWsdlLocation(String wsdlLocation) {
    setAttributeValue(WSDL_LOCATION_PATH, wsdlLocation);
  }

  public List<EndPointSettings> getSettingsList() {
    return getChildList(SETTINGS);
  }

  public void addSetting(EndPointSettings setting) {
    addChildElement(SETTINGS, setting);
  }

  public void removeSetting(EndPointSettings setting) {
    removeChildElement(setting);
  }

  public Integer getCallTimeout() {
    return getSettings().getCallTimeout();
  }

  public EndPointAuthentication getAuthentication() {
    return getSettings().getAuthentication();
  }

  public EndPointSettings getSettings() {
    ConfigFilter.EnvKey<EndPointSettings> envKey = new ConfigFilter.EnvKey<EndPointSettings>() {
      public String getKey(EndPointSettings o) {
        return null;
      }
    };


    // Exactly one settings entry must survive the environment filter. Each check builds a message
    // only in its failing case, so zero or several matches end in an error rather than an
    // arbitrary pick.
    List<EndPointSettings> envSpecificSettings = ConfigFilter.filterEnvSpecific(this.getSettingsList(), envKey);
    Throw.illegalStateUnless(envSpecificSettings.size() > 1 ? "Too many Web Service settings were returned for the current environment/server." : null);
    Throw.illegalStateUnless(envSpecificSettings.size() < 1 ? "No Web Service settings were returned for the current environment/server." : null);

    return envSpecificSettings.get(0);
  }

  /**
   * The default entry is the one with both env and server null; a second such entry, or none at
   * all, is an error.
   */
  public EndPointSettings getDefaultSettings() {
    EndPointSettings defaultSetting = null;
    for (EndPointSettings endPointSettings : this.getSettingsList()) {
      if (endPointSettings.getEnv() == null && endPointSettings.getServer() == null) {
        Throw.illegalStateUnless(defaultSetting != null ? ("Two sets of default settings are defined for this endpoint: " + this) : null);
        defaultSetting = endPointSettings;
      }
    }
    Throw.illegalStateUnless(defaultSetting == null ? ("No default settings were defined for this endpoint: " + this) : null);
    return defaultSetting;
  }

  /**
   * Matching uses ObjectUtils.equals, so a null env or server matches only a null value in the
   * entry. Returns null when nothing matches and fails when two entries match the same pair.
   */
  public EndPointSettings getSettings(String env, String server) {
    EndPointSettings settings = null;
    for (EndPointSettings endPointSettings : this.getSettingsList()) {
      if (ObjectUtils.equals(env, endPointSettings.getEnv())
              && ObjectUtils.equals(server, endPointSettings.getServer())) {
        Throw.illegalStateUnless(settings != null ? ("Two sets of settings are for this endpoint: " + this + " for the env/server settings " + env + ":" + server) : null);
        settings = endPointSettings;
      }
    }
    return settings;
  }

  public String toString() {
    return getName() + " [" + getWsdlLocation() + "]";
  }

  /**
   * Serialises to memory, so an IOException is not expected and is rethrown unchecked.
   */
  public byte[] toXML() {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      this.writeTo(baos);
      return baos.toByteArray();
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  public SOAPParser getParser() {
    return _parser;
  }

  /**
   * Strips as many leading characters as the parent's name has; a parent named "Billing" with a
   * child named "BillingApi" displays "Api".
   */
  public String getDisplayName() {
    if (getParent() != null) {
      return getName().substring(((EndPoint) getParent()).getName().length());
    } else {
      return getName();
    }
  }

  public String getWsdlFileName() {
    return getName() + ".wsdl";
  }

  public String getFileName() {
    return getName() + ".xml";
  }

  public QName getDefaultQName() {
    return new QName(ENDPOINT_ELTNAME);
  }

  protected WSDLFingerprint getFingerprintFromWSDL() {
    try {
      return calculateFingerprint();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }

  }

  public File getWSDLFile(String moduleName) {
    if (getWsdlLocation() != null && getWsdlLocation().startsWith("local:///")) {
      return null;
    }
    return getSourceFile(moduleName, true);
  }

  public boolean canEdit(String moduleName, IScmAdapter scmAdapter) {
    File file = getFile(moduleName);
    // The endpoint is editable only when its XML file is writable and belongs to the module; the
    // WSDL copy is held to the same test only if it exists on disk.
    boolean canEdit = ScmAdapterUtil.canWriteToFile(file) && ConfigFileAccess.INSTANCE.get().isFileInModule(file, moduleName);
    File wsdlFile = getWSDLFile(moduleName);
    if (wsdlFile != null && wsdlFile.exists()) {
      canEdit = canEdit && ScmAdapterUtil.canWriteToFile(wsdlFile) && ConfigFileAccess.INSTANCE.get().isFileInModule(wsdlFile, moduleName);
      // TODO check resources dir
    }
    return canEdit;
  }

  public void edit(String moduleName, IScmAdapter scmAdapter) throws ScmAdapterException {
    scmAdapter.edit(getFile(moduleName));
    File wsdlFile = getWSDLFile(moduleName);
    if (wsdlFile != null && wsdlFile.exists()) {
      scmAdapter.edit(wsdlFile);
    }
  }

  /**
   * Both files are registered with source control before anything is written. save then writes
   * only the endpoint XML; the WSDL file is filled by fetchAndSaveWSDLGraph.
   */
  public void add(String moduleName, IScmAdapter scmAdapter) throws ScmAdapterException {
    scmAdapter.create(getFile(moduleName));
    File wsdlFile = getWSDLFile(moduleName);
    if (wsdlFile != null) {
      scmAdapter.create(wsdlFile);
    }
    save(moduleName, scmAdapter);
  }

  /**
   * Each file is removed from source control and then from disk. The resources directory is
   * emptied first, since a non-empty directory cannot be deleted, and it is removed through the
   * SCM only when the SCM tracks directories.
   */
  public void delete(String moduleName, IScmAdapter scmAdapter) throws ScmAdapterException {
    File file = getFile(moduleName);
    scmAdapter.delete(file);
    file.delete();
    File wsdlFile = getWSDLFile(moduleName);
    if (wsdlFile != null) {
      scmAdapter.delete(wsdlFile);
      wsdlFile.delete();
      File resourcesDirectory = getResourcesDirectory(wsdlFile);
      if (resourcesDirectory.exists()) {
        for (File f : resourcesDirectory.listFiles()) {
          scmAdapter.delete(f);
          f.delete();
        }
        if (scmAdapter.areDirsInRepo()) {
          scmAdapter.delete(resourcesDirectory);
        }
        resourcesDirectory.delete();
      }
    }
  }

  public FP64 getFingerprint() {
    return _fingerprint;
  }

  protected void setFingerprint(FP64 fingerprint) {
    _fingerprint = fingerprint;
  }

  /**
   * Returns false with nothing written when there is no remote location or the WSDL file lies
   * outside the module. Returns true once the graph has been saved; any failure is rethrown
   * unchecked.
   */
  public boolean fetchAndSaveWSDLGraph(String moduleName, IScmAdapter scmAdapter) {
    try {
      String wsdlLocation = getWsdlLocation();
      if (wsdlLocation == null || wsdlLocation.startsWith("local:///")) {
        return false;
      }

      File wsdlSourceFile = getWSDLFile(moduleName);
      if (wsdlSourceFile == null || !ConfigFileAccess.INSTANCE.get().isFileInModule(wsdlSourceFile, moduleName)) {
        return false;
      }

      File wsDir = wsdlSourceFile.getParentFile();
      wsDir.mkdirs();

      // The map is keyed by the same URL passed to fetchWSDL, so this removes the root WSDL entry.
      // What remains are only the schemas, which belong in the resources directory.
      Map<URL, Pair<String, XMLNode>> map = fetchWSDL(wsdlLocation);
      ((XMLNode) map.remove(new URL(wsdlLocation)).getSecond()).writeTo(wsdlSourceFile);

      File resourcesDirectory = getResourcesDirectory(wsdlSourceFile);
      // Snapshot of the files already present. Each rewritten file is taken out of the set, so
      // whatever is left afterwards is a stale schema that is no longer referenced.
      Set<File> existingFilesInResourcesDirectory = new HashSet<File>();
      if (resourcesDirectory.exists()) {
        existingFilesInResourcesDirectory.addAll(Arrays.asList(resourcesDirectory.listFiles()));
      }

      if (!map.isEmpty()) {
        if (!resourcesDirectory.exists()) {
          resourcesDirectory.mkdir();
          if (scmAdapter.areDirsInRepo()) {
            try {
              // Adding the directory is attempted only when the SCM versions directories.
              scmAdapter.create(resourcesDirectory);
            } catch (ScmAdapterException ignored) {
              // failing to register the directory with source control is not fatal
            }
          }
        }

        for (Pair<String, XMLNode> entry : map.values()) {
          String relativeFilename = entry.getFirst();
          XMLNode xml = entry.getSecond();
          File f = new File(resourcesDirectory, relativeFilename);
          // remove reports whether the file already existed, which decides between an SCM edit and
          // a create.
          boolean exists = existingFilesInResourcesDirectory.remove(f);
          if (exists) {
            scmAdapter.edit(f);
          } else {
            scmAdapter.create(f);
          }
          xml.writeTo(f);
        }
      }

      for (File f : existingFilesInResourcesDirectory) {
        f.delete();
        scmAdapter.delete(f);
      }

      // With no schemas left, the now-empty directory is removed as well.
      if (resourcesDirectory.exists() && map.isEmpty()) {
        if (scmAdapter.areDirsInRepo()) {
          scmAdapter.delete(resourcesDirectory);
        }
        resourcesDirectory.delete();
      }
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }

    return true;
  }

  private File getResourcesDirectory(File wsdlSourceFile) {
    // For "/cfg/Foo.wsdl" this gives "/cfg/Foo.wsdl.resources", the name that fetchResource also
    // writes into rewritten schemaLocations.
    return new File(wsdlSourceFile.getAbsolutePath() + ".resources");
  }


  public File getFile(String moduleName) {
    return getSourceFile(moduleName, false);
  }

  public void save(String moduleName, IScmAdapter scmAdapter) {
    try {
      this.writeTo(getFile(moduleName), IXMLNodeFormat.DIFF_FRIENDLY);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * The fingerprint comes from the local WSDL copy if one exists, otherwise from the remote
   * location. A reparse happens when forced or when the fingerprint differs from the stored one;
   * if the WSDL cannot be read, an empty parser is installed and true is still returned.
   */
  public boolean reparseIfChanged(boolean force) throws IOException, SAXException, WSDLException, ParserConfigurationException {
    ArgCheck.nonNull(getWsdlLocation(), "wsdlLocation");

    WSDLFingerprint fingerprint = getFingerprintFromWSDL();
    if (fingerprint != null && (force || !fingerprint.getFingerprint().equals(_fingerprint))) {
      createParser();
      // The parser is given the pretty-printed bytes that were fingerprinted, with the local WSDL
      // file's URL as document location so relative references resolve against it.
      Document document = XMLUtils.newDocument(new ByteArrayInputStream(fingerprint.getWsdl()));
      SOAPTypeLoader soapTypeLoader = SoapRegistry.getSoapTypeLoader();
      File wsdlFile = soapTypeLoader.getConfigFile(getWsdlFileName(), null);
      _parser.parse(wsdlFile.toURI().toURL().toExternalForm(), document);
      _parser.generate();
      // Stored only after generate succeeds, so a failed parse leaves the old fingerprint in place
      // and the next call tries again.
      _fingerprint = fingerprint.getFingerprint();
      return true;
    } else if (fingerprint == null) {
      createParser(); // create an empty parser in case we can't retrieve and parse the WSDL
      return true;
    }
    return false;
  }

  public String getOverrideURLForService(String serviceName) {
    if (serviceName == null) {
      return null;
    }
    String overrideURL = null;
    // The first service whose name matches case-insensitively decides the result; if its override
    // is disabled the result is null, even when a later service would match.
    for (EndPointService endPointService : getSettings().getServices()) {
      if (serviceName.equalsIgnoreCase(endPointService.getName())) {
        if (endPointService.isOverrideEnabled()) {
          overrideURL = endPointService.getOverrideURL();
        }
        break;
      }
    }
    return overrideURL;
  }

  protected void createParser() {
    _parser = new SOAPParser();
  }

  /**
   * Null until createParser runs, which happens in reparseIfChanged.
   */
  private SOAPParser _parser;
  private FP64 _fingerprint;

  public GWSymbolTable getSymbolTable() {
    return _parser.getSymbolTable();
  }

  public boolean equals(Object obj) {
    if (obj instanceof IEndPoint) {
      IEndPoint ep = (IEndPoint) obj;
      if (!ObjectUtils.equals(getName(), ep.getName())) {
        return false;
      }
      if (!ObjectUtils.equals(getWsdlLocation(), ep.getWsdlLocation())) {
        return false;
      }
      List<EndPointSettings> epSettings = ep.getSettingsList();
      List<EndPointSettings> settings = getSettingsList();
      if (settings == null && epSettings != null
              || epSettings == null && settings != null) {
        return false;
      }
      if (settings != null && epSettings != null && settings.size() != epSettings.size()) {
        return false;
      }
      // Settings are compared position by position, so the same entries in a different order make
      // the endpoints unequal.
      if (settings != null && epSettings != null && settings.size() == epSettings.size()) {
        for (int i = 0; i < settings.size(); i++) {
          EndPointSettings s = settings.get(i);
          EndPointSettings epS = epSettings.get(i);

          if (!ObjectUtils.equals(s, epS)) {
            return false;
          }
        }
      }

      return true;
    } else {
      return false;
    }
  }

  public int hashCode() {
    int result;
    // A null location contributes 7 rather than 0 before the name's hash is mixed in.
    result = (getWsdlLocation() == null ? 7 : getWsdlLocation().hashCode());
    result = 31 * result + (getName() != null ? getName().hashCode() : 0);
    return result;
  }

  /**
   * The copy gets the new name and the same location, with every settings entry duplicated for its
   * own env and server. It is not attached to any parent.
   */
  public IEndPoint duplicate(String name) {
    EndPoint newEndPoint = new EndPoint();
    newEndPoint.setWsdlLocation(getWsdlLocation());
    newEndPoint.setName(name);
    for (EndPointSettings settings : getSettingsList()) {
      EndPointSettings copySettings = settings.duplicate(settings.getEnv(), settings.getServer());
      newEndPoint.addSetting(copySettings);
    }
    return newEndPoint;
  }

  public static FP64 calculateFingerprintForWSDLLocation(String wsdlLoc) {
    // The message is non-null only when wsdlLoc is null, which makes a missing location an
    // argument error.
    Throw.illegalArgumentUnless(wsdlLoc != null ? null : "No WSDL location has been provided.");

    if (wsdlLoc.startsWith("local:///")) {
      return null;
    }
    Document doc;
    try {
      doc = XMLUtils.newDocument(wsdlLoc);
    } catch (UnknownHostException uhe) {
      throw new RuntimeException("Unknown host \"" + uhe.getMessage() + "\"");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // Pretty-printing before fingerprinting, as calculateFingerprint also does, makes both paths
    // hash the same document the same way.
    XMLUtils.PrettyDocumentToStream(doc, baos);
    byte[] wsdlBytes = baos.toByteArray();

    WSDLFingerprint fingerPrint = null;
    try {
      fingerPrint = new WSDLFingerprint(wsdlBytes);
    } catch (Exception e) {
      throw new RuntimeException("Could not process the WSDL at the location provided " + wsdlLoc + ".", e);
    }

    return fingerPrint.getFingerprint();
  }

  /**
   * Prefers the local WSDL copy. Any read or parse failure yields null, which reparseIfChanged
   * handles with an empty parser; errors from WSDLFingerprint itself are wrapped by
   * getFingerprintFromWSDL.
   */
  private WSDLFingerprint calculateFingerprint() {
    SOAPTypeLoader soapTypeLoader = SoapRegistry.getSoapTypeLoader();
    File wsdlFile = soapTypeLoader.getConfigFile(getWsdlFileName(), null);
    Document doc;
    try {
      if (!wsdlFile.exists()) {
        doc = XMLUtils.newDocument(getWsdlLocation());
      } else {
        doc = XMLUtils.newDocument(new FileInputStream(wsdlFile));
      }
    } catch (Exception e) {
      return null;
    }
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    XMLUtils.PrettyDocumentToStream(doc, baos);

    return new WSDLFingerprint(baos.toByteArray());
  }

  File getSourceFile(String moduleName, boolean isWsdl) {
    // isWsdl selects "<name>.wsdl" instead of "<name>.xml" within the module's config area.
    String fileName = isWsdl ? getWsdlFileName() : getFileName();
    return SoapRegistry.getSoapTypeLoader().getConfigFile(fileName, moduleName);
  }

  private Map<URL, Pair<String, XMLNode>> fetchWSDL(String wsdlLocation) throws IOException {
    Map<URL, Pair<String, XMLNode>> resourceMap = new HashMap<URL, Pair<String, XMLNode>>();
    // One name set is shared by the whole recursion, so every fetched resource gets a local name
    // that is unique regardless of case.
    Set<String> usedFilenameSet = new HashSet<String>();
    fetchResource(new URL(wsdlLocation), resourceMap, usedFilenameSet, true);
    return resourceMap;
  }

  private String fetchResource(URL wsdlLocation, Map<URL, Pair<String, XMLNode>> resourceMap, Set<String> usedFilenameSet, boolean isWSDL) throws IOException {
    // Already-fetched URLs return their assigned name without being fetched again.
    Pair<String, XMLNode> existingEntry = resourceMap.get(wsdlLocation);
    if (existingEntry != null) {
      return existingEntry.getFirst();
    }

    XMLNode wsdl = XMLNode.parse(wsdlLocation.openStream());
    // The ".xsd" is stripped before the uniqueness check and added back afterwards. If two URLs
    // both end in "types.xsd", the first becomes "types.xsd"; the second finds "types" taken,
    // tries "types.0", which is free, and becomes "types.0.xsd".
    String filename = new File(wsdlLocation.getPath()).getName();
    if (filename.endsWith(".xsd")) {
      filename = filename.substring(0, filename.length() - 4);
    }

    if (usedFilenameSet.contains(filename.toLowerCase())) {
      String newFilename;
      int suffix = 0;
      do {
        newFilename = filename + "." + suffix++;
      } while (usedFilenameSet.contains(newFilename.toLowerCase()));
      filename = newFilename;
    }
    usedFilenameSet.add(filename.toLowerCase());
    filename += ".xsd";

    // The entry is stored before recursing, so a schema cycle such as a importing b importing a
    // stops at the lookup above instead of looping.
    resourceMap.put(wsdlLocation, new Pair(filename, wsdl));

    // Only elements in the XML Schema namespace named import or include are followed.
    List<XMLNode> includes = wsdl.findAll(new XMLNodePredicate<XMLNode>() {
      public boolean accept(XMLNode node) {
        return node.getQName().equals(new QName("http://www.w3.org/2001/XMLSchema", "import"))
                || node.getQName().equals(new QName("http://www.w3.org/2001/XMLSchema", "include"));
      }
    });
    for (XMLNode include : includes) {
      String includedLocation = include.getAttributeValue("schemaLocation");
      if (includedLocation != null) {
        // A relative schemaLocation is resolved against the URL of the document that contains it.
        URL url = new URL(wsdlLocation, includedLocation);
        String relativeName = fetchResource(url, resourceMap, usedFilenameSet, false);

        final String prefix;
        // The root WSDL sits beside its resources directory, so its references point into "<wsdl
        // file>.resources/". Schemas live inside that directory and point to their siblings with
        // "./". For endpoint "Foo" and schema "types.xsd" the root gets
        // "file:Foo.wsdl.resources/types.xsd".
        if (isWSDL) {
          String wsdlBaseName = URLEncoder.encode(getWsdlFileName(), "UTF-8");
          prefix = wsdlBaseName + ".resources" + "/";
        } else {
          prefix = "./";
        }

        final String jarURL = "file:" + prefix + URLEncoder.encode(relativeName, "UTF-8");
        include.setAttributeValue("schemaLocation", jarURL);
      }
    }

    // The caller uses this local name to rewrite its own reference to this resource.
    return filename;
  }

}
