package com.elnovio.pl.web.print;

import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.server.config.manager.SystemConfiguration;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.locale.DisplayKey;
import gw.api.system.PLConfigParameters;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.xml.sax.SAXException;

public final class PdfGenerator {

  /**
   * Eagerly built at class initialization, so a config failure thrown by the constructor surfaces
   * as ExceptionInInitializerError on first use of the class.
   */
  public static final PdfGenerator INSTANCE = new PdfGenerator();

  // reusable factory objects which should only be constructed once

  private final FopFactory _fopFactory;
  private final TransformerFactory _transformerFactory;


  private PdfGenerator() {
    /**
     * Construct a FopFactory. By default we use the one in the configuration directory, but let the user/customer
     * overwrite it.
     *
     * Since the config file is needed to generate a FopFactory, a user displayable exception is thrown
     * if the config file cannot be opened.
     */
    File configFile = PLConfigResourceKeys.FOP_PRINT_CONFIG.getFile();

    try {
      // let's see if there is a different config file by the user.
      SystemConfiguration conf = ServerDependencies.getSystemConfiguration();
      String fileName = conf.getParameterValue(PLConfigParameters.PrintFOPUserConfigFile);

      // A configured path that does not exist is ignored and the default config file stays in use.
      if (fileName != null) {
        File workConfigFile = new File(fileName);
        if (workConfigFile.exists()) {
          // if we have this user configuration file, then that's what we will use from now on
          configFile = workConfigFile;
        }
      }

      // The error message names configFile, which is the user file if one was picked and otherwise
      // the default.
      _fopFactory = FopFactory.newInstance(configFile);

      // Get the javax.xml.transform.Transformer Factory instance ...
      _transformerFactory = TransformerFactory.newInstance();
    } catch (SAXException|IOException e) {
      throw new UserDisplayableException(DisplayKey.get("Java.Print.Error.CannotOpenFOPConfigFileError", configFile.getName()), e);
    }
  }

  /**
   * Generates a PDF from an XML file source using the <a href="http://xmlgraphics.apache.org/fop/">Apache FOP</a>
   * formatter.
   * @param inputSourceFOPFile an XML file to generate a PDF from
   * @param pdfOut a PDF output stream to populate with the generated PDF
   */
  public void generatePdf(File inputSourceFOPFile, OutputStream pdfOut) {
    this.generatePdf(new StreamSource(inputSourceFOPFile), pdfOut);
  }

  /**
   * Generates a PDF from an XML file source using the <a href="http://xmlgraphics.apache.org/fop/">Apache FOP</a>
   * formatter.
   * @param input an XML input stream to generate a PDF from
   * @param pdfOut a PDF output stream to populate with the generated PDF
   */
  public void generatePdf(StreamSource input, OutputStream pdfOut) {
    // Any failure, including a transform error, is rethrown as UserDisplayableException carrying
    // its localized message.
    try {
      // construct and configure a FOP instance
      Fop fop = _fopFactory.newFop("application/pdf", pdfOut);

      // create a new transformer without any XSLT transformation
      // effectively, this pass through transformation will result an identity transformation (no changes to the source)
      Transformer transformer = _transformerFactory.newTransformer();

      // No stylesheet is set, so the input must already be XSL-FO. FOP writes the PDF to pdfOut as
      // SAX events arrive, and the caller keeps ownership of pdfOut, which is not closed here.
      SAXResult result = new SAXResult(fop.getDefaultHandler());
      transformer.transform(input, result);
    } catch (Exception e) {
      throw new UserDisplayableException(DisplayKey.get("Java.Print.Error.FOPException", e.getLocalizedMessage()), e);
    }
  }

  /**
   * Generates a PDF from an XML file source using the <a href="http://xmlgraphics.apache.org/fop/">Apache FOP</a>
   * formatter.
   * @param inputSourceFOPFile an XML file to generate a PDF from
   * @param outputPdfFile the output file for the generated PDF
   */
  public void generatePdf(File inputSourceFOPFile, File outputPdfFile) throws IOException {
    // This overload owns the stream and closes it even when generation throws; closing also
    // flushes the buffer.
    OutputStream pdfOut = null;
    try {
      pdfOut = new BufferedOutputStream(new FileOutputStream(outputPdfFile));
      this.generatePdf(inputSourceFOPFile, pdfOut);
    } finally {
      if (pdfOut != null) {
        pdfOut.close();
      }
    }
  }
}
