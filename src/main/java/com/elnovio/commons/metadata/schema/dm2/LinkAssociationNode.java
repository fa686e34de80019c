package com.elnovio.commons.metadata.schema.dm2;

/**
 * Link association node; unlike an array association it is not an array
 */
public class LinkAssociationNode extends ArrayAssociationNodeBase {
  public LinkAssociationNode() {
  }

  public static String getClassDescription() {
    return null;
  }

  public String getDefaultElementName() {
    return "link-association";
  }

  /**
   * Reuses the array association parsing from the base class but reports a single reference
   * instead of an array.
   */
  @Override
  public boolean isArray() {
    return false;
  }
}
