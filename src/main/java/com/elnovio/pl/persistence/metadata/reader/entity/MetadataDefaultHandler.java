/*
 * Turns a parsed, schema-validated metadata XML tree into metadata objects and registers them with
 * the metadata service. processParseResults first groups the schema errors by node, then walks the
 * tree depth first. On entry, each node gets an element processor chosen from its element name,
 * and that processor is pushed on a stack. On exit, the processor is popped, finished, its result
 * registered by type, and the result handed to the parent processor. Nodes with schema errors,
 * nodes with no matching processor class, and every node below an ignored one get an ignored
 * processor. Duplicate entity, delegate and typelist names are reported to the error list.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.DelegateData;
import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.TypelistData;
import com.elnovio.pl.persistence.metadata.impl.ExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.reader.schema.MetadataMapper;
import com.elnovio.simplexml.SimpleXmlNode;
import com.elnovio.simplexml.api.IXmlElement;
import com.elnovio.simplexmlschema.validation.SchemaValidationError;
import com.elnovio.simplexmlschema.validation.SchemaValidationResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class handles each of the element streams from the simpleXML parser.  Based on the element in the stream, it
 * will create the ElementProcessor for that element.  Note that the element name of each node in the XML is assumed to be of the naming
 * convention <TYPE>ElementProcessor.
 */
public class MetadataDefaultHandler implements MetadataTreeProcessor {

  /**
   * Source file name, copied into every DeclLocation so that schema and duplicate errors can point
   * back to this file.
   */
  @NotNull
  private final String _fileName;
  @NotNull
  private final WritableMetadataService _metadataService;
  @NotNull
  private final WritableMetadataErrorList _errorList;
  private final boolean _customerExtension;
  /**
   * Processors for the path from the root to the node being visited. The top is the parent of a
   * node about to be started, and after a pop the top is the parent of the node just finished.
   */
  @NotNull
  private final Stack<ElementProcessor> _elementProcessors = new Stack<>();
  /**
   * Schema errors grouped by the node they were raised on. It is filled before traversal, and a
   * node counts as invalid exactly when it is a key here.
   */
  @NotNull
  private final Map<SimpleXmlNode, List<SchemaValidationError>> _nodeToValidationErrors = new HashMap<>();

  /**
   * Holds per-file state in the stack and the error map; MetadataXMLParser.parse creates a new
   * handler for each parse call.
   */
  MetadataDefaultHandler(@NotNull final String fileName, @NotNull final WritableMetadataService metadataService, @NotNull final WritableMetadataErrorList errorList, final boolean customerExtension) {
    super();
    _fileName = fileName;
    _metadataService = metadataService;
    _errorList = errorList;
    _customerExtension = customerExtension;
  }

  @Override
  public void processParseResults(@NotNull final SimpleXmlNode startNode, @NotNull final SchemaValidationResults validationResults) {
    // Must run before traversal, because getElementProcessorFor reads the map built here to decide
    // whether a node is invalid.
    convertValidationResults(validationResults);
    traverseTree(startNode);
  }

  private void convertValidationResults(@NotNull final SchemaValidationResults validationResults) {
    // For example, two errors on the same node end up in one list under that node, in the order
    // the results report them.
    for (final SchemaValidationError validationError : validationResults.getErrors()) {
      final IXmlElement<?> validationErrorElement = validationError.getElement();
      List<SchemaValidationError> errorList = _nodeToValidationErrors.get(validationErrorElement);
      if (errorList == null) {
        // The error element is cast to SimpleXmlNode to serve as the key that traversal later
        // looks up; an element of another type would throw ClassCastException.
        errorList = new ArrayList<>();
        //noinspection SuspiciousMethodCalls
        _nodeToValidationErrors.put((SimpleXmlNode)validationErrorElement, errorList);
      }
      errorList.add(validationError);
    }
  }

  /**
   * Pushes a node's processor before visiting its children in index order and pops it after, so
   * each child sees it as parent; recursion depth equals tree depth.
   */
  private void traverseTree(@NotNull final SimpleXmlNode startNode) {
    startElement(startNode);
    for (int cntr = 0; cntr < startNode.getNumChildren(); cntr++) {
      final SimpleXmlNode child = startNode.getChild(cntr);
      traverseTree(child);
    }
    endElement();
  }

  private void startElement(@NotNull final SimpleXmlNode node) {
    final ElementProcessor processor = getElementProcessorFor(node);
    _elementProcessors.push(processor);
  }

  /**
   * Pops the processor of the node just finished, lets it complete, then registers its result by
   * type, where the first matching instanceof branch wins.
   */
  private void endElement() {
    final ElementProcessor currentProcessor = _elementProcessors.pop();
    currentProcessor.finishProcessing();
    final WritableMetadataObject metadataObject = currentProcessor.getResult();
    if (metadataObject instanceof EntityData) {
      final EntityData entity = (EntityData) metadataObject;
      // On a failed add, the existing object with the same name is looked up so that the duplicate
      // error can cite where it was first declared.
      final boolean added = _metadataService.addEntity(entity);
      if (!added) {
        String entityName = entity.getName();
        final EntityData existing = _metadataService.getEntity(entityName);
        // A failed add with no existing entity of that name aborts the whole traversal with an
        // IllegalStateException.
        if (existing == null) {
          throw new IllegalStateException("Entity '" + entityName + "' does not exist!");
        }
        final DeclLocation existingDeclLocation = existing.getDeclLocation();
        _errorList.add(entity, "Entity.Metadata.Validation.EntityDuplicate", entityName, existingDeclLocation.path(), existingDeclLocation.lineNumber());    
      }
    } else if (metadataObject instanceof DelegateData) {
      final DelegateData delegate = (DelegateData) metadataObject;
      boolean added = _metadataService.addDelegate((DelegateData) metadataObject);
      if (!added) {
        final DelegateData existing = _metadataService.getDelegate(delegate.getName());
        final DeclLocation existingDeclLocation = existing.getDeclLocation();
        _errorList.add(delegate, "Entity.Metadata.Validation.DelegateDuplicate", delegate.getName(), existingDeclLocation.path(), existingDeclLocation.lineNumber());  
      }
    } else if (metadataObject instanceof TypelistData) {
      final TypelistData typelist = (TypelistData) metadataObject;
      boolean added = _metadataService.addTypelist((TypelistData) metadataObject);
      if (!added) {
        final TypelistData existing = _metadataService.getTypelist(typelist.getName());
        final DeclLocation existingDeclLocation = existing.getDeclLocation();
        _errorList.add(typelist, "Entity.Metadata.Validation.TypelistDuplicate", typelist.getName(), existingDeclLocation.path(), existingDeclLocation.lineNumber());  
      }
    } else if (metadataObject instanceof ExtensionDataImpl) {
      // Entity and typelist extensions are added without checking a return value for duplicates.
      ExtensionDataImpl entityExtension = (ExtensionDataImpl) metadataObject;
      _metadataService.addEntityExtension(entityExtension);
    } else if (metadataObject instanceof TypelistExtensionDataImpl) {
      TypelistExtensionDataImpl typelistExtension = (TypelistExtensionDataImpl) metadataObject;
      _metadataService.addTypelistExtension(typelistExtension);
    }

    // This processor is already popped, so the stack top is now the enclosing node's processor;
    // the root has no parent, and null results are not passed up.
    if (metadataObject != null && getParentProcessor() != null) {
        ElementProcessor parentProcessor = getParentProcessor();
        if (parentProcessor != null) {
          parentProcessor.addChild(metadataObject);
        }
    }
  }

  @NotNull
  private ElementProcessor getElementProcessorFor(@NotNull final SimpleXmlNode simpleXmlNode) {
    if (hasXmlErrors(simpleXmlNode)) {
      return makeProcessorFromInvalidNode(simpleXmlNode);
    } else {
      return makeProcessorFromValidNode(simpleXmlNode);
    }
  }

  @NotNull
  private ElementProcessor makeProcessorFromInvalidNode(@NotNull final SimpleXmlNode simpleXmlNode) {
    final ElementProcessor ignoredElementProcessor = makeIgnoredElementProcessor(simpleXmlNode);
    final List<SchemaValidationError> schemaValidationErrors = _nodeToValidationErrors.get(simpleXmlNode);
    for (final SchemaValidationError schemaValidationError : schemaValidationErrors) {
      final WritableMetadataObject ignoredElementProcessorResult = ignoredElementProcessor.getResult();
      _errorList.add(ignoredElementProcessorResult, "Entity.Metadata.Validation.XMLSchemaValidation", schemaValidationError.getLocalizedMessage());
    }
    return ignoredElementProcessor;
  }

  @NotNull
  private ElementProcessor makeProcessorFromValidNode(@NotNull final SimpleXmlNode simpleXmlNode) {
    final Class<? extends ElementProcessor> processorClass = getElementProcessor(simpleXmlNode.getName());
    final ElementProcessor result;
    if (processorClass != null && !(getParentProcessor() instanceof IgnoredElementProcessor)) {
      result = ElementProcessor.newInstance(processorClass, simpleXmlNode, _metadataService, getParentProcessor(), makeDeclLocationFromSimpleXmlNode(simpleXmlNode), _errorList, _customerExtension);
    } else {
      result = makeIgnoredElementProcessor(simpleXmlNode);
    }
    return result;
  }

  @NotNull
  private ElementProcessor makeIgnoredElementProcessor(@NotNull final SimpleXmlNode simpleXmlNode) {
    return new IgnoredElementProcessor(simpleXmlNode, _metadataService, null, makeDeclLocationFromSimpleXmlNode(simpleXmlNode), _errorList, _customerExtension );
  }

  @NotNull
  private DeclLocation makeDeclLocationFromSimpleXmlNode(@NotNull final SimpleXmlNode simpleXmlNode) {
    return new DeclLocation(_fileName, simpleXmlNode.getParseLocation().getLineNumber(), simpleXmlNode.getParseLocation().getColumnNumber());
  }

  private boolean hasXmlErrors(@NotNull final SimpleXmlNode simpleXmlNode) {
    return _nodeToValidationErrors.containsKey(simpleXmlNode);
  }

  @Nullable
  private ElementProcessor getParentProcessor() {
    return !_elementProcessors.isEmpty() ? _elementProcessors.peek() : null;
  }

  @SuppressWarnings({"unchecked"})
  @Nullable
  private Class<? extends PropertyElementProcessor> getElementProcessor(String elementName) {
    String packageName = "com.elnovio.pl.persistence.metadata.reader.entity.";
    String processorClassName = packageName + MetadataMapper.getClassNamePrefix(elementName) + "ElementProcessor";
    try {
      return (Class<? extends PropertyElementProcessor>) Class.forName(processorClassName);
    }
    catch (ClassNotFoundException | ClassCastException e) {
      return null;
    }
  }

  @NotNull
  public static String stripNamespace(@NotNull final String qName) {
    final int index = qName.lastIndexOf(':');
    return index != -1 ? qName.substring(index + 1) : qName;
  }

}
