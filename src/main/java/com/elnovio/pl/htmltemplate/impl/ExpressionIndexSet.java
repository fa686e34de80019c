package com.elnovio.pl.htmltemplate.impl;

import java.util.stream.IntStream;

/**
 * A set of expression indexes.
 */
abstract class ExpressionIndexSet {
  /**
   * An empty set containing nothing.
   */
  public static final ExpressionIndexSet EMPTY = new ExpressionIndexSet() {
    @Override
    boolean contains(int index) {
      return false;
    }
  };

  /**
   * @param index The index.
   * @return Whether the given index is in this set.
   */
  abstract boolean contains(int index);

  /**
   * @param indexes An input stream containing the indexes to include.
   * @param expressionCount The number of expressions in the template.
   * @return An instance containing all of the provided indexes.
   */
  static ExpressionIndexSet create(IntStream indexes, int expressionCount) {
    if (expressionCount <= 64) {
      return expressionCount == 0 ? EMPTY : new SmallExpressionIndexSet(indexes);
    } else {
      return new BigExpressionIndexSet(indexes, expressionCount);
    }
  }

  private ExpressionIndexSet() { }

  /**
   * ExpressionIndexSet implementation for which expression count is at most 64.
   */
  private static class SmallExpressionIndexSet extends ExpressionIndexSet {
    private final long _bits;

    private SmallExpressionIndexSet(IntStream indexes) {
      _bits = indexes.asLongStream().reduce(0, (l, r) -> l | (1L << (int)r));
    }

    @Override
    boolean contains(int index) {
      return (_bits & (1L << index)) != 0;
    }
  }

  /**
   * ExpressionIndexSet implementation for which expression count is greater than 64.
   */
  private static class BigExpressionIndexSet extends ExpressionIndexSet {
    private final long[] _bitsArray;

    private BigExpressionIndexSet(IntStream indexes, int expressionCount) {
      int arrayLength = expressionCount / 64 + (expressionCount % 64 == 0 ? 0 : 1);
      _bitsArray = new long[arrayLength];
      indexes.forEach(index -> _bitsArray[index / 64] |= 1L << (index % 64));
    }

    @Override
    boolean contains(int index) {
      long bits = _bitsArray[index / 64];
      return (bits & (1L << (index % 64))) != 0;
    }
  }
}
