/*
 * Turns a tag element into a FieldTagData holding a name and a value and, on finish, adds it to
 * the parent's result through the Taggable interface. Unlike the other processors here, it reads
 * both attributes directly in the constructor and never calls processAttributes, which throws if
 * invoked. Any child handed to addChild also throws.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.FieldTagData;
import com.elnovio.pl.persistence.metadata.impl.Taggable;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public class TagElementProcessor extends ElementProcessor {
  @NotNull
  private final FieldTagData _result;
  private static final String TAG_NAME_ATTRIBUTE_NAME = "name";
  private static final String TAG_VALUE_ATTRIBUTE_NAME = "value";

  protected TagElementProcessor(SimpleXmlNode nodeToProcess, WritableMetadataService owningService, ElementProcessor parent,
                                DeclLocation declLocation, WritableMetadataErrorList errorList,
                                boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);

    // Both attributes are read here so that the final field is set in one step. FieldTagData
    // receives whatever the attribute map returns for name and value.
    _result = new FieldTagData(getAttribs().get(TAG_NAME_ATTRIBUTE_NAME), getAttribs().get(TAG_VALUE_ATTRIBUTE_NAME));
  }

  protected void processAttributes() {
    // Not reached during construction, because the constructor reads the attributes directly
    // instead.
    throw new UnsupportedOperationException();
  }

  protected void addChild(@NotNull Object processedChildElement) {
    // A tag takes no children, and any child passed in stops processing with an
    // UnsupportedOperationException.
    throw new UnsupportedOperationException();
  }

  @Override
  protected void finishProcessing() {
    super.finishProcessing();

    // The parent's result must implement Taggable, or the cast throws ClassCastException.
    final Taggable parentTaggable = (Taggable)getParentProcessor().getResult();
    parentTaggable.addTagData(_result);
  }

  @NotNull
  WritableMetadataObject getResult() {
    return _result;
  }
}
