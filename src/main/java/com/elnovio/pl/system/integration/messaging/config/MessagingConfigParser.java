/*
 * Parses messaging configuration XML into a MessagingConfigNode tree. Each overload builds a fresh
 * factory that reflectively maps elements to classes in the MessagingConfigNode package with a
 * "Node" suffix. It then parses a file or a stream, and the stream is reported as "in memory".
 */
package com.elnovio.pl.system.integration.messaging.config;

import com.elnovio.pl.system.integration.messaging.schema.MessagingConfigNode;

import gw.xml.ReflectiveHyphenatedXMLNodeFactory;
import gw.xml.XMLNodeFactory;
import gw.xml.parser2.PLXMLParser;

import java.io.File;
import java.io.InputStream;

public class MessagingConfigParser {

  private MessagingConfigParser() {
  }

  public static MessagingConfigNode parseMessagingConfig( File inFile ) {
        ReflectiveHyphenatedXMLNodeFactory nodeFactory = new ReflectiveHyphenatedXMLNodeFactory(MessagingConfigNode.class.getPackage().getName());
    nodeFactory.setClassSuffix("Node");
    PLXMLParser<MessagingConfigNode>   parser = new PLXMLParser<MessagingConfigNode>( (XMLNodeFactory) nodeFactory );
    return parser.parseFile( inFile );
  }

  public static MessagingConfigNode parseMessagingConfig( InputStream in ) {
        ReflectiveHyphenatedXMLNodeFactory nodeFactory = new ReflectiveHyphenatedXMLNodeFactory(MessagingConfigNode.class.getPackage().getName());
    nodeFactory.setClassSuffix("Node");
    PLXMLParser<MessagingConfigNode>  parser = new PLXMLParser<MessagingConfigNode>( (XMLNodeFactory) nodeFactory );
    return parser.parseInputStream( in, "in memory" );
  }


}
