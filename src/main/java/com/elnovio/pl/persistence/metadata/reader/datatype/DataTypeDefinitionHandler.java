/*
 * Builds data type definitions from a parsed xml tree and registers them with the metadata
 * service, reporting a duplicate name to the error list instead. processParseResults starts a
 * depth-first walk in which traverseTree calls startElement before an element's children and
 * endElement after them. A DataTypeDef's attributes are read on entry and it is registered on
 * exit, and each ParameterDef is attached to it on its own exit. The definition in progress and
 * the current parameter live in two fields. Because the definition field is not cleared after
 * registration, the assert in startElement allows at most one DataTypeDef per handler.
 */
package com.elnovio.pl.persistence.metadata.reader.datatype;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.metadata.codegen.common.config.MetadataConfigFile;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.impl.datatype.DataTypeDefinition;
import com.elnovio.pl.persistence.metadata.impl.datatype.DataTypeParameterDefinition;
import com.elnovio.pl.persistence.metadata.reader.entity.MetadataDefaultHandler;
import com.elnovio.pl.persistence.metadata.reader.entity.MetadataTreeProcessor;
import com.elnovio.simplexml.ParseLocation;
import com.elnovio.simplexml.SimpleXmlNode;
import com.elnovio.simplexmlschema.validation.SchemaValidationResults;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Walks a parsed xml tree and handles its DataTypeDef and ParameterDef elements,
 * registering each data type definition with the metadata service.
 */
public class DataTypeDefinitionHandler implements MetadataTreeProcessor {
  private static final String DATA_TYPE_DEFINITION_ELEMENT_NAME = "DataTypeDef";
  private static final String PARAMETER_DEFINITION_ELEMENT_NAME = "ParameterDef";

  private static final String REQUIRED_ATTRIBUTE_NAME = "required";
  private static final String TYPE_ATTRIBUTE_NAME = "type";
  private static final String VALUE_TYPE_ATTRIBUTE_NAME = "valueType";

  @NotNull final private String _fileName;
  @NotNull final private WritableMetadataService _metadataService;
  @NotNull final private WritableMetadataErrorList _errorList;
  /**
   * Set when a DataTypeDef starts, filled with parameters as each ParameterDef ends, and read when
   * the DataTypeDef ends.
   */
  private DataTypeDefinition _dataTypeDefinition;
  /**
   * Non-null only between a ParameterDef's start and its end, which is what the nesting asserts
   * check.
   */
  private DataTypeParameterDefinition _currentParameterDefinition;

  DataTypeDefinitionHandler(@NotNull final String fileName, @NotNull final WritableMetadataService metadataService, @NotNull final WritableMetadataErrorList errorList) {
    _fileName = fileName;
    _metadataService = metadataService;
    _errorList = errorList;
  }

  @Override
  public void processParseResults(@NotNull SimpleXmlNode startNode, @NotNull SchemaValidationResults validationResults) {

    // The validation results are not consulted; the whole tree below startNode is walked.
    traverseTree(startNode);
  }

  /**
   * Pre-order start, post-order end. For a DataTypeDef with children P1 and P2 the calls are
   * start(DataTypeDef), start(P1), end(P1), start(P2), end(P2), end(DataTypeDef), so both
   * parameters are added before the definition is registered.
   */
  private void traverseTree(@NotNull final SimpleXmlNode startNode) {
    startElement(startNode);

    for (int index = 0; index < startNode.getNumChildren(); index++) {
      SimpleXmlNode currentElement = startNode.getChild(index);

      traverseTree(currentElement);
    }

    endElement(startNode);
  }

  private void startElement(@NotNull final SimpleXmlNode nodeToProcess) {

    String elementName = nodeToProcess.getName();

    ParseLocation parseLocation = nodeToProcess.getParseLocation();
    // A location is built for every element, but only DataTypeDef and ParameterDef use it.
    DeclLocation declLocation = new DeclLocation(_fileName, parseLocation.getLineNumber(), parseLocation.getColumnNumber());

    if (elementName.equals(DATA_TYPE_DEFINITION_ELEMENT_NAME)) {
      assert (_dataTypeDefinition == null);

      _dataTypeDefinition = new DataTypeDefinition();
      _dataTypeDefinition.setDeclLocation(declLocation);
      // The type name is derived from the file name, not from any attribute, so redefinition is
      // detected between files whose names map to the same object name.
      _dataTypeDefinition.setTypeName(new MetadataConfigFile(_fileName).metadataObjectName());
      processDefinitionAttributes(_dataTypeDefinition, nodeToProcess.getAttributes());
    } else if (elementName.equals(PARAMETER_DEFINITION_ELEMENT_NAME)) {
      assert (_currentParameterDefinition == null);  //If a ParameterDef is this deep in then there is an xsd issue

      _currentParameterDefinition = new DataTypeParameterDefinition(declLocation);
      processParameterAttributes(_currentParameterDefinition, nodeToProcess.getAttributes());
    }
  }

  private void endElement(@NotNull final SimpleXmlNode nodeToProcess) {

    String elementName = nodeToProcess.getName();
    if (elementName.equals(DATA_TYPE_DEFINITION_ELEMENT_NAME)) {
      assert (_dataTypeDefinition != null);

      String dataTypeName = _dataTypeDefinition.getTypeName();
      // On a name clash the new definition is dropped and the error is raised against the earlier
      // definition, citing the earlier definition's path and line.
      if (_metadataService.containsDataType(dataTypeName)) {
        // Already processed this DataType. So flag the error against
        // the previous definition and don't add.
        final DataTypeDefinition prevDef = _metadataService.getDataType(dataTypeName);
        final DeclLocation declLocation = prevDef.getDeclLocation();
        _errorList.add(prevDef, "Entity.Metadata.Validation.DataTypeRedefined", dataTypeName, declLocation.path(), declLocation.lineNumber());
      } else {
        _metadataService.addDataType(_dataTypeDefinition);
      }

    } else if (elementName.equals(PARAMETER_DEFINITION_ELEMENT_NAME)) {
      assert (_currentParameterDefinition != null);
      assert (_dataTypeDefinition != null);  //If a ParameterDef is outside a DataTypeDef then there is an xsd issue
      _dataTypeDefinition.addParameter(_currentParameterDefinition);
      // Cleared so that the next sibling ParameterDef passes the null assert in startElement.
      _currentParameterDefinition = null;
    }
  }

  private void processDefinitionAttributes(@NotNull final DataTypeDefinition currentDefinition, @NotNull final Map<String, String> attributes) {
    // Names are compared after stripNamespace, and attributes other than type and valueType are
    // ignored.
    for (String attributeName : attributes.keySet()) {
      attributeName = MetadataDefaultHandler.stripNamespace(attributeName);
      if(attributeName.equals(TYPE_ATTRIBUTE_NAME)) {
        currentDefinition.setTypeImplClassName(attributes.get(attributeName));
      } else if (attributeName.equals(VALUE_TYPE_ATTRIBUTE_NAME)) {
        currentDefinition.setValueTypeName(attributes.get(attributeName));
      }
    }
  }

  private void processParameterAttributes(@NotNull final DataTypeParameterDefinition parameterDefinition, @NotNull final Map<String, String> attributes) {
    // Names are matched exactly, without namespace stripping, and any other attribute is ignored.
    for (String attributeName : attributes.keySet()) {
      switch(attributeName) {
        case ("name"):        parameterDefinition.setName(attributes.get(attributeName));
                              break;
        case ("desc"):        parameterDefinition.setDesc(attributes.get(attributeName));
                              break;
        // Boolean.valueOf yields true only for "true" in any letter case, so an absent or other
        // value means not required.
        case ("required"):    parameterDefinition.setRequired(Boolean.valueOf(attributes.get(attributeName)));
                              break;
        case ("type"):        parameterDefinition.setTypeName(attributes.get(attributeName));
                              break;
      }
    }
  }
}
