/*
 * Generates XML Schema (XSD) documents for two kinds of metadata files, data model and typelist,
 * each from its own schema description built over one package of element classes. Each public
 * generate method builds a new generator through getXsdGenerator, then writes the result either to
 * a file or to a returned string, and nothing is cached between calls. main writes both schemas
 * into one existing directory, the data model schema first.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.generator;

import com.elnovio.pl.persistence.metadata.reader.schema.ElementToClassNameMapperImpl;
import com.elnovio.simplexmlschema.info.SchemaVersion;
import com.elnovio.simplexmlschema.info.XmlSchemaInfo;
import com.elnovio.simplexmlschema.xsdgen.XsdGenerator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;

public class MetadataSchemaGenerator {

  /**
   * Schema description for the data model; it differs from the typelist one only in the package of
   * element classes it names.
   */
  private final XmlSchemaInfo _datamodelSchemaInfo =
      new XmlSchemaInfo(
          new SchemaVersion("1.0.0"),
          getClass().getClassLoader(),
          new ElementToClassNameMapperImpl(),
          new String[] {"com.elnovio.pl.persistence.metadata.reader.schema.entity"});

  private final XmlSchemaInfo _typelistSchemaInfo =
      new XmlSchemaInfo(
          new SchemaVersion("1.0.0"),
          getClass().getClassLoader(),
          new ElementToClassNameMapperImpl(),
          new String[] {"com.elnovio.pl.persistence.metadata.reader.schema.typelist"});

  public void generateDatamodelXsd(@NotNull File outputFile) throws IOException {
    // A new generator is built on every call, so repeated calls repeat the whole builder setup.
    XsdGenerator generator = getXsdGenerator(_datamodelSchemaInfo, "http://schemas.example/datamodel");
    generator.writeXSD(outputFile);
  }

  public String generateDatamodelXsdString() {
    XsdGenerator generator = getXsdGenerator(_datamodelSchemaInfo, "http://schemas.example/datamodel");
    return generator.writeXSDToString();
  }

  public void generateTypelistXsd(@NotNull File outputFile) throws IOException {
    XsdGenerator generator = getXsdGenerator(_typelistSchemaInfo, "http://schemas.example/typelists");
    generator.writeXSD(outputFile);
  }

  public String generateTypelistsXsdString() {
    XsdGenerator generator = getXsdGenerator(_typelistSchemaInfo, "http://schemas.example/typelists");
    return generator.writeXSDToString();
  }

  /**
   * Callers see no checked exceptions from the builder: a RuntimeException is rethrown unchanged,
   * and any other exception is wrapped in a new RuntimeException that keeps it as the cause.
   */
  private XsdGenerator getXsdGenerator(@NotNull XmlSchemaInfo schema, @NotNull String namespace) {
    XsdGenerator retVal = null;
    XsdGenerator.Builder builder = XsdGenerator.forSchema(schema);
    try {
      retVal =
          builder
              .withAllSchemaClasses(this.getClass().getClassLoader())
              .withTargetNamespace(namespace)
              .build();
    } catch (Exception e) {
      if (e instanceof RuntimeException) {
        throw (RuntimeException) e;
      } else {
        throw new RuntimeException(e);
      }
    }
    return retVal;
  }

  public static void main(String[] argv) throws IOException {
    // Exits with status -1 unless exactly one argument is given and it names an existing
    // directory; usageAndDie never returns, because it calls System.exit.
    if (argv.length != 1 || !Paths.get(argv[0]).toFile().isDirectory()) {
      usageAndDie();
    }

    MetadataSchemaGenerator generator = new MetadataSchemaGenerator();

    // The output file names are fixed, so running twice with the same directory targets the same
    // two files.
    Path datamodelFile = Paths.get(argv[0], "datamodel.xsd");
    generator.generateDatamodelXsd(datamodelFile.toFile());

    Path typelistsFile = Paths.get(argv[0], "typelists.xsd");
    generator.generateTypelistXsd(typelistsFile.toFile());
  }

  private static void usageAndDie() {
    System.out.println(
        "MetadataSchemaGenerator <destination directory>\n\t<destination directory> must exist");
    System.exit(-1);
  }
}
