/*
 * Base class for processors that turn one XML element into a writable metadata object. Each
 * processor holds its node, the owning metadata service, its parent processor (null at the root),
 * the declaration location, the shared error list and a customer-extension flag. Subclasses are
 * created reflectively through newInstance, read attributes with the typed helpers, receive
 * processed children through addChild and expose their built object through getResult.
 * finishProcessing then stamps the location and customer-extension flag onto that object.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ElementProcessor {

  @NotNull
  private final WritableMetadataService _owningService;

  @NotNull
  private final SimpleXmlNode _nodeToProcess;

  @Nullable
  private final ElementProcessor _parentProcessor;

  @NotNull
  private final DeclLocation _declLocation;

  @NotNull
  private final WritableMetadataErrorList _errorList;

  private boolean _customerExtension;

  protected ElementProcessor(
          @NotNull SimpleXmlNode nodeToProcess,
          @NotNull WritableMetadataService owningService,
          @Nullable ElementProcessor parent,
          @NotNull DeclLocation declLocation,
          @NotNull WritableMetadataErrorList errorList,
          boolean customerExtension ) {
    _nodeToProcess = nodeToProcess;
    _owningService = owningService;
    _parentProcessor = parent;
    _declLocation = declLocation;
    _errorList = errorList;
    _customerExtension = customerExtension;
  }

  /**
   * Looks up a constructor with exactly these six parameter types, so every subclass reached this
   * way must declare that signature. Any failure, including a missing constructor or an exception
   * thrown inside it, is rethrown wrapped in a RuntimeException.
   */
  @NotNull
  static ElementProcessor newInstance(
          @NotNull Class<? extends ElementProcessor> processorClass,
          @NotNull SimpleXmlNode nodeToProcess,
          @NotNull WritableMetadataService metadataService,
          @Nullable ElementProcessor parentProcessor,
          @NotNull DeclLocation declLocation,
          @NotNull WritableMetadataErrorList metadataErrorList,
          boolean customerExtension) {

    try {
      return processorClass.getDeclaredConstructor(
              SimpleXmlNode.class,
              WritableMetadataService.class,
              ElementProcessor.class,
              DeclLocation.class,
              WritableMetadataErrorList.class,
              boolean.class).
              newInstance(nodeToProcess, metadataService, parentProcessor, declLocation, metadataErrorList, customerExtension);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public SimpleXmlNode getNodeToProcess() {
    return _nodeToProcess;
  }

  protected Map<String, String> getAttribs() {
    return _nodeToProcess.getAttributes();
  }

  protected DeclLocation getDeclLocation() {
    return _declLocation;
  }

  public WritableMetadataErrorList getErrorList() {
    return _errorList;
  }

  boolean getCustomerExtension() {
    return _customerExtension;
  }

  abstract WritableMetadataObject getResult();

  protected WritableMetadataService getOwningService() {
    return _owningService;
  }

  protected ElementProcessor getParentProcessor() {
    return _parentProcessor;
  }

  /**
   * Should be implemented to add a sub-field as appropriate... it may be a good idea to do
   * something a little differently when the parentElementProcessor is of a specific type
   */
  protected abstract void addChild(@NotNull Object processedChildElement);

  /**
   * This overwrites any declaration location or customer-extension flag already set on the result,
   * and it calls getResult twice, so the result must already exist.
   */
  protected void finishProcessing() {
    getResult().setDeclLocation(getDeclLocation());
    getResult().setCustomerExtension(_customerExtension);
  }

  /**
   * Could be implemented if you want to extract single-valued attributes and place them somewhere in your field, even
   * if a child field extends your field and multiple inheritance is not on your side.
   */
  protected abstract void processAttributes();

  protected boolean getTrueIfNotSpecified(String attribName) {
    return getBooleanValue(attribName, true);
  }

  protected boolean getFalseIfNotSpecified(String attribName) {
    return getBooleanValue(attribName, false);
  }

  /**
   * Integer.parseInt throws NumberFormatException for a null, empty or non-numeric string, so any
   * of these falls back to defaultValue; for example "12" gives 12, while "abc" or a missing
   * attribute gives the default.
   */
  protected Integer returnIntegerIfNotSpecified(String attribName, Integer defaultValue) {
    Integer retVal = defaultValue;
    try {
      retVal = Integer.parseInt(getAttribs().get(attribName));
    } catch (NumberFormatException nfe) {
    }

    return retVal;
  }

  /**
   * Returns null when the attribute is absent; otherwise it returns true only for "true" in any
   * letter case.
   */
  protected final Boolean getBooleanValue(String attributeName) {
    final String value = getAttribs().get(attributeName);
    return value == null ? null : Boolean.valueOf(value);
  }

  /**
   * The default applies only when the attribute is absent; for example, with a default of true, a
   * missing attribute gives true, but "abc" gives false.
   */
  protected final boolean getBooleanValue(String attributeName, boolean aDefault) {
    Boolean b = getBooleanValue(attributeName);
    return b == null ? aDefault : b.booleanValue();
  }

  protected final String getStringValue(String attributeName) {
    return getAttribs().get(attributeName);
  }

}
