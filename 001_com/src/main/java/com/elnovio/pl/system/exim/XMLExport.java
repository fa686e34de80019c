/*
 * Writes beans as XML under an "import" root element, to a file, a byte array or a writer the
 * caller already holds. Each entry point wraps its beans in BeanIterator objects and reaches the
 * private exportXML, which runs under one class-wide lock and hands every iterator of the call the
 * same visited-key set. Each bean's export can return further beans, and the keyable ones are
 * pushed back onto the iterator so they are written in the same pass. startXMLWriter opens the
 * root and leaves it open. The stream-based exportXML closes the root and finishes the writer,
 * while exportXml with a writer leaves both to its caller.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.exim.beaniterator.BeanIterator;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.util.StreamUtil;
import gw.xml.XMLWriter;
import gw.xml.XMLWriterFactory;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.io.OutputMode;

public class XMLExport {
  /**
   * Static, so it is shared by every caller: at most one export body runs at a time, even when the
   * calls write to different streams.
   */
  private static final Object EXPORT_XML_MUTEX = new Object();

  public static final String XMLNS_XSI_ATTR = "xmlns:xsi";
  public static final String XMLNS_XSI_VALUE = "http://www.w3.org/2001/XMLSchema-instance";
  public static final String XSI_NNSL_ATTR = "xsi:noNamespaceSchemaLocation";
  public static final String XSI_NNSL_VALUE = "http://www.elnovio.com/cc/import/cc_import.xsd";

  // This attribute is written on the root element when exporting data
  // and is set to true when periodic flushes are requested.
  public static final String USE_PERIODIC_FLUSHES_ATTR = "usePeriodicFlushes";

  /**
   * The file is named from the data set's short name plus ".xml" and is overwritten if it exists.
   * The data set's "could be large" flag becomes the periodic-flush flag on the root element, and
   * virtual arrays are not expanded.
   */
  public static TFile exportXmlToFile(ExportDataSet dataSet, TDirectory outputDir) throws IOException {

    final TFile outputFile = outputDir.file(dataSet.getShortName() + ".xml");

    OutputStream out = null;
    try {
      out = outputFile.io().outputStream(OutputMode.OVERWRITE);
      exportXML(dataSet.getBeanIterators(), false, out, dataSet.couldBeRidiculouslyLarge());
    } finally {
      // Runs whether or not the export throws, so the file stream is released on failure as well.
      StreamUtil.close(new Closeable[]{out});
    }

    return outputFile;
  }

  /**
   * The iterator gets no primary type, so no count line is logged for it. An IOException can only
   * come from the export itself here, since an in-memory stream is the target, and it is rethrown
   * unchecked.
   */
  public static byte[] exportXmlToBytes(List<KeyableBean> beanList, boolean goDeep) {
    final BeanIterator beanIterator = new BeanIterator(null, beanList, goDeep);

    try {
      final ByteArrayOutputStream baos = new ByteArrayOutputStream();
      XMLExport.exportXML(Collections.singletonList(beanIterator), false, baos);
      return baos.toByteArray();
    } catch (IOException e) {
      // this should not happen
      throw new RuntimeException(e);
    }
  }

  static void exportXML(List<BeanIterator> beanIterators, boolean expandVirtualArrays, OutputStream out) throws IOException {
    exportXML(beanIterators, expandVirtualArrays, out, false);
  }

  /**
   * Order matters: the root is opened before any bean is written, then closed, then the writer is
   * finished. Skipping endElement would leave the root element unclosed.
   */
  static void exportXML(List<BeanIterator> beanIterators, boolean expandVirtualArrays, OutputStream out,
                        boolean usePeriodicFlushes) throws IOException {
    final XMLWriter xmlWriter = startXMLWriter(out, usePeriodicFlushes);
    exportXML(beanIterators, expandVirtualArrays, xmlWriter);
    xmlWriter.endElement();
    xmlWriter.finish();
  }

  /**
   * Writes only the bean elements. The caller must already have opened the root, for example with
   * startXMLWriter, and must close and finish it afterwards.
   */
  public static void exportXml(List<KeyableBean> beanList, boolean goDeep, XMLWriter writer) {

    final BeanIterator beanIterator = new BeanIterator(null, beanList, goDeep);

    try {
      XMLExport.exportXML(Collections.singletonList(beanIterator), false, writer);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }

  }

  private static void exportXML(List<BeanIterator> beanIterators, boolean expandVirtualArrays, XMLWriter xmlWriter) throws IOException {
    synchronized (EXPORT_XML_MUTEX) {
      // A fresh log for each call, so errors from one export never appear in the output of
      // another.
      final EximLog log = new EximLog(100);

      // The VisitedIDs ensures that all beans are visited only 
      // once while doing this XML Export
      Set<Key> visitedIDs = new HashSet<Key>();

      for (BeanIterator it : beanIterators) {
        it.setVisitedIDs(visitedIDs);

        // Iterators built from a plain bean list have a null primary type and are not counted in
        // the log.
        if (it.getPrimaryType() != null) {
          PLLoggerCategory.ADMIN_EX_IM.info("XMLExport: " + it.getLength() +
              " beans related to " + it.getPrimaryType());
        }

        while (it.hasNext()) {
          // goesDeep comes from the iterator. Beans that are not KeyableBean are dropped, because
          // only keyed beans can go on the iterator's stack, and those are then returned by later
          // next() calls.
          final List<? extends Bean> list = XMLClassData.xmlExport(xmlWriter, log, it.next(), it.goesDeep(), expandVirtualArrays);
          for (Bean additionalBean : list) {
            if (additionalBean instanceof KeyableBean) {
              it.pushToStack((KeyableBean) additionalBean);
            }
          }
        }
      }

      // Errors are only logged after every iterator is done. They never abort the export, so the
      // output can be written even when some beans failed.
      for (String error : log.getMessages()) {
        PLLoggerCategory.ADMIN_EX_IM.error("Error during XML Export: " + error);
      }
    }
  }

  /**
   * Leaves the root element open so beans can be written inside it. The periodic-flush attribute
   * is written only when requested and is absent otherwise.
   */
  public static XMLWriter startXMLWriter(OutputStream out, boolean usePeriodicFlushes) throws IOException {
    final XMLWriterFactory factory = new XMLWriterFactory();
    final XMLWriter xmlWriter = factory.newXMLWriter(out);

    xmlWriter.startElement("import");
    xmlWriter.addAttribute(XMLExport.XMLNS_XSI_ATTR, XMLExport.XMLNS_XSI_VALUE);
    xmlWriter.addAttribute(XMLExport.XSI_NNSL_ATTR, XMLExport.XSI_NNSL_VALUE);
    if (usePeriodicFlushes) {
      xmlWriter.addAttribute(XMLExport.USE_PERIODIC_FLUSHES_ATTR, "true");
    }
    return xmlWriter;
  }
}
