/*
 * Records an implements-entity declaration named by the element's name attribute. The declaration
 * is handed to the parent only when the parent's result is a DelegateImplementor. The name is
 * captured when the result object is constructed, so processAttributes has nothing left to do.
 * With any other parent type, the declaration is dropped without error.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.DelegateImplementor;
import com.elnovio.pl.persistence.metadata.impl.ImplementsEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public class ImplementsEntityElementProcessor extends ElementProcessor {
  /**
   * Instance field initializers run right after the super constructor returns, so getAttribs()
   * already reflects the node here. NAME_ATTRIB is a compile-time constant, so it does not matter
   * that it is declared below.
   */
  private final ImplementsEntityDataImpl _result = new ImplementsEntityDataImpl(getAttribs().get(NAME_ATTRIB));

  public static final String NAME_ATTRIB = "name";

  protected ImplementsEntityElementProcessor(SimpleXmlNode nodeToProcess,
                                             WritableMetadataService owningService,
                                             ElementProcessor parent,
                                             DeclLocation declLocation,
                                             WritableMetadataErrorList errorList,
                                             boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList,
        customerExtension);
    processAttributes();
  }

  @Override
  WritableMetadataObject getResult() {
    return _result;
  }

  @Override
  protected void addChild(@NotNull Object processedChildElement) {
  }

  @Override
  protected void finishProcessing() {
    super.finishProcessing();
    Object parent = getParentProcessor().getResult();
    // The instanceof check lets this element sit under a parent whose result is not a
    // DelegateImplementor without a cast failure. Such a parent simply receives nothing.
    if (parent instanceof DelegateImplementor) {
      ((DelegateImplementor) parent).addImplementsDelegateDeclaration(_result);
    }
  }

  @Override
  protected void processAttributes() {
  }
}
