/*
 * Builds a force-index setting for an enclosing index from the element's db2, oracle and sqlserver
 * attributes. The constructor reads the three flags once. When processing finishes, the setting is
 * set on the parent processor's result, which must be an IndexDataImpl such as the one
 * IndexElementProcessor builds.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.ForceIndexDataImpl;
import com.elnovio.pl.persistence.metadata.impl.IndexDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public class ForceIndexElementProcessor extends ElementProcessor {
  /**
   * The field initializer runs after the super constructor returns and before the constructor
   * body, so the object exists when processAttributes writes into it.
   */
  private final ForceIndexDataImpl _result = new ForceIndexDataImpl();

  public static final String DB2_ATTRIB = "db2";
  public static final String ORACLE_ATTRIB = "oracle";
  public static final String SQLSERVER_ATTRIB = "sqlserver";

  protected ForceIndexElementProcessor(
      final SimpleXmlNode nodeToProcess,
      final WritableMetadataService owningService,
      final ElementProcessor parent,
      final DeclLocation declLocation,
      final WritableMetadataErrorList errorList,
      final boolean customerExtension) {
    super(
        nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    processAttributes();
  }

  @Override
  WritableMetadataObject getResult() {
    return _result;
  }

  @Override
  protected void addChild(@NotNull final Object processedChildElement) {}

  @Override
  protected void processAttributes() {
    // Boolean.valueOf gives true only for the text "true" in any letter case. A missing attribute
    // (null) or any other text gives false, so db2="yes" yields false.
    _result.setForceIndexForDB2(Boolean.valueOf(getAttribs().get(DB2_ATTRIB)));
    _result.setForceIndexForOracle(Boolean.valueOf(getAttribs().get(ORACLE_ATTRIB)));
    _result.setForceIndexForSQLServer(Boolean.valueOf(getAttribs().get(SQLSERVER_ATTRIB)));
  }

  @Override
  protected void finishProcessing() {
    // The base completion runs first and then the setting is attached. If the parent's result is
    // not an IndexDataImpl, the cast throws ClassCastException.
    super.finishProcessing();
    ((IndexDataImpl) getParentProcessor().getResult()).setForceIndex(_result);
  }
}
