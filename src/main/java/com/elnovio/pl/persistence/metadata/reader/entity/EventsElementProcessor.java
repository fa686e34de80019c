/*
 * Collects processed event children into one EventsDataImpl and, once the element is finished,
 * attaches that collection to the parent processor's result. addChild keeps only EventDataImpl
 * children. finishProcessing chooses the setter according to the type of the parent's result.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.EventDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EventsDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public class EventsElementProcessor extends ElementProcessor {
  private EventsDataImpl _result;

  protected EventsElementProcessor(SimpleXmlNode nodeToProcess,
                                   WritableMetadataService owningService,
                                   ElementProcessor parent,
                                   DeclLocation declLocation,
                                   WritableMetadataErrorList errorList,
                                   boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    // Created before processAttributes, although this element reads no attributes, so getResult
    // never returns null to a caller.
    _result = new EventsDataImpl();
    processAttributes();
  }

  @Override
  WritableMetadataObject getResult() {
    return _result;
  }

  @Override
  protected void addChild(@NotNull Object processedChildElement) {
    // Children of other kinds are skipped without error, so only events reach the collection.
    if (processedChildElement instanceof EventDataImpl) {
      _result.addEvent((EventDataImpl) processedChildElement);
    }
  }

  @Override
  protected void processAttributes() {
    // No attributes to process.
  }

  @Override
  protected void finishProcessing() {
    super.finishProcessing();
    // A PersistentEntityDataImpl parent receives the events directly; any other parent result is
    // cast to ExtensionDataImpl, and a result of neither type throws ClassCastException.
    if (getParentProcessor().getResult() instanceof PersistentEntityDataImpl) {
      ((PersistentEntityDataImpl) getParentProcessor().getResult()).setEvents(_result);
    } else {
      ((ExtensionDataImpl) getParentProcessor().getResult()).setEvents(_result);
    }
  }
}
