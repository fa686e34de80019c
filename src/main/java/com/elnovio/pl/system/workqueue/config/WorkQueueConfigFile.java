/*
 * Reads a work queue configuration XML file into a tree of typed nodes whose root element, named
 * by ELEMENT_NAME, holds a required defaultServer attribute and a list of work-queue children. The
 * IFile overload opens the stream and hands it to the stream overload. That overload substitutes
 * external properties into the raw input, parses it into WorkQueueConfigFile,
 * WorkQueueConfigXmlNode and WorkerConfigXmlNode nodes, and validates the result against the
 * declared schema. Both I/O failures and schema errors surface as XMLParseException.
 */
package com.elnovio.pl.system.workqueue.config;

import com.google.common.annotations.VisibleForTesting;
import com.elnovio.pl.external.configuration.ExternalPropertySubstitutorImpl;
import com.elnovio.pl.external.configuration.XmlPropertyFileSubstitutor;

import gw.fs.IFile;
import gw.pl.logging.LoggerCategory;
import gw.xml.XMLParseException;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Root node of a work queue configuration file:
 * <pre>
 * <work-queues>
 * <work-queue .../>
 * <work-queue>...</work-queue>
 * ...
 * </work-queues>
 * </pre>
 */
public class WorkQueueConfigFile
    extends PLXMLNode {
  public static final String WORK_QUEUE_NAMESPACE = "http://elnovio.com/work-queue";
  public static final QName ELEMENT_NAME = new QName(WORK_QUEUE_NAMESPACE, "work-queues");

  public static final XMLAttributeDeclaration<String> DEFAULT_SERVER = XMLNodeMetadataBuilder.attribute("defaultServer", String.class).required().build();
  public static final XMLChildListDeclaration<WorkQueueConfigXmlNode> WORK_QUEUES = XMLNodeMetadataBuilder.childList("work-queue", WorkQueueConfigXmlNode.class).build();


  public List<WorkQueueConfigXmlNode> getWorkQueues() {
    return getChildList(WORK_QUEUES);
  }

  public String getDefaultServer() {
    return getAttributeValue(WorkQueueConfigFile.DEFAULT_SERVER);
  }

  public static WorkQueueConfigFile load(IFile configFile) {
    // Try-with-resources closes the file stream even if parsing throws; an IOException from
    // opening or closing is rethrown with the file's base name.
    try (InputStream is = configFile.openInputStream()) {
      return load(is, configFile.getName());
    } catch (IOException ex) {
      throw new XMLParseException("Cannot open " + configFile.getBaseName() + " file", ex);
    }
  }

  @VisibleForTesting
  static WorkQueueConfigFile load(InputStream inputStream, String fileName) {
    // Placeholders are substituted before parsing, so the parser and the schema check both see the
    // substituted text.
    try (InputStream is = ExternalPropertySubstitutorImpl.getInstance().substitute(
            fileName,
            inputStream,
            XmlPropertyFileSubstitutor.WORK_QUEUE_XML_SUBSTITUTOR)) {
      // The class list tells the parser which node types it may build; the cast throws
      // ClassCastException if the root parses to another type.
      WorkQueueConfigFile config = (WorkQueueConfigFile) PLXMLParser.parseInputStream(
              is,
              fileName,
              Arrays.asList(new Class[]{WorkQueueConfigFile.class, WorkQueueConfigXmlNode.class, WorkerConfigXmlNode.class}));

      SchemaValidationResults validationResults = config.validateSchema();
      // Any error rejects the whole file; the details go to the config log, so the thrown
      // exception carries no cause.
      if (validationResults.getErrors().size() > 0) {
        validationResults.logResults(LoggerCategory.CONFIG, "Schema validation failed for file " + fileName + ".");
        throw new XMLParseException(fileName + " validation failed, check the logs", (Throwable) null);
      }
      return config;
    } catch (IOException ex) {
      throw new XMLParseException("Cannot read " + fileName + " file", ex);
    }
  }

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }
}
