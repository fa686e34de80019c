package com.elnovio.pl.web.config.generator;

/**
 * Defines a single change to be applied to a PCF file as part of a refactor operation.
 */
public abstract class PCFRefactorChangeDefinition implements Comparable<PCFRefactorChangeDefinition> {
  private int _offset;

  public PCFRefactorChangeDefinition( int offset ) {
    _offset = offset;
  }

  /**
   * Returns the offset of the character position where the replacement should take place.
   *
   * @return the offset
   */
  public int getOffset() {
    return _offset;
  }

  /**
   * Package-private. Offset alone drives equals and hashCode, so a change must not be moved while
   * it is held in a hash-based collection.
   */
  void setOffset( int offset ) {
    _offset = offset;
  }

  /**
   * The substring replaced at the offset position.
   *
   * @return length of substring
   */
  public abstract int getLengthOfOriginalSubstringToReplace();

  /**
   * Get the marshalled, new substring that will be used to replace the original substring starting at offset.
   * @param origSubstring The original substring that the replacement substring will replace.
   *
   * @return The marshalled, new substring to take its place.
   */
  public abstract String getReplacement( String origSubstring );

  /**
   * Orders changes by ascending offset. For example, offsets 40 and 12 give 28, so the change at
   * 12 sorts first.
   */
  @Override
  public final int compareTo( PCFRefactorChangeDefinition o ) {
    return _offset - o._offset;
  }

  @Override
  public final boolean equals( Object o ) {
    if( this == o ) {
      return true;
    }
    if( o == null || getClass() != o.getClass() ) {
      return false;
    }

    PCFRefactorChangeDefinition that = (PCFRefactorChangeDefinition) o;

    // Two changes of the same class at the same offset are equal whatever their replacement text,
    // so a set keeps only one of them.
    return _offset == that._offset; // Use of compareTo violates the contract of equals.
  }

  @Override
  public final int hashCode() {
    return _offset;
  }
}
