package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.xml.XMLNodeBuilderBase;

/**
 * <br/><b>Elements</b><ul>
 * <li>{@link com.elnovio.commons.metadata.schema.dm2.ColumnNode#getParams params}: Specify additional parameters that the data type for this column should use.</li>
 * </ul>
 **/
public class ColumnNodeBuilder extends FieldNodeBaseBuilder<ColumnNode, ColumnNodeBuilder> {

  /**
   * Passing ColumnNode.class fixes the node type that this builder creates.
   */
  public ColumnNodeBuilder() {
    super(ColumnNode.class);
  }

  /**
   * Set the data type of the column and its corresponding field.
   */
  public ColumnNodeBuilder withType(String type) {
    return set(ColumnNode.TYPE, type);
  }

  /**
   * Set the default value for the column.
   */
  public ColumnNodeBuilder withDefault(String defaultValue) {
    // afterMerge copies this value lower-cased into the denorm column when linguistic search is
    // on.
    return set(ColumnNode.DEFAULT, defaultValue);
  }

  /**
   * Set if a staging table will contain a column mapping to the column. Defaults to true when left unset.
   */
  public ColumnNodeBuilder withLoadable(boolean loadable) {
    // The declared default of true applies only when this is never called.
    return set(ColumnNode.LOADABLE, loadable);
  }

  /**
   * Set whether this field will be ignored for purposes of determining if events ought to be generated
   * for an updated entity.  Defaults to false when left unset.
   */
  public ColumnNodeBuilder withIgnoreForEvents(boolean ignoreForEvents) {
    return set(ColumnNode.IGNOREFOREVENTS, ignoreForEvents);
  }

  /**
   * Set if the column is nullable.  Defaults to true since so many tables will include columns which may or may not be
   * required at different points in the case resolution process.  Column, therefore should only be NOT nullable if it
   * is required for basic system operation.
   */
  public ColumnNodeBuilder withNullOK(boolean nullok) {
    // This stores the raw attribute. isNullok() on the built column still returns false if an
    // autoincrement is also set.
    return set(ColumnNode.NULLOK, nullok);
  }

  /**
   * Set whether or not to create a histogram on the column when updating the database statistics.  Defaults to false
   * when left unset.
   */
  public ColumnNodeBuilder withCreatehistogram(boolean createhistogram) {
    return set(ColumnNode.CREATEHISTOGRAM, createhistogram);
  }

  /**
   * Use this to specify additional parameters that the data type for this column should use.
   */
  public ColumnNodeBuilder withParam(XMLNodeBuilderBase<? extends ColumnParamNode, ?> columnParamBuilder) {
    // Each call appends another param in call order. When names repeat, getDataTypeParameters on
    // the built column keeps the value from the last call.
    return withChildListElement(ColumnNode.PARAMS, columnParamBuilder);
  }
}
