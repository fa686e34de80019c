/*
 * Writes an XML schema (XSD) to a caller's output stream, picking the schema by a string key. The
 * scheduler and security config schemas are built by XSDGenerator from IXMLNode classes found in a
 * fixed platform package plus a package whose name includes the application code. The archive
 * domain schema is copied from a stream that ImportingUtil produces, and the PCF schema is built
 * with the simplexmlschema XsdGenerator. I/O failures are logged rather than rethrown, so a caller
 * can be left with partial output and no error.
 */
package gw.api.xsd;

import com.google.common.base.Throwables;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.scheduler.config.tools.SchedulerConfigSchemaGenerator;
import com.elnovio.pl.system.server.Version;
import com.elnovio.simplexmlschema.info.SchemaVersion;
import com.elnovio.simplexmlschema.info.XmlSchemaInfo;
import com.elnovio.simplexmlschema.xsdgen.XsdGenerator;

import gw.api.importing.ImportingUtil;
import gw.pl.util.ClassLoaderUtil;
import gw.util.StreamUtil;
import gw.xml.parser2.xsd.XSDGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class XSDPublishHelper {

  /**
   * Sorted set of extra schema keys, filled once by the static block; getAdditionalPaths hands out
   * this same set, so changes a caller makes to it are seen by every later caller.
   */
  final static TreeSet<String> _paths = new TreeSet<>();

  static {
    _paths.add("generate.archive.domain.xsd");
  }

  public static TreeSet<String> getAdditionalPaths() {
    return _paths;
  }

  /**
   * Throws RuntimeException for an unknown key; an IOException is caught and logged at info level,
   * not propagated. The stream is written but never closed here, so the caller owns it.
   */
  public static void outputSchema(String name, OutputStream outputStream) {
    try {
      switch (name) {
        case "generate.scheduler-config.xsd":
          ClassLoader classLoader = ClassLoaderUtil.getMyClassLoader(SchedulerConfigSchemaGenerator.class);
          List<Class> schemaTypeClasses = new ArrayList<Class>();
          schemaTypeClasses.addAll(XSDGenerator.loadAllIXMLNodeClassesInPackage(classLoader, "com.elnovio.pl.system.scheduler.config"));
          // The application code from Version becomes part of the package name, e.g. app code X
          // gives "com.elnovio.X.system.scheduler.config", so each application adds its own node
          // classes to the platform ones.
          schemaTypeClasses.addAll(XSDGenerator.loadAllIXMLNodeClassesInPackage(classLoader, "com.elnovio." + Version.getAppCode() + ".system.scheduler.config"));
          XSDGenerator xsg = new XSDGenerator(schemaTypeClasses);
          xsg.writeXSD(outputStream);
          break;
        case "generate.security-config.xsd":
          // The security classes are loaded through the same class loader that
          // SchedulerConfigSchemaGenerator uses for the scheduler schema.
          ClassLoader cl = ClassLoaderUtil.getMyClassLoader(SchedulerConfigSchemaGenerator.class);
          List<Class> classes = new ArrayList<Class>();
          classes.addAll(XSDGenerator.loadAllIXMLNodeClassesInPackage(cl, "com.elnovio.pl.system.security.config"));
          classes.addAll(XSDGenerator.loadAllIXMLNodeClassesInPackage(cl, "com.elnovio.bizrules.system.security.config"));
          classes.addAll(XSDGenerator.loadAllIXMLNodeClassesInPackage(cl, "com.elnovio." + Version.getAppCode() + ".system.security.config"));
          XSDGenerator xsdGenerator = new XSDGenerator(classes);
          xsdGenerator.writeXSD(outputStream);
          break;
        case "generate.archive.domain.xsd":
          InputStream is = ImportingUtil.generateDomainSchema();
          StreamUtil.copy(is, outputStream);
          break;
        case "generate.pcf.xsd":
          String [] pkgs = { "com.elnovio.pcf.schema.pl.elements", "com.elnovio.pcf.schema." + Version.getAppCode() + ".elements" };
          generateSchemaUsingSimpleXmlSchema("PCF", "1.0.0", pkgs, outputStream);
          break;
        default:
          throw new RuntimeException("Unknown schema type" + name);
      }
    } catch (IOException e) {
      PLLoggerCategory.UI.info("Error retrieving " + name, e);
    }
  }

  /**
   * Builds the whole schema in memory as a string before writing any of it, so a generation
   * failure writes nothing. The writer is flushed but not closed, because closing it would also
   * close the caller's stream.
   */
  private static void generateSchemaUsingSimpleXmlSchema(String wrapperElementName, String versionStr, String[] pkgs, OutputStream outputStream) throws IOException {
    XmlSchemaInfo schemaInfo = new XmlSchemaInfo(wrapperElementName, new SchemaVersion(versionStr), pkgs);
    ClassLoader pcfSchemaGeneratorClassLoader = ClassLoaderUtil.getMyClassLoader(SchedulerConfigSchemaGenerator.class);
    String xsd;
    try {
      xsd = XsdGenerator.forSchema(schemaInfo).withAllSchemaClasses(pcfSchemaGeneratorClassLoader).build().writeXSDToString();
    } catch (Exception e) {
      // Unchecked exceptions pass through unchanged and checked ones are wrapped; neither kind is
      // caught by the IOException handler in outputSchema.
      Throwables.throwIfUnchecked(e);
      throw new RuntimeException(e);
    }

    Writer writer = StreamUtil.getOutputStreamWriter(outputStream);
    writer.write(xsd);
    writer.flush();
  }
}
