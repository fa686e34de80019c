/*
 * Represents the root DataTypeDef element of a datatype definition XML file. The element has two
 * required string attributes, naming a type and a value type, plus a list of parameter child
 * elements. parse reads a file through the node factory, validates it against the declared schema
 * and fails on errors. The getters then resolve the attribute names to types through the type
 * system, or look up parameters by name.
 */
package com.elnovio.commons.metadata.datatype2.def;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.logging.LoggerCategory;
import gw.xml.XMLParser;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.io.File;
import java.util.List;

import javax.xml.namespace.QName;

public class DataTypeDefNode extends PLXMLNode {
  public static final String NAMESPACE = "http://elnovio.com/datatype";
  public static final QName ELEMENT_NAME = new QName(NAMESPACE, "DataTypeDef");

  public static final XMLAttributeDeclaration<String> TYPE =
          XMLNodeMetadataBuilder.attribute("type", String.class)
          .required()
          .withDescription("The name of the type that defines this datatype. Must implement gw.datatype.handler.IDataTypeDef")
          .build();

  public static final XMLAttributeDeclaration<String> VALUE_TYPE =
          XMLNodeMetadataBuilder.attribute("valueType", String.class)
          .required()
          .withDescription("The name of the type of values associated with this datatype")
          .build();

  public static final XMLChildListDeclaration<ParameterDefNode> PARAMETER_DEFS =
          XMLNodeMetadataBuilder.childList(ParameterDefNode.ELEMENT_NAME, ParameterDefNode.class)
          .withDescription("The parameters to this datatype")
          .build();

  /**
   * Schema errors are logged under the CONFIG category with the file path before the exception is
   * thrown, which is why the message refers to the log. A file that validates is returned without
   * further checks.
   */
  public static DataTypeDefNode parse(File f) {
    DataTypeDefNode def = (DataTypeDefNode) new XMLParser(new DataTypeDefNodeFactory()).parseFile(f);
    SchemaValidationResults results = def.validateSchema();
    if (results.hasErrors()) {
      results.logResults(LoggerCategory.CONFIG, f.getPath());
      throw new RuntimeException("Datatype definition file " + f.getPath() + " had schema validation errors. See log for details.");
    }
    return def;
  }

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  /**
   * Looks up the stored type name in the type system on every call, without caching the result.
   */
  public IType getType() {
    return TypeSystem.getByFullName(getAttributeValue(TYPE));
  }

  public IType getValueType() {
    return TypeSystem.getByFullName(getAttributeValue(VALUE_TYPE));
  }

  public String getValueTypeName() {
    return getAttributeValue(VALUE_TYPE);
  }

  public List<ParameterDefNode> getParameterDefs() {
    return getChildList(PARAMETER_DEFS);
  }

  /**
   * Scans the parameters in document order. The first one whose name equals the argument wins, and
   * null means no parameter matched.
   */
  public ParameterDefNode getParameterDef(String name) {
    List<ParameterDefNode> parameterDefs = getParameterDefs();
    for (ParameterDefNode parameterDef : parameterDefs) {
      if(parameterDef.getName().equals(name)) {
        return parameterDef;
      }
    }
    return null;
  }
}
