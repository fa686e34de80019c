/*
 * Reads an interface/implementation pair from the iface and impl attributes and registers it with
 * the enclosing metadata object. The attributes are read once in the constructor, and children are
 * ignored. On completion, the parent's result is tested against three metadata types in turn, and
 * the pair is added to the first one that matches. If none matches, the pair is not registered
 * anywhere.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.DelegateDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ImplementsInterfaceDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ImplementsInterfaceElementProcessor extends ElementProcessor {
  public static final String IFACE_ATTRIB = "iface";
  public static final String IMPL_ATTRIB = "impl";
  /**
   * The object is created before the constructor calls processAttributes, so both names are set
   * before finishProcessing hands it to a parent.
   */
  private final ImplementsInterfaceDataImpl _result = new ImplementsInterfaceDataImpl();

  protected ImplementsInterfaceElementProcessor(@NotNull SimpleXmlNode nodeToProcess,
                                                @NotNull WritableMetadataService owningService,
                                                @Nullable ElementProcessor parent,
                                                @NotNull DeclLocation declLocation,
                                                @NotNull WritableMetadataErrorList errorList,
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

    // The branches are tested in this order and stop at the first match, so the pair is added at
    // most once. An object that matched several types would be handled by the earliest branch.
    if (parent instanceof DelegateDataImpl) {
      ((DelegateDataImpl) parent).addImplementedInterface(_result);
    }
    else
    if (parent instanceof BaseEntityDataImpl) {
      ((BaseEntityDataImpl) parent).addImplementedInterface(_result);
    }
    else
    if (parent instanceof ExtensionDataImpl) {
        ((ExtensionDataImpl)parent).addImplementedInterface(_result);
    }
  }

  @Override
  protected void processAttributes() {
    // Both names are stored exactly as getAttribs() returns them, with no check for absence.
    _result.setImplementationName(getAttribs().get(IMPL_ATTRIB));
    _result.setInterfaceName(getAttribs().get(IFACE_ATTRIB));
  }
}
