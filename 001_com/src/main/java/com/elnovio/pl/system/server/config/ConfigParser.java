package com.elnovio.pl.system.server.config;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.xml.AbstractXMLNode;
import gw.xml.ReflectiveXMLNodeFactory;
import gw.xml.XMLParser;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationResults;

import java.io.File;

/**
 * Parser utility for reading in <i>config.xml</i> files
 */
public class ConfigParser {
    /**
     * Prevent construction
     */
    private ConfigParser() {
    }

    /**
     * Reads in and parses the <i>config.xml</i> file specified and returns the <code>Config</code> instance
     *
     * @param file an instance of a <code>File</code> representing the <i>config.xml</i> file to parse
     * @return an instance of a <code>Config</code> that defines the <i>config.xml</i> passed in
     */
    public static Config parse(File file) {
        // Every parse method follows the same sequence: fresh parser, parse, schema validation,
        // then cast to the expected root type. No parser state is shared between calls.
        XMLParser<AbstractXMLNode> parser = createParser();
        // Throws ClassCastException if the factory built a root node that is not a PLXMLNode.
        PLXMLNode parsedNode = (PLXMLNode) parser.parseFile(file);

        // Validate against the XML schema
        validate(parsedNode, file.getPath());

        // The cast comes after validation, so a schema-valid document whose root is not config
        // throws ClassCastException here.
        return (Config) parsedNode;
    }

    /**
     * This method parses a single Database root node.
     *
     * @param content  the string representing the segment of XML to parse
     * @param fileName the name of this string for whom schema errors are reported
     */
    public static Database parseDatabase(String content, String fileName) {
        XMLParser<AbstractXMLNode> parser = createParser();
        // fileName only labels errors; the XML itself comes from content.
        PLXMLNode parsedNode = (PLXMLNode) parser.parseString(content, fileName);

        // Validate against the XML schema
        validate(parsedNode, fileName);

        // A schema-valid fragment whose root element is not database fails this cast with
        // ClassCastException.
        return (Database) parsedNode;
    }

    /**
     * Parses a file and loads it into memory as a Databasestatistics element.
     */
    public static Databasestatistics parseDatabasestatistics(File file) {
        XMLParser<AbstractXMLNode> parser = createParser();
        PLXMLNode parsedNode = (PLXMLNode) parser.parseFile(file);

        // Validate against the XML schema
        validate(parsedNode, file.getPath());

        return (Databasestatistics) parsedNode;
    }

    /**
     * Parses a string and loads it into memory as a Databasestatistics element.
     */
    public static Databasestatistics parseDatabasestatistics(String content, String fileName) {
        XMLParser<AbstractXMLNode> parser = createParser();
        PLXMLNode parsedNode = (PLXMLNode) parser.parseString(content, fileName);

        // Validate against the XML schema
        validate(parsedNode, fileName);

        return (Databasestatistics) parsedNode;
    }

    /**
     * Parses a file and loads it into memory as a Tablegroup object.
     */
    public static Tablegroup parseTablegroup(File file) {
        XMLParser<AbstractXMLNode> parser = createParser();
        PLXMLNode parsedNode = (PLXMLNode) parser.parseFile(file);

        // Validate against the XML schema
        validate(parsedNode, file.getPath());

        return (Tablegroup) parsedNode;
    }

    /**
     * Parses a string and loads it into memory as a Tablegroup object.
     */
    public static Tablegroup parseTablegroup(String content, String fileName) {
        XMLParser<AbstractXMLNode> parser = createParser();
        PLXMLNode parsedNode = (PLXMLNode) parser.parseString(content, fileName);

        // Validate against the XML schema
        validate(parsedNode, fileName);

        return (Tablegroup) parsedNode;
    }


    /**
     * Parses a file and loads it into memory as a Databaseddloptions element.
     */
    public static Databaseddloptions parseDatabaseDDLOptions(File file) {
        XMLParser<AbstractXMLNode> parser = createParser();
        PLXMLNode parsedNode = (PLXMLNode) parser.parseFile(file);

        // Validate against the XML schema
        validate(parsedNode, file.getPath());

        return (Databaseddloptions) parsedNode;
    }

    /**
     * Parses a string and loads it into memory as a Databaseddloptions element.
     */
    public static Databaseddloptions parseDatabaseDDLOptions(String content, String fileName) {
        XMLParser<AbstractXMLNode> parser = createParser();
        PLXMLNode parsedNode = (PLXMLNode) parser.parseString(content, fileName);

        // Validate against the XML schema
        validate(parsedNode, fileName);

        return (Databaseddloptions) parsedNode;
    }

    /**
     * Create a new instance of an XML parser that creates nodes from the classes of this package
     */
    private static XMLParser<AbstractXMLNode> createParser() {
        // The factory resolves element names to classes in the package holding Config, so node
        // types must live in this package to be created.
        return new XMLParser<AbstractXMLNode>(new ReflectiveXMLNodeFactory(Config.class.getPackage().getName()));
    }

    /**
     * Validate the supplied parsedNode against the XML Schema
     *
     * @param parsedNode The parsedNode to validate
     * @param desc       additional information about the source of this parsedNode (such as a filename) to be used in any error messages
     * @throws IllegalStateException if the schema validation failed
     */
    private static void validate(PLXMLNode parsedNode, String desc) {
        // Validation runs after the whole tree is built, so parse errors surface from the parser
        // before any schema check.
        SchemaValidationResults results = parsedNode.validateSchema();
        // Only errors abort; results without errors are not logged here.
        if (results.hasErrors()) {
            // Details go to the CONFIG log under desc before the throw, because the exception
            // message carries none of them.
            results.logResults(PLLoggerCategory.CONFIG, desc);
            throw new IllegalStateException("Schema validation errors found. See log for details.");
        }
    }
}
