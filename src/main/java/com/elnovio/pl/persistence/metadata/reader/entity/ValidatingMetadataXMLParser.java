/*
 * Metadata XML parser that validates its source against one of two schema files. The constructor
 * maps the schema file name to a package name. getXmlParser passes that package to a new
 * ValidatingWrappedXMLParser on each call.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.reader.ValidatingWrappedXMLParser;
import com.elnovio.pl.persistence.metadata.reader.WrappedXmlParser;

import org.jetbrains.annotations.NotNull;

/**
 * Metadata XML Parser that uses an XML schema file to validate the source XML
 */
public class ValidatingMetadataXMLParser extends MetadataXMLParser {

  private final String _xsdSourceName;
  /**
   * Set once in the constructor from the schema file name, and only two names are accepted.
   */
  private final String _elementPackageName;

  public ValidatingMetadataXMLParser(WritableMetadataService owningService, String xsdSourceName,
                                     WritableMetadataErrorList errorList) {
    super(owningService, errorList);
    _xsdSourceName = xsdSourceName;

    // Matching is exact and case-sensitive, so "DataModel.xsd" is rejected. A null name throws
    // NullPointerException from the string switch.
    switch( _xsdSourceName )
    {
      case "datamodel.xsd":
        _elementPackageName = "com.elnovio.pl.persistence.metadata.reader.schema.entity";
        break;

      case "typelists.xsd":
        _elementPackageName = "com.elnovio.pl.persistence.metadata.reader.schema.typelist";
        break;

      // Any other name, such as "entity.xsd", stops construction with an IllegalArgumentException
      // that names the file.
      default:
        throw new IllegalArgumentException( "Unrecognized XSD " + _xsdSourceName );
    }
  }

  @Override
  protected WrappedXmlParser getXmlParser(@NotNull MetadataDefaultHandler xmlElementHandler) {
    return new ValidatingWrappedXMLParser(_elementPackageName);
  }
}
