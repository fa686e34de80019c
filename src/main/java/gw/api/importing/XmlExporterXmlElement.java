/*
 * Builds the export as an in-memory XmlElement tree. The constructor creates the envelope with its
 * namespace declarations and version attributes. Each createElement appends a new child directly
 * under the envelope and makes it the target for attributes and body text. Because every element
 * is a flat child, endElement has nothing to do. getInputStream serializes the tree once, after
 * finishExport, and hands out copies of those bytes.
 */
package gw.api.importing;

import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.xml.XmlElement;
import gw.xml.XmlNamespace;
import gw.xml.XmlSimpleValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;

import javax.xml.namespace.QName;

public class XmlExporterXmlElement extends XmlExporter {
  private XmlElement _envelope;
  /**
   * Current element; it starts as the envelope, so attributes set before any createElement land on
   * the envelope.
   */
  private XmlElement _el;
  private String _namespace;
  private ByteArrayOutputStream _baos;

  protected XmlExporterXmlElement(QName envelopeQName, Collection<KeyableBean> beans, String encryptionId) {
    super(beans, encryptionId);
    _namespace = initEnvelope(envelopeQName);
  }

  public XmlExporterXmlElement(Collection<KeyableBean> beans) {
    this(ImportingUtil.ENVELOPE_EL, beans, null /*use default*/);
  }

  public XmlExporterXmlElement(String encryptionId) {
    this(ImportingUtil.ENVELOPE_EL, Collections.<KeyableBean>emptyList(), encryptionId);
  }

  public XmlExporterXmlElement() {
    this(ImportingUtil.ENVELOPE_EL, Collections.<KeyableBean>emptyList(), null /*use default*/);
  }

  /**
   * @param envName The element used as the top-level envelope.
   */
  protected XmlExporterXmlElement(QName envName) {
    this(envName, Collections.<KeyableBean>emptyList(), null);
  }

  public XmlElement getEnvelope() {
    return _envelope;
  }

  @Override
  public InputStream getInputStream() {
    if (!isFinished()) {
      throw new RuntimeException("Not finsished");
    }
    // Serialized only on the first call, so later calls reuse the same bytes.
    if (_baos == null) {
      _baos = new ByteArrayOutputStream();
      _envelope.writeTo(_baos);
    }
    return new ByteArrayInputStream(_baos.toByteArray());
  }

  @Deprecated
  public String getNamespace(IEntityType type) {
    // Every entity type shares the one domain namespace set up in initEnvelope.
    return _namespace;
  }

  public void setAttributeValue(String name, String value) {
    _el.setAttributeValue(name, value);
  }

  void endElement() {
  }

  @Override
  protected void createElement(QName qName) {
    _el = new XmlElement(qName);
    _envelope.addChild(_el);
  }

  @Override
  protected void writeSimpleStringBody(String body) {
    _el.set$SimpleValue(XmlSimpleValue.makeStringInstance(body));
  }

  private String initEnvelope(QName envelopeQName) {
    _envelope = new XmlElement(envelopeQName);
    _el = _envelope;
    // The domain namespace is bound to the prefix "d" for every entity element.
    String namespace = ImportingUtil.createImportNamespace() + "domain";
    _envelope.declareNamespace(new XmlNamespace(namespace, "d"));
    // ENVELOPE_EL is declared separately only when a different envelope name was given.
    if (!envelopeQName.equals(ImportingUtil.ENVELOPE_EL)) {
      _envelope.declareNamespace(ImportingUtil.ENVELOPE_EL);
    }
    _envelope.declareNamespace(ImportingUtil.REFERENCE_EL);
    _envelope.setAttributeValue("platform-major", Integer.toString(ImportingUtil.getPlatformMajorVersion()));
    _envelope.setAttributeValue("platform-minor", Integer.toString(ImportingUtil.getPlatformMinorVersion()));
    _envelope.setAttributeValue("application-major", Integer.toString(ImportingUtil.getApplicationMajorVersion()));
    _envelope.setAttributeValue("application-minor", Integer.toString(ImportingUtil.getApplicationMinorVersion()));
    _envelope.setAttributeValue("extension", Integer.toString(ImportingUtil.getExtensionVersion()));
  
    return namespace;
  }  
  
}
