/*
 * Command-line tool that splits one display-names XML file into one file per child of the root
 * element. The two required options give the input file and the output directory. executeTool
 * parses the input with a factory that builds generic PLXMLNode objects, then writes each root
 * child to the output directory as "<name>.xml", using that child's name attribute.
 */
package com.elnovio.pl.system.entity.displayName;

import com.elnovio.commons.upgrade.UpgradeToolMain;

import gw.xml.XMLNodeFactory;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.File;

import javax.xml.namespace.QName;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.xml.sax.Attributes;

public class DisplayNamesSplitter extends UpgradeToolMain {

  public static final Option DISPLAYNAMES_FILE;
  public static final Option OUTPUT_DIR;

  static {
    // OptionBuilder keeps its settings statically until create is called, so each group of calls
    // must end with create before the next option is configured.
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("display names file to read in");
    DISPLAYNAMES_FILE = OptionBuilder.create("displayNames");
    
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("output directory");
    OUTPUT_DIR = OptionBuilder.create("outputDir");
  }

  public static void main(final String[] args) throws Throwable {
    DisplayNamesSplitter thisCrap = new DisplayNamesSplitter();
    thisCrap.execute(args);
  }

  @Override
  protected void addOptions(final Options options) {
    options.addOption(DISPLAYNAMES_FILE);
    options.addOption(OUTPUT_DIR);
  }

  @Override
  protected void executeTool(final CommandLine cmdLine) throws Exception {
    final String inputFileString = cmdLine.getOptionValue(DISPLAYNAMES_FILE.getOpt());
    final String outputDirString = cmdLine.getOptionValue(OUTPUT_DIR.getOpt());

    final File inputFile = new File(inputFileString);
    final File outputDir = new File(outputDirString);

    // Creates the output directory and any missing parents before any file is written.
    outputDir.mkdirs();

    final PLXMLParser<PLXMLNode> parser = new PLXMLParser<PLXMLNode>(new XMLNodeFactory<PLXMLNode>() {
      public PLXMLNode createNode(final QName qname, final PLXMLNode parent, final Attributes attributes) {
        // Every element becomes a plain node named by its qname, so the structure is copied
        // without checking element names.
        return new PLXMLNode(qname);
      }
    });

    PLXMLNode node = parser.parseFile(inputFile);
    for (PLXMLNode e : node.getChildren()) {
      String fileName = e.getAttributeValue("name");
      File outputFile = new File(outputDir, fileName + ".xml");
      e.writeTo(outputFile);
    }
  }
}
