package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.xml.XMLNodeBuilderBase;

/**
 * <br/><b>Elements</b><ul>
 * <li>{@link com.elnovio.commons.metadata.schema.dm2.ColumnOverrideNode#getParams params}: Specify additional parameters that the data type for this column should use.</li>
 * </ul>
 **/
public class ColumnOverrideNodeBuilder extends FieldOverrideNodeBaseBuilder<ColumnOverrideNode, ColumnOverrideNodeBuilder> {

  /**
   * Passing ColumnOverrideNode.class fixes the node type that this builder creates. The attributes
   * set below are the ones declared on that class.
   */
  public ColumnOverrideNodeBuilder() {
    super(ColumnOverrideNode.class);
  }

  /**
   * Set the data type of the column and its corresponding field.
   */
  public ColumnOverrideNodeBuilder withType(String type) {
    return set(ColumnOverrideNode.TYPE, type);
  }

  /**
   * Set the default value for the column.
   */
  public ColumnOverrideNodeBuilder withDefault(String defaultValue) {
    return set(ColumnOverrideNode.DEFAULT, defaultValue);
  }

  /**
   * Set if the column is nullable.
   */
  public ColumnOverrideNodeBuilder withNullOK(boolean nullok) {
    // This sets only the nullok attribute of the override node.
    return set(ColumnOverrideNode.NULLOK, nullok);
  }

  /**
   * Set whether or not to create a histogram on the column when updating the database statistics.
   */
  public ColumnOverrideNodeBuilder withCreatehistogram(boolean createhistogram) {
    return set(ColumnOverrideNode.CREATEHISTOGRAM, createhistogram);
  }

  /**
   * Use this to specify additional parameters that the data type for this column should use.
   */
  public ColumnOverrideNodeBuilder withParam(XMLNodeBuilderBase<? extends ColumnParamNode, ?> columnParamBuilder) {
    // Each call appends another param, and they are kept in call order.
    return withChildListElement(ColumnOverrideNode.PARAMS, columnParamBuilder);
  }
}
