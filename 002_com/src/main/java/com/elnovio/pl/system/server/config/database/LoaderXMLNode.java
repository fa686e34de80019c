/*
 * Models the loader element of the database configuration XML. It declares six integer
 * degree-of-parallelism attributes, each with a declared default of "1", and optional callbacks
 * and loader-tables child elements. Typed getters and setters read and write the attributes
 * through the PLXMLNode attribute API. During schema validation, onValidateSchema checks this
 * node's six values, then four values on each callback entry and two on each table entry. Every
 * check goes through one helper that takes the database type from the parent node, so validation
 * needs this node to sit under a DatabaseXMLNode.
 */
package com.elnovio.pl.system.server.config.database;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;
import gw.xml.parser2.XMLParseError;

import java.util.List;

import javax.xml.namespace.QName;

public class LoaderXMLNode extends PLXMLNode {
  //~ Static Fields ----------------------------------------------------------------------------------------------------

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "loader");
  
  /**
   * Validation does not use the range in this description text. _validateDegreeOfParallelism
   * accepts 0 through 1000 inclusive on Oracle and rejects any non-null value on other databases.
   */
  public static final XMLAttributeDeclaration <Integer> DEGREE_OF_PARALLELISM_FOR_BEFORE_GEN_IDS_CALLBACK =
      XMLNodeMetadataBuilder.attribute("before-gen-ids-callback-degree-of-parallelism", Integer.class).withDescription(
                                 "Controls how much parallelism is used for callbacks before id generation.\n" +
                                 "           Currently only applicable to Oracle.\n" +
                                 "           positive integer less than 1000 - Parallelism, with the specified value as the degree.").
          withDefault("1").
          build();
  public static final XMLAttributeDeclaration <Integer> DEGREE_OF_PARALLELISM_FOR_BEFORE_INSERT_SELECT_CALLBACK =
      XMLNodeMetadataBuilder.attribute("before-insert-select-callback-degree-of-parallelism", Integer.class).withDescription(
                                 "Controls how much parallelism is used for callbacks before insert select of staging data.\n" +
                                 "           Currently only applicable to Oracle.\n" +
                                 "           \"1\" - No parallelism.\n" +
                                 "           positive integer less than 1000 - Parallelism, with the specified value as the degree.").
          withDefault("1").
          build();
 public static final XMLAttributeDeclaration <Integer> DEGREE_OF_PARALLELISM_FOR_AFTER_INSERT_SELECT_CALLBACK =
      XMLNodeMetadataBuilder.attribute("after-insert-select-callback-degree-of-parallelism", Integer.class).withDescription(
                                 "Controls how much parallelism is used for callbacks after insert select of staging data.\n" +
                                 "           Currently only applicable to Oracle.\n" +
                                 "           \"1\" - No parallelism.\n" +
                                 "           positive integer less than 1000 - Parallelism, with the specified value as the degree.").
          withDefault("1").
          build();
 public static final XMLAttributeDeclaration <Integer> DEGREE_OF_PARALLELISM_FOR_INSERT_SELECT =
      XMLNodeMetadataBuilder.attribute("insert-select-degree-of-parallelism", Integer.class).withDescription(
                                 "Controls how much parallelism is used for insert select itself.\n" +
                                 "           Currently only applicable to Oracle.\n" +
                                 "           \"1\" - No parallelism.\n" +
                                 "           positive integer less than 1000 - Parallelism, with the specified value as the degree.").
          withDefault("1").
          build();
 public static final XMLAttributeDeclaration <Integer> DEGREE_OF_PARALLELISM_FOR_FK_ENABLE =
      XMLNodeMetadataBuilder.attribute("fk-enable-degree-of-parallelism", Integer.class).withDescription(
                                 "Controls how much parallelism is used for re-enabling foreign key constraints after the insert select.\n" +
                                 "           Currently only applicable to Oracle.\n" +
                                 "           \"1\" - No parallelism.\n" +
                                 "           positive integer less than 1000 - Parallelism, with the specified value as the degree.").
          withDefault("1").
          build();
 public static final XMLAttributeDeclaration <Integer> DEGREE_OF_PARALLELISM_FOR_TABLE_ROW_COUNT =
      XMLNodeMetadataBuilder.attribute("row-counts-degree-of-parallelism", Integer.class).withDescription(
                                 "Controls how much parallelism is used for all row counts of the tables before the insert select.\n" +
                                 "           Currently only applicable to Oracle.\n" +
                                 "           \"1\" - No parallelism.\n" +
                                 "           positive integer less than 1000 - Parallelism, with the specified value as the degree.").
          withDefault("1").
          build();
 

  /**
   * Callbacks child element
   */
  public static final XMLChildElementDeclaration<CallbacksXMLNode> CALLBACKS = XMLNodeMetadataBuilder.childElement(CallbacksXMLNode.ELEMENT_NAME, CallbacksXMLNode.class).build();

  /**
   * Table overrides
   */
  public static final XMLChildElementDeclaration<LoaderTablesXMLNode> LOADERTABLES = XMLNodeMetadataBuilder.childElement(LoaderTablesXMLNode.ELEMENT_NAME, LoaderTablesXMLNode.class).build();

 

  
  //~ Methods ----------------------------------------------------------------------------------------------------------
  /**
   * @exclude
   */
  public static String getClassDescription() {
    // Static text that describes this element kind.
    return "Top level element for loader parameters and overrides";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public QName getDefaultQName() {
    // Element name used when this node is written out under its default name.
    return ELEMENT_NAME;
  }

  /**
   * Adds at most one error per call and never throws for a bad value, so all problems collect in
   * results. A null value is skipped. On Oracle, the value 1000 passes, while 1001 or -1 adds an
   * error that carries the value. On any other database, a non-null value such as 1 adds a single
   * error without the value.
   */
  private void _validateDegreeOfParallelism(
      SchemaValidationResults results, Integer degreeOfParallelism) {
    // the parent (database.xml) determines the db type
    DatabaseXMLNode parent = (DatabaseXMLNode) getParent();
    DBType dbType = parent.getDbType();
    if (degreeOfParallelism != null) {
      // The database type, not the attribute itself, decides whether a number is allowed, so the
      // same loader section can be valid or invalid depending on its parent.
      if (dbType.isOracle()) {
        if ((degreeOfParallelism.intValue() < 0) || (degreeOfParallelism.intValue() > 1000)) {
          results.addError(new XMLParseError(
              this, this.getLocation(),
              PLDisplayKeys.Java_Database_Configuration_DegreeOfParallelism_Invalid, degreeOfParallelism));
        }
      } else {  
        // parallelism settings are only allowed for Oracle
        results.addError(new XMLParseError(
            this, this.getLocation(),
            PLDisplayKeys.Java_Database_Configuration_DDL_ParallelLoaderInvalidIfNotOracle));
      }
    }
  }
  
  /**
   * Override - check values
   */
  @Override
  protected void onValidateSchema(SchemaValidationResults results) {
    // This node's six attributes are checked before the base validation and before the child
    // loops, so their errors come first in results.
    _validateDegreeOfParallelism(results, getDegreeOfParallelismForAfterInsertSelectCallback());
    _validateDegreeOfParallelism(results, getDegreeOfParallelismForBeforeGenIdsCallback());
    _validateDegreeOfParallelism(results, getDegreeOfParallelismForBeforeInsertSelectCallback());
    _validateDegreeOfParallelism(results, getDegreeOfParallelismForInsertSelect());
    _validateDegreeOfParallelism(results, getDegreeOfParallelismForFKEnable());
    _validateDegreeOfParallelism(results, getDegreeOfParallelismForTableRowCounts());
    
    // The base checks run between the own-attribute checks and the child-entry checks, so their
    // errors sit in the middle of the result order.
    super.onValidateSchema(results);
    // all callbacks sub-nodes
    for (CallbackXMLNode cxm : getCallbacksXMLNodeList()) {
      // A callback entry has only the four callback and insert-select values checked here.
      // FK-enable and row-count are checked on table entries only.
      _validateDegreeOfParallelism(results, cxm.getDegreeOfParallelismForAfterInsertSelectCallback());
      _validateDegreeOfParallelism(results, cxm.getDegreeOfParallelismForBeforeGenIdsCallback());
      _validateDegreeOfParallelism(results, cxm.getDegreeOfParallelismForBeforeInsertSelectCallback());
      _validateDegreeOfParallelism(results, cxm.getDegreeOfParallelismForInsertSelect());
    }    
    // all tables sub-nodes
    for (LoaderTableXMLNode txm : getLoaderTablesXMLNodeList()) {
      // Each table override has only its FK-enable and row-count values checked.
      _validateDegreeOfParallelism(results, txm.getDegreeOfParallelismForFKEnable());
      _validateDegreeOfParallelism(results, txm.getDegreeOfParallelismForTableRowCount());
    }            
    
  }

 
  /**
   * Returns the callbacks node, or an empty one if there is none
   * @return callbacks node
   */
  public CallbacksXMLNode getCallbacksXMLNode() {
    CallbacksXMLNode callbacksXMLNode = getChildElement(CALLBACKS);
    // When the element is missing, a new node is built on each call and is not added as a child
    // here. Edits made to it are not kept on this element.
    return (callbacksXMLNode == null) ? new CallbacksXMLNode() : callbacksXMLNode;
  }

  /**
   * Gets the callbacks list
   * @return callback list
   */
  public List <CallbackXMLNode> getCallbacksXMLNodeList() {
    // Delegates to the container node, so callers get a list even when no callbacks element was
    // written.
    return getCallbacksXMLNode().getCallbacksXMLNodeList();
  }

  /**
   * Returns the loader tables node, or an empty one if there is none
   * @return loader tables node
   */
  public LoaderTablesXMLNode getLoaderTablesXMLNode() {
    LoaderTablesXMLNode loaderTablesXMLNode = getChildElement(LOADERTABLES);
    // Same fallback as getCallbacksXMLNode: a fresh node, not stored, whenever the loader-tables
    // element is absent.
    return (loaderTablesXMLNode == null) ? new LoaderTablesXMLNode() : loaderTablesXMLNode;
  }

  /**
   * Gets the loader tables list
   * @return loader table list
   */
  public List <LoaderTableXMLNode> getLoaderTablesXMLNodeList() {
    // Used by onValidateSchema to reach every per-table override.
    return getLoaderTablesXMLNode().getLoaderTablesXMLNodeList();
  }
  
  
  /**
   * Getters return the attribute converted to Integer by its declaration. None of them checks the
   * range, which happens only in onValidateSchema.
   */
  public Integer getDegreeOfParallelismForBeforeGenIdsCallback() {
    return getTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_BEFORE_GEN_IDS_CALLBACK);
  }
  public Integer getDegreeOfParallelismForBeforeInsertSelectCallback() {
    return getTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_BEFORE_INSERT_SELECT_CALLBACK);
  }
  public Integer getDegreeOfParallelismForInsertSelect() {
    return getTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_INSERT_SELECT);
  }
  public Integer getDegreeOfParallelismForFKEnable() {
    return getTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_FK_ENABLE);
  }
  public Integer getDegreeOfParallelismForAfterInsertSelectCallback() {
    return getTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_AFTER_INSERT_SELECT_CALLBACK);
  }
  public Integer getDegreeOfParallelismForTableRowCounts() {
    return getTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_TABLE_ROW_COUNT);
  }
  
  /**
   * Setters store whatever Integer is given, including out-of-range values. Such values are
   * reported only when the schema is validated again.
   */
  public void setDegreeOfParallelismForBeforeGenIdsCallback(Integer newValue) {
    setTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_BEFORE_GEN_IDS_CALLBACK, newValue);
  }
  public void setDegreeOfParallelismForBeforeInsertSelectCallback(Integer newValue) {
    setTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_BEFORE_INSERT_SELECT_CALLBACK, newValue);
  }
  public void setDegreeOfParallelismForInsertSelect(Integer newValue) {
    setTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_INSERT_SELECT, newValue);
  }
  public void setDegreeOfParallelismForFKEnable(Integer newValue) {
    setTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_FK_ENABLE, newValue);
  }
  public void setDegreeOfParallelismForAfterInsertSelectCallback(Integer newValue) {
    setTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_AFTER_INSERT_SELECT_CALLBACK, newValue);
  }
  /**
   * The singular name here pairs with the plural getter getDegreeOfParallelismForTableRowCounts.
   * Both use the same attribute.
   */
  public void setDegreeOfParallelismForTableRowCount(Integer newValue) {
    setTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_TABLE_ROW_COUNT, newValue);
  }
  
}
