/*
 * Streams the export into a temporary file through an XmlWriter. The constructor creates the file
 * and writes the envelope start tag with its namespace declarations and version attributes. From
 * then on writing is strictly sequential: createElement starts a tag, attributes follow, and
 * endElement closes it. Write failures go into getErrors rather than being thrown, so the base
 * finishExport reports them together. After finishExport closes the envelope and the writer,
 * getInputStream opens new streams on the file, and releaseResources closes those streams and
 * deletes the file.
 */
package gw.api.importing;

import entity.KeyableBean;

import gw.api.archiving.ArchivingLogger;
import gw.entity.IEntityType;
import gw.internal.xml.XmlWriter;
import gw.internal.xml.XmlWriterFactory;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

public class XmlExporterXmlWriter extends XmlExporter {
  private final File _file;
  private final XmlWriter _writer;
  private final String _namespacePrefix;
  /**
   * Namespace URI to prefix; createName builds every qualified element name from it.
   */
  private final Map<String, String> _namespaces = new HashMap<String, String>();
  /**
   * Every stream handed out by getInputStream, kept so releaseResources can close them.
   */
  private final List<InputStream> _inputStreams = new ArrayList<InputStream>();

  public XmlExporterXmlWriter() throws IOException {
    this(ImportingUtil.ENVELOPE_EL, Collections.<KeyableBean>emptyList(), null);
  }

  public XmlExporterXmlWriter(Collection<KeyableBean> beans) throws IOException {
    this(ImportingUtil.ENVELOPE_EL, beans, null /*use default*/);
  }

  public XmlExporterXmlWriter(Collection<KeyableBean> beans, String encryptionIdentifier) throws IOException {
    this(ImportingUtil.ENVELOPE_EL, beans, encryptionIdentifier);
  }

  /**
   * @param envelopQName the element to use as the top-level envelope.
   */
  protected XmlExporterXmlWriter(QName envelopQName) throws IOException {
    this(envelopQName, Collections.<KeyableBean>emptyList(), null);
  }

  protected XmlExporterXmlWriter(QName envelopQName, Collection<KeyableBean> beans, String encryptionId) throws IOException {
    super(beans, encryptionId);
    // Created in the system temp directory.
    _file = File.createTempFile("xml-export", ".xml", FileUtil.getSystemTmpDir());

    OutputStream os = new BufferedOutputStream(new FileOutputStream(_file));

    XmlWriterFactory writerFactory = new XmlWriterFactory();
    _writer = writerFactory.newXmlWriter(os);

    // Pretty output indented with tabs, with each attribute on its own line.
    _writer.getWriterOptions()
        .withAttributeIndent(0)
        .withAttributeNewLine(true)
        .withIndent("\t")
        .setPretty(true);

    _namespacePrefix = initEnvelope(envelopQName);
  }

  @Deprecated
  public String getNamespace(IEntityType type) {
    return _namespacePrefix + "domain";
  }

  public void setAttributeValue(String name, String value) {
    try {
      _writer.addAttribute(name, value);
    } catch (IOException e) {
      // getType and getBean name the last bean started, which also covers reference and typekey
      // elements written after it.
      getErrors().add("On " + getType().getRelativeName() + "[" + getBean().getPublicID() + "]." + name + ": " + e.getMessage());
    }
  }

  void endElement() {
    try {
      _writer.endElement();
    } catch (IOException e) {
      getErrors().add("On end " + getType().getRelativeName() + "[" + getBean().getPublicID() + "]: " + e.getMessage());
    }
  }

  @Override
  protected void createElement(QName qName) {
    try {
      // Written as prefix:local, using the prefix registered for the URI.
      _writer.startElement(createName(qName.getNamespaceURI(), qName.getLocalPart()));
    } catch (IOException e) {
      getErrors().add("On start " + getType().getRelativeName() + "[" + getBean().getPublicID() + "]: " + e.getMessage());
    }
  }

  @Override
  protected void writeSimpleStringBody(String body) {
    try {
      _writer.addText(body);
    } catch (IOException e) {
      getErrors().add("On encryption: " + e.getMessage());
    }
  }

  @Override
  public InputStream getInputStream() throws FileNotFoundException {
    if (!isFinished()) {
      throw new RuntimeException("Not finished");
    }
    // Each call opens a fresh stream over the whole file and records it for releaseResources.
    InputStream newInputStream = new BufferedInputStream(new FileInputStream(_file));
    _inputStreams.add(newInputStream);
    return newInputStream;
  }

  @Override
  public void releaseResources() {
    super.releaseResources();

    // close all InputStreams that we have open and delete the File, if necessary
    for (InputStream is : _inputStreams) {
      try {
        is.close();
      } catch (IOException e) {
        ArchivingLogger.error("Error: unable to close the InputStream created by getInputStream for {}.", _file, e);
      }
    }
    // Open streams are closed first, then the temporary file is deleted if it exists.
    if (_file != null && _file.exists()) {
      ArchivingLogger.debug("Deleting {}", _file);
      _file.delete();
    }
  }

  @Override
  public void finishExport(Bundle safeBundle) {
    try {
      // The base call writes the remaining elements and throws on collected errors; only after it
      // returns is the envelope closed and the writer finished and closed.
      super.finishExport(safeBundle);
      _writer.endElement();
      _writer.finish();
      _writer.close();
    } catch (IOException e) {
      throw new RuntimeException("On finish", e);
    }
  }

  /**
   * Returns the base import namespace without "domain"; getNamespace appends it. The envelope URI
   * is mapped to its prefix before the start tag so createName can resolve it.
   */
  private String initEnvelope(QName name) throws IOException {
    _namespaces.put(name.getNamespaceURI(), name.getPrefix());
    _writer.startElement(createName(name.getNamespaceURI(), name.getLocalPart()));
    String namespace = ImportingUtil.createImportNamespace();
    String domainNamespace = namespace + "domain";
    _writer.addAttribute("xmlns:d", domainNamespace);
    _namespaces.put(domainNamespace, "d");
    _writer.addAttribute("xmlns:" + name.getPrefix(), name.getNamespaceURI());
    // When the envelope lies outside the importing namespace, that namespace is also declared,
    // with the prefix "i".
    if (!name.getNamespaceURI().equals("http://elnovio.com/importing")) {
      _writer.addAttribute("xmlns:i", "http://elnovio.com/importing");
      _namespaces.put("http://elnovio.com/importing", "i");
    }
    _writer.addAttribute("platform-major", Integer.toString(ImportingUtil.getPlatformMajorVersion()));
    _writer.addAttribute("platform-minor", Integer.toString(ImportingUtil.getPlatformMinorVersion()));
    _writer.addAttribute("application-major", Integer.toString(ImportingUtil.getApplicationMajorVersion()));
    _writer.addAttribute("application-minor", Integer.toString(ImportingUtil.getApplicationMinorVersion()));
    _writer.addAttribute("extension", Integer.toString(ImportingUtil.getExtensionVersion()));
    _writer.addAttribute("importing-schema-version", ImportingUtil.getImportingSchemaVersion());

    return namespace;
  }

  private String createName(String uri, String localPart) {
    String prefix = _namespaces.get(uri);
    return prefix + ":" + localPart;
  }
}
