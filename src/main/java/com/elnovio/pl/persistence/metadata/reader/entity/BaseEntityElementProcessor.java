/*
 * Base for entity element processors. It fills a BaseEntityDataImpl that the subclass supplies
 * through setResult with name, abstract flag, description, display name, priority and platform
 * flag, and adds field children to it.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseEntityElementProcessor extends ElementProcessor {
  private static final String ABSTRACT_ATTRIB = "abstract";
  private static final String DISPLAY_NAME_ATTRIB = "displayName";
  private static final String ENTITY_ATTRIB = "entity";
  private static final String PLATFORM_ATTRIB = "platform";
  static final String PRIORITY_ATTRIB = "priority";
  static final String FINAL_ATTRIB = "final";


  /**
   * Null until setResult is called. getResult, addChild and processAttributes all use it, so a
   * subclass must set it first.
   */
  private BaseEntityDataImpl _baseEntityData;

  BaseEntityElementProcessor(@NotNull final SimpleXmlNode nodeToProcess, @NotNull final WritableMetadataService owningService,
                             @Nullable final ElementProcessor parent, @NotNull final DeclLocation declLocation,
                             @NotNull final WritableMetadataErrorList errorList, final boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
  }


  @Override
  WritableMetadataObject getResult() {
    return _baseEntityData;
  }

  protected void setResult(@NotNull final BaseEntityDataImpl baseEntityData) {
    _baseEntityData = baseEntityData;
  }

  @Override
  public void addChild(@NotNull Object processedChildElement) {
    // Only FieldData children are kept; children of any other type are dropped without error.
    if(processedChildElement instanceof FieldData) {
      _baseEntityData.addField((FieldData) processedChildElement);
    }
  }


  @Override
  protected void processAttributes() {
    _baseEntityData.setName(getAttribs().get(ENTITY_ATTRIB));
    // Boolean.valueOf makes both abstract and platform false when the attribute is absent.
    _baseEntityData.setAbstract(Boolean.valueOf(getAttribs().get(ABSTRACT_ATTRIB)));
    _baseEntityData.setDescription(getAttribs().get("desc"));
    _baseEntityData.setDisplayName(getAttribs().get(DISPLAY_NAME_ATTRIB));
    try
    {
      // Integer.valueOf throws NumberFormatException for null as well as for bad text, so "5"
      // gives 5 while "high" or an absent priority falls to the catch below.
      _baseEntityData.setPriority(Integer.valueOf(getAttribs().get(PRIORITY_ATTRIB)));
    }
    catch (NumberFormatException nfe)
    {
      _baseEntityData.setPriority(Integer.valueOf(0)); //a missing or invalid priority defaults to 0
    }
    _baseEntityData.setPlatform(Boolean.valueOf(getAttribs().get(PLATFORM_ATTRIB)));
  }

}
