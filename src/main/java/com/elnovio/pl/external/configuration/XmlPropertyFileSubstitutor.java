package com.elnovio.pl.external.configuration;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This substitutor knows how to process XML configuration files. Placeholders are replaced in attribute values and
 * element text. A node whose path (element names from the root joined by '/', then the attribute name) is one of the
 * configuration's prohibited paths is left unchanged.
 */
public class XmlPropertyFileSubstitutor implements PropertySubstitutor {

  public static final PropertySubstitutor CONFIG_XML_SUBSTITUTOR = createSubstitutor(SubstitutorConfiguration.CONFIG_XML, "glob:**/config.xml");

  public static final PropertySubstitutor DATABASE_XML_SUBSTITUTOR = createSubstitutor(SubstitutorConfiguration.DATABASE_XML, "glob:**/database-config.xml");

  public static final PropertySubstitutor SUITE_XML_SUBSTITUTOR = createSubstitutor(SubstitutorConfiguration.SUITE_XML, "glob:**/suite-config.xml");

  public static final PropertySubstitutor SCHEDULER_XML_SUBSTITUTOR = createSubstitutor(SubstitutorConfiguration.SCHEDULER_XML, "glob:**/scheduler-config.xml");

  public static final PropertySubstitutor MESSAGING_XML_SUBSTITUTOR = createSubstitutor(SubstitutorConfiguration.MESSAGING_XML, "glob:**/messaging-config.xml");

  public static final PropertySubstitutor PLUGIN_XML_SUBSTITUTOR = createSubstitutor(SubstitutorConfiguration.PLUGIN_XML, "glob:**/*.gwp");

  public static final PropertySubstitutor INBOUND_INTEGRATION_XML_SUBSTITUTOR = createSubstitutor(SubstitutorConfiguration.INBOUND_INTEGRATION_XML, "glob:**/inbound-integration-config.xml");

  public static final PropertySubstitutor WORK_QUEUE_XML_SUBSTITUTOR = createSubstitutor(SubstitutorConfiguration.WORK_QUEUE_XML, "glob:**/work-queue.xml");

  private final StringPropertyReplacer _stringReplacer = new StringPropertyReplacer();
  private final SubstitutorConfiguration _substitutorConfig;
  private final Set<String> _pathPatterns;

  /**
   * Registers the new instance in the shared SubstitutorRegistry, like {@link JavaPropertyFileSubstitutor#createSubstitutor}.
   */
  public static XmlPropertyFileSubstitutor createSubstitutor(SubstitutorConfiguration substitutorConfig, String... pathPatterns) {
    XmlPropertyFileSubstitutor substitutor = new XmlPropertyFileSubstitutor(substitutorConfig, new HashSet<>(Arrays.asList(pathPatterns)));
    SubstitutorRegistry.getInstance().registerSubstitutor(substitutor);
    return substitutor;
  }

  private XmlPropertyFileSubstitutor(SubstitutorConfiguration substitutorConfig, Set<String> pathPatterns) {
    _substitutorConfig = substitutorConfig;
    _pathPatterns = Collections.unmodifiableSet(pathPatterns);
  }

  @Override
  public Set<String> getPathPatterns() {
    return _pathPatterns;
  }

  @Override
  public InputStream substitute(String sourceName, InputStream inputStream, ExternalConfigurationProvider provider) {
    try {
      Document document = parse(inputStream);
      visit(document.getDocumentElement(), "", provider, null);
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      transformer.transform(new DOMSource(document), new StreamResult(outputStream));
      return new ByteArrayInputStream(outputStream.toByteArray());
    } catch (Exception e) {
      propagateAndLogGenericError(sourceName, e);
      // Not reached, because propagateAndLogGenericError always throws.
      return null;
    }
  }

  @Override
  public SubstitutionResults getSubstitutionResults(String fileName, BufferedInputStream inputStream, ExternalConfigurationProvider provider) {
    SubstitutionResults results = new SubstitutionResults(_substitutorConfig.getNamespace());
    try {
      visit(parse(inputStream).getDocumentElement(), "", provider, results);
    } catch (Exception e) {
      propagateAndLogGenericError(fileName, e);
    }
    return results;
  }

  private static Document parse(InputStream inputStream) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    return factory.newDocumentBuilder().parse(inputStream);
  }

  /**
   * Walks the element, its attributes and its text. With results null the values are replaced, otherwise the
   * results are collected and the document is left as it is.
   */
  private void visit(Node element, String parentPath, ExternalConfigurationProvider provider, SubstitutionResults results) {
    String path = parentPath.isEmpty() ? localName(element) : parentPath + "/" + localName(element);
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      Node attribute = attributes.item(i);
      process(attribute, path + "/" + localName(attribute), provider, results);
    }
    NodeList children = element.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        visit(child, path, provider, results);
      } else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
        process(child, path, provider, results);
      }
    }
  }

  private void process(Node node, String path, ExternalConfigurationProvider provider, SubstitutionResults results) {
    String value = node.getNodeValue();
    if (!SubstitutionUtils.substitutionCharactersPresent(value)) {
      return;
    }
    if (_substitutorConfig.getProhibitedPaths().contains(path)) {
      ExternalPropertySubstitutor.LOG.warn("Substitution is not allowed at '{}', the value '{}' is left unchanged.", path, value);
      if (results != null) {
        Matcher matcher = StringPropertyReplacer.SUBSTITUTION_PLACEHOLDER_PATTERN.matcher(value);
        while (matcher.find()) {
          results.attemptToSubstituteInProhibitedNode(matcher.group(1));
        }
      }
    } else if (results != null) {
      _stringReplacer.collectSubstitutionResults(value, provider, _substitutorConfig, results);
    } else {
      node.setNodeValue(_stringReplacer.replaceKeysWithValues(value, provider, _substitutorConfig));
    }
  }

  private static String localName(Node node) {
    return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
  }
}
