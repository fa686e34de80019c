/*
 * Converts XSL-FO input into PDF through Apache FOP, using one shared instance whose factories are
 * built once. The constructor creates the FOP and JAXP transformer factories, then applies a FOP
 * user configuration file if the system configuration names one. The File-to-File overload opens a
 * buffered stream on the output file and hands it to the File-to-stream overload, which wraps the
 * input as a source and calls the stream overload. Transform and FOP failures surface as
 * UserDisplayableException, and an IOException while reading a File source is rethrown with a
 * localized message naming that file.
 */
package com.elnovio.pl.web.print;

import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.server.config.manager.SystemConfiguration;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.util.IOExceptionWithCause;

import gw.api.system.PLConfigParameters;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.StringUtils;
import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.xml.sax.SAXException;

/**
 * Transform FO XML to PDF using FOP.
 *  This class also checks the validity of its config file.
 */
public final class PdfGenerator {

  /**
   * Eager singleton, so the constructor, including the config-file load, runs during class
   * initialization, and an unchecked exception there fails that initialization.
   */
  public static final PdfGenerator INSTANCE = new PdfGenerator();
  private final FopFactory _fopFactory;
  private final TransformerFactory _transformerFactory;
  private static final String LOGGER_NAME = "com.elnovio.cc.web.print.PrintAction";

  private PdfGenerator() {
    _fopFactory = FopFactory.newInstance();
    _transformerFactory = TransformerFactory.newInstance();
    maybeLoadUserConfiguration();
  }

  public void generatePdf( File tempXmlFile, OutputStream pdfOut)
          throws IOException {
    try {
      generatePdf(new StreamSource( tempXmlFile ), pdfOut);
    } catch(IOException ex) {
      throw new IOExceptionWithCause( PLDisplayKeys.Java_Print_Error_FOPException_File
        .localize( getFileNameForErrorString( tempXmlFile ), ex.getLocalizedMessage() ), ex );
    }
  }

  public void generatePdf( StreamSource input, OutputStream pdfOut)
        throws IOException {
    try {
      // FOP writes PDF bytes straight into pdfOut; this method never closes it, so the caller owns
      // the stream.
      Fop fop = _fopFactory.newFop("application/pdf", pdfOut);
      // A transformer made without a stylesheet is an identity transform, so the input must
      // already be XSL-FO; its SAX events feed FOP's handler.
      Transformer transformer = _transformerFactory.newTransformer();
      SAXResult result = new SAXResult(fop.getDefaultHandler());
      transformer.transform(input, result);
    } catch (TransformerException e) {
      throw new UserDisplayableException( PLDisplayKeys.Java_Print_Error_FOPException
          .localize(e.getLocalizedMessage()), e);
    } catch (FOPException e) {
      throw new UserDisplayableException( PLDisplayKeys.Java_Print_Error_FOPException
          .localize(e.getLocalizedMessage()), e);
    }
  }

  /**
   * performs the actual PDF generation, given the input FO file and output PDF file
   * @param inputSourceFOPFile the FO input file
   * @param outputPdfFile      the PDF output file
   */
  public void generatePdf( File inputSourceFOPFile, File outputPdfFile )
      throws IOException
  {
    OutputStream pdfOut = null;

    try
    {
      // pdfOut stays null if the FileOutputStream constructor throws, which is why the finally
      // block checks it before closing.
      pdfOut = new BufferedOutputStream( new FileOutputStream( outputPdfFile ) );
      generatePdf(inputSourceFOPFile, pdfOut);
    }
    finally
    {
      if ( pdfOut != null )
      {
        pdfOut.close();
      }
    }
  }

  private String getFileNameForErrorString( File tempFile )
  {
    // Keeps only the parent folder and the file name, e.g. /tmp/print/a.xml gives "print/a.xml".
    return tempFile.getParentFile().getName() + File.separator + tempFile.getName();
  }

  private void maybeLoadUserConfiguration() {
    if(ServerDependencies.getSystemConfiguration() == null) {
      return;
    }
    SystemConfiguration conf = ServerDependencies.getSystemConfiguration();
    String userConfigFilename = conf == null ? null : conf.getParameterValue( PLConfigParameters.PrintFOPUserConfigFile );
    // StringUtils.isEmpty treats both null and "" as unset, leaving FOP on its defaults.
    if ( !StringUtils.isEmpty( userConfigFilename ) ) {
      try {
        // A malformed file raises SAXException and an unreadable one IOException; both map to the
        // same message naming the file.
        _fopFactory.setUserConfig( new File( userConfigFilename ) );
      } catch (SAXException e) {
        throw new UserDisplayableException( PLDisplayKeys.Java_Print_Error_CannotOpenFOPConfigFileError
            .localize(userConfigFilename), e );
      } catch (IOException e) {
        throw new UserDisplayableException( PLDisplayKeys.Java_Print_Error_CannotOpenFOPConfigFileError
            .localize(userConfigFilename), e );
      }
    }
  }
}
