/*
 * Reads a typecode element whose meaning depends on its parent. Beneath a typecodes list it is
 * only a reference carrying a code; elsewhere it is a full definition with code, name,
 * description, priority, retired flag and identifier code. The result is created before attributes
 * are read, and category and category-list children are added to it as they are processed, while
 * other children are ignored. Because processAttributes inspects the parent's result, the parent
 * processor must already have its result when this one is constructed.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.CategoryDataImpl;
import com.elnovio.pl.persistence.metadata.impl.CategoryListDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypecodeDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypecodesDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public class TypecodeElementProcessor extends ElementProcessor {

  public static final String TYPECODE_ATTRIB = "typecode";
  public static final String CODE_ATTRIB = "code";
  public static final String RETIRED_ATTRIB = "retired";
  public static final String PRIORITY_ATTRIB = "priority";
  public static final String IDENTIFIER_CODE_ATTRIB = "identifierCode";

  private TypecodeDataImpl _result;

  protected TypecodeElementProcessor(SimpleXmlNode nodeToProcess, WritableMetadataService owningService, ElementProcessor parent,
                                     DeclLocation declLocation, WritableMetadataErrorList errorList,
                                     boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    // Must exist before processAttributes, which writes into it.
    _result = new TypecodeDataImpl();
    processAttributes();
  }

  WritableMetadataObject getResult() {
    return _result;
  }

  protected void addChild(@NotNull Object processedChildElement) {
    // Only the two category types are kept, and anything else passed here is dropped without
    // error.
    if (processedChildElement instanceof CategoryDataImpl) {
      _result.addCategory((CategoryDataImpl) processedChildElement);
    } else if (processedChildElement instanceof CategoryListDataImpl) {
      _result.addCategoryList((CategoryListDataImpl) processedChildElement);
    }
  }

  protected void processAttributes() {
    // A parent result of TypecodesDataImpl marks this element as a reference, so only the typecode
    // attribute is read, not code.
    if (getParentProcessor().getResult() instanceof TypecodesDataImpl) {
      _result.setCode(getAttribs().get(TYPECODE_ATTRIB));
    } else {
      _result.setCode(getAttribs().get(CODE_ATTRIB));
      _result.setName(getAttribs().get("name"));
      _result.setDescription(getAttribs().get("desc"));

      // Defaults to -1 when priority is absent or is not a valid integer. For example, "5" gives
      // 5, while "high" or a missing attribute leaves -1.
      int priority = -1;
      try {
        final String priorityAttribVal = getAttribs().get(PRIORITY_ATTRIB);
        if (priorityAttribVal != null) {
          // parseInt rejects surrounding spaces and decimals, so " 5" or "2.0" also fall back to
          // -1.
          priority = Integer.parseInt(priorityAttribVal);
        }
      }
      catch (NumberFormatException nfe) { /* just leave priority at -1 */ }
        _result.setPriority(priority);

      // An absent value, or any value other than a case-insensitive true, gives false.
      _result.setRetired(Boolean.valueOf(getAttribs().get(RETIRED_ATTRIB)));
      _result.setIdentifierCode(getAttribs().get(IDENTIFIER_CODE_ATTRIB));
    }
  }
}
