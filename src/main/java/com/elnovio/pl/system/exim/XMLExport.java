/*
 * Streams beans from one or more bean iterators to XML, either into a file, a byte array, an
 * output stream or an XmlWriter that is already open. The stream variants open a root import
 * element with namespace and version attributes, export every bean and then close the root and
 * finish the writer; the XmlWriter variant writes into the caller's open element. All paths end in
 * one private method that runs under a global lock and shares a set of visited keys across all
 * iterators. For each bean it calls XMLClassData.xmlExport and pushes the keyable beans that call
 * returns back onto the same iterator.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.pl.system.exim.beaniterator.BeanIterator;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.Version;

import entity.KeyableBean;

import gw.internal.xml.XmlWriter;
import gw.internal.xml.XmlWriterFactory;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;
import gw.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.io.OutputMode;

public class XMLExport {

  private final static Object EXPORT_XML_MUTEX = new Object();
  public static final String USE_PERIODIC_FLUSHES_ATTR = "usePeriodicFlushes";

  public static TFile exportXmlToFile(ExportDataSet dataSet, TDirectory outputDir) throws IOException {
    return exportXmlToFile(dataSet, outputDir, null);
  }

  public static TFile exportXmlToFile(ExportDataSet dataSet, TDirectory outputDir, Predicate<Bean> exportPredicate) throws IOException {
    // The file is named after the data set's short name and overwrites any existing file.
    TFile outputFile = outputDir.file(dataSet.getShortName() + ".xml");

    OutputStream out = null;
    try {
      out = outputFile.outputStream(OutputMode.OVERWRITE);

      exportXML(dataSet.getBeanIterators(), false, out, dataSet.couldBeRidiculouslyLarge(), exportPredicate);
    } finally {
      // The stream is closed in finally, so it is released even when the export throws.
      StreamUtil.close(new Closeable[]{out});
    }
    return outputFile;
  }

  /**
   * An IOException from the in-memory stream is rethrown unchecked, so callers need not declare
   * it.
   */
  public static byte[] exportXmlToBytes(List<KeyableBean> beanList, boolean goDeep) {
    BeanIterator beanIterator = new BeanIterator(null, beanList, goDeep);
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      exportXML(Collections.singletonList(beanIterator), false, baos, null);
      return baos.toByteArray();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  // exports a single or several bean iterators to XML
  public static void exportXML(List<BeanIterator> beanIterators, boolean expandVirtualArrays,
                        OutputStream out, Predicate<Bean> exportPredicate) throws IOException {

    exportXML(beanIterators, expandVirtualArrays, out, false, exportPredicate);
  }

  // exports a single or several bean iterators to XML
  static void exportXML(List<BeanIterator> beanIterators, boolean expandVirtualArrays, 
          OutputStream out, boolean usePeriodicFlushes, Predicate<Bean> exportPredicate) throws IOException {

    XmlWriter xmlWriter = startXmlWriter(out, usePeriodicFlushes);
    exportXML(beanIterators, expandVirtualArrays, xmlWriter, exportPredicate);
    xmlWriter.endElement();

    xmlWriter.finish();
  }

  // exports a list of beans to an ongoing XML stream
  public static void exportXml(List<KeyableBean> beanList, boolean goDeep, XmlWriter writer) {
    BeanIterator beanIterator = new BeanIterator(null, beanList, goDeep);
    try {
      exportXML(Collections.singletonList(beanIterator), false, writer, null);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  // writes the specified bean iterators to XML
  private static void exportXML(List<BeanIterator> beanIterators, boolean expandVirtualArrays,
                         XmlWriter xmlWriter, Predicate<Bean> exportPredicate) throws IOException {
    // only one export runs at a time
    synchronized( EXPORT_XML_MUTEX ) {
      MessageLog log = new EximLog(EximLog.DEFAULT_MAX_ERRORS);

      // we need to keep track of all the IDs which we've visited in this export
      // so that we won't ever visit them again (infinite loop avoidance)
      Set<Key> visitedIDs = new HashSet<Key>( );

      // export XML
      for( BeanIterator it : beanIterators ) {
        // Handing every iterator the same set means a bean already reached through one iterator is
        // not exported again through a later one.
        it.setVisitedIDs( visitedIDs );

        if (it.getPrimaryType() != null) {
          PLLoggerCategory.ADMIN_EX_IM.info("XMLExport: " + it.getLength() + " beans related to " + it.getPrimaryType());
        }

        while( it.hasNext() ) {
          Bean bean = it.next();
          // A bean excluded by the predicate is skipped along with its references, because nothing
          // is pushed for it.
          if (exportPredicate != null && !exportPredicate.test(bean)) {
            PLLoggerCategory.ADMIN_EX_IM.info("XMLExport: Bean {} with PublicID={} excluded from export because predicate test returned false", bean.getIntrinsicType(), ((KeyableBean)bean).getPublicID());
            continue;
          }
          // Beans are cast to KeyableBean, so iterators must only yield keyable beans; references
          // are followed only when the iterator goes deep.
          List<Bean> additionalBeans = XMLClassData.xmlExport( xmlWriter, log, (KeyableBean) bean, it.goesDeep(), expandVirtualArrays );
          for (Bean additionalBean : additionalBeans) {
            if( additionalBean instanceof KeyableBean ) {
              it.pushToStack( (KeyableBean) additionalBean );
            }
          }
        }
      }

      // log any errors
      for ( String error : log.getMessages() ) {
        PLLoggerCategory.ADMIN_EX_IM.error("Error during XML Export: " + error);
      }
    }
  }

  /**
   * Returns the writer with the import root element still open; the caller must close it with
   * endElement and then call finish.
   */
  public static XmlWriter startXmlWriter( OutputStream out, boolean usePeriodicFlushes ) throws IOException {
    XmlWriter xmlWriter = XmlWriterFactory.newDefaultXmlWriter( out );

    // write and open the import root node
    xmlWriter.startElement( "import" );
    xmlWriter.addAttribute( "xmlns", XSDUtil.createNamespace( Version.getAppCode() ));
    xmlWriter.addAttribute( "version", XSDUtil.createVersionString() );
    if ( usePeriodicFlushes ) {
      xmlWriter.addAttribute( XMLExport.USE_PERIODIC_FLUSHES_ATTR, "true" );
    }

    return xmlWriter;
  }

}
