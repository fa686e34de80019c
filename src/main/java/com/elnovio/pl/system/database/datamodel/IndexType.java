/*
 * Lists the index kinds, each with a short name part. getIndexType maps unique and spatial flags
 * to a kind; unique wins when both are set, and normal is returned when neither is.
 */
package com.elnovio.pl.system.database.datamodel;

public enum IndexType {
  normal("N"),
  unique("U"),
  spatial("S"),
  expression("E"),
  nonUniqueExpression("XXX");

  private final String _namePart;

  IndexType(String namePart) {
    _namePart = namePart;
  }

  public String getNamePart() {
    return _namePart;
  }

  public boolean hasUniqueConstraint() {
    // Only unique and expression count as having a unique constraint; nonUniqueExpression does
    // not.
    return this == unique || this == expression;
  }

  public static IndexType getIndexType(boolean isUnique, boolean isSpatial) {
    assert !isSpatial || !isUnique : "We don't expect spatial indexes to be unique";
    if (isUnique) {
      return unique;
    } else if (isSpatial) {
      return spatial;
    }

    return normal;
  }
}
