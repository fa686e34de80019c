package com.elnovio.pl.system.integration.messaging.config;

import com.elnovio.pl.system.integration.messaging.schema.MessagingConfigNode;

import gw.xml.ReflectiveHyphenatedXMLNodeFactory;
import gw.xml.XMLNodeFactory;
import gw.xml.parser2.PLXMLParser;

import java.io.File;

/**
 * A static utility class for parsing the messaging config into
 * an instance of MessagingConfigNode.
 */
public class MessagingConfigParser {

    /**
     * Parse the supplied messaging config File and return an instance
     * of MessagingConfigNode if successful
     */
    public static MessagingConfigNode parseMessagingConfig(File file)
    {
        // Element classes are looked up in the package of MessagingConfigNode with the suffix
        // "Node", so schema classes there must keep that naming.
        ReflectiveHyphenatedXMLNodeFactory nodeFactory =
            new ReflectiveHyphenatedXMLNodeFactory(
                new String[]{MessagingConfigNode.class.getPackage().getName()});
        nodeFactory.setClassSuffix("Node");
        PLXMLParser<MessagingConfigNode> parser =
            new PLXMLParser<MessagingConfigNode>((XMLNodeFactory) nodeFactory);
        // The cast requires the root element to map to MessagingConfigNode.
        return (MessagingConfigNode) parser.parseFile(file);
    }

    // No instances but static methods only
    private MessagingConfigParser() {
    }
}
