/*
 * Gives a typed view of a "callback" element, which names a loader callback and holds parallelism
 * degrees for the stages around it. The name attribute is required. Four Integer attributes cover
 * the callback before id generation, the callbacks before and after the insert select of staging
 * data, and the insert select itself, and none of them declares a default. Each getter reads one
 * attribute, and each setter writes one typed value back.
 */
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

public class CallbackXMLNode extends PLXMLNode {
  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "callback");
  public static String getClassDescription(){
    return "Top level element for parallelism parameters and overrides for individual callbacks";
  }
  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute("name", String.class)
      .required()
      .withDescription("Name of the callback")
      .build();
  /**
   * The description for this attribute gives only the positive-integer range and, unlike the other
   * three attributes, has no "1" entry.
   */
  public static final XMLAttributeDeclaration<Integer> DEGREE_OF_PARALLELISM_FOR_BEFORE_GEN_IDS_CALLBACK = XMLNodeMetadataBuilder.attribute("before-gen-ids-callback-degree-of-parallelism", Integer.class)
      .withDescription("Controls how much parallelism is used for this callback before id generation.\n" +
          "           Currently only applicable to Oracle.\n" +
          "           positive integer less than 1000 - Parallelism, with the specified value as the degree.")
      .build();
  public static final XMLAttributeDeclaration<Integer> DEGREE_OF_PARALLELISM_FOR_BEFORE_INSERT_SELECT_CALLBACK = XMLNodeMetadataBuilder.attribute("before-insert-select-callback-degree-of-parallelism", Integer.class)
      .withDescription("Controls how much parallelism is used for this callback before insert select of staging data.\n" +
          "           Currently only applicable to Oracle.\n" +
          "           \"1\" - No parallelism.\n" +
          "           positive integer less than 1000 - Parallelism, with the specified value as the degree.")
      .build();
  public static final XMLAttributeDeclaration<Integer> DEGREE_OF_PARALLELISM_FOR_AFTER_INSERT_SELECT_CALLBACK = XMLNodeMetadataBuilder.attribute("after-insert-select-callback-degree-of-parallelism", Integer.class)
      .withDescription("Controls how much parallelism is used for this callback after insert select of staging data.\n" +
          "           Currently only applicable to Oracle.\n" +
          "           \"1\" - No parallelism.\n" +
          "           positive integer less than 1000 - Parallelism, with the specified value as the degree.")
      .build();
  /**
   * The only attribute here that describes the insert select itself rather than a callback around
   * it.
   */
  public static final XMLAttributeDeclaration<Integer> DEGREE_OF_PARALLELISM_FOR_INSERT_SELECT = XMLNodeMetadataBuilder.attribute("insert-select-degree-of-parallelism", Integer.class)
      .withDescription("Controls how much parallelism is used for insert select itself.\n" +
          "           Currently only applicable to Oracle.\n" +
          "           \"1\" - No parallelism.\n" +
          "           positive integer less than 1000 - Parallelism, with the specified value as the degree.")
      .build();


  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  public String getName() {
    return getAttributeValue(NAME);
  }
  /**
   * The getters return boxed Integer values, since none of these attributes declares a default.
   */
  public Integer getDegreeOfParallelismForBeforeGenIdsCallback(){
    return getTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_BEFORE_GEN_IDS_CALLBACK);
  }
  public Integer getDegreeOfParallelismForBeforeInsertSelectCallback(){
    return getTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_BEFORE_INSERT_SELECT_CALLBACK);
  }
  public Integer getDegreeOfParallelismForInsertSelect(){
    return getTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_INSERT_SELECT);
  }
  public Integer getDegreeOfParallelismForAfterInsertSelectCallback(){
    return getTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_AFTER_INSERT_SELECT_CALLBACK);
  }
  public void setDegreeOfParallelismForBeforeGenIdsCallback(Integer newValue) {
    setTypedAttributeValue(
        DEGREE_OF_PARALLELISM_FOR_BEFORE_GEN_IDS_CALLBACK,
        newValue
    );
  }
  public void setDegreeOfParallelismForBeforeInsertSelectCallback(Integer newValue) {
    setTypedAttributeValue(
        DEGREE_OF_PARALLELISM_FOR_BEFORE_INSERT_SELECT_CALLBACK,
        newValue
    );
  }
  /**
   * Writes the insert-select-degree-of-parallelism attribute, which is the value
   * getDegreeOfParallelismForInsertSelect reads.
   */
  public void setDegreeOfParallelismForInsertSelectCallback(Integer newValue) {
    setTypedAttributeValue(
        DEGREE_OF_PARALLELISM_FOR_INSERT_SELECT,
        newValue
    );
  }
  public void setDegreeOfParallelismForAfterInsertSelectCallback(Integer newValue) {
    setTypedAttributeValue(
        DEGREE_OF_PARALLELISM_FOR_AFTER_INSERT_SELECT_CALLBACK,
        newValue
    );
  }
}
