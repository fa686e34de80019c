/*
 * Loads a work-queue XML configuration file into a typed node tree and exposes its root element.
 * load opens the file, parses it with the three node classes listed so that the root, work-queue
 * and worker elements map to their Java types, and then runs schema validation; any errors are
 * logged and turned into an XMLParseException. Callers then read the required defaultServer
 * attribute and walk the work-queue child list.
 */
package com.elnovio.pl.system.workqueue.config;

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

public class WorkQueueConfigFile
  extends PLXMLNode
{
  public static final String WORK_QUEUE_NAMESPACE = "http://elnovio.com/work-queue";
  public static final QName ELEMENT_NAME = new QName(WORK_QUEUE_NAMESPACE, "work-queues");
  public static final XMLAttributeDeclaration<String> DEFAULT_SERVER =  XMLNodeMetadataBuilder.attribute("defaultServer", String.class)
    .required().build();
  public static final XMLChildListDeclaration<WorkQueueConfigXmlNode> WORK_QUEUES = XMLNodeMetadataBuilder.childList("work-queue", WorkQueueConfigXmlNode.class).build();

  public List<WorkQueueConfigXmlNode> getWorkQueues()
  {
    return getChildList(WORK_QUEUES);
  }

  public String getDefaultServer()
  {
    return getAttributeValue(DEFAULT_SERVER);
  }

  /**
   * The stream is closed by try-with-resources on every exit path, including the validation throw.
   * An IOException inside the try becomes an XMLParseException carrying the cause, so callers
   * handle one exception type.
   */
  public static WorkQueueConfigFile load( IFile configFile )
  {
    try ( InputStream is = configFile.openInputStream() )
    {
      // The cast expects the root element to be work-queues; the class list tells the parser which
      // node types it may build.
      WorkQueueConfigFile config = (WorkQueueConfigFile) PLXMLParser.parseInputStream(is, configFile.getBaseName(),
        Arrays.asList(WorkQueueConfigFile.class, WorkQueueConfigXmlNode.class, WorkerConfigXmlNode.class));
      SchemaValidationResults validationResults = config.validateSchema();
      // A single error fails the whole load. The file's base name appears in both the log and the
      // exception, whose cause is null here.
      if (validationResults.getErrors().size() > 0)
      {
        validationResults.logResults(LoggerCategory.CONFIG, "Schema validation failed for file " + configFile.getBaseName() + ".");
        throw new XMLParseException( configFile.getBaseName()+" validation failed, check the logs", null );
      }

      return config;
    }
    catch (IOException ex)
    {
      throw new XMLParseException( "Cannot open " + configFile.getBaseName()+ " file", ex );
    }
  }

  @Override
  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }
}
