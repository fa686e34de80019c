/*
 * Common base for the validate-typekey handlers. It reads the column name attribute and takes a
 * typecodes child into a ValidateTypekeyBaseImpl result. The result field is left for each
 * subclass constructor to assign, and both processAttributes and addChild dereference it, so a
 * subclass must assign it before calling processAttributes.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.TypecodesDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ValidateTypekeyBaseImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

/**
 * ValidateTypekeyBaseElementProcessor is the common base for the validateTypekeyInSet and validateTypekeyNotInSet handlers
 */
public abstract class ValidateTypekeyBaseElementProcessor extends ElementProcessor {
  public static final String COLUMNNAME_ATTRIB = "columnname";
  /**
   * Null until a subclass constructor sets it, so getResult returns null before then.
   */
  protected ValidateTypekeyBaseImpl _result;

  protected ValidateTypekeyBaseElementProcessor(SimpleXmlNode nodeToProcess, WritableMetadataService owningService,
                                                ElementProcessor parent, DeclLocation declLocation,
                                                WritableMetadataErrorList errorList, boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
  }

  @Override
  WritableMetadataObject getResult() {
    return _result;
  }

  @Override
  protected void processAttributes() {
    _result.setColumnName(getAttribs().get(COLUMNNAME_ATTRIB));
  }

  @Override
  protected void addChild(@NotNull Object processedChildElement) {
    // Only typecodes children are used. Each one is passed to setTypecodes in the order it
    // arrives, and other child types are ignored.
    if( processedChildElement instanceof TypecodesDataImpl) {
      _result.setTypecodes( (TypecodesDataImpl)processedChildElement );
    }
  }
}
