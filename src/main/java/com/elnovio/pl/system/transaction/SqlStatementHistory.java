/*
 * Keeps the latest SQL statements in a fixed-size ring buffer while counting every statement
 * added; once full, each add overwrites the oldest entry, and iteration yields a copied snapshot
 * from oldest to newest.
 */
package com.elnovio.pl.system.transaction;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

final class SqlStatementHistory implements Iterable<SqlStatement> {
  private final SqlStatement[] _sqlStatementBuffer;
  private int _executedSqlStatementCount = 0;
  private int _size = 0;

  /**
   * sizeLimit must be positive, since every slot index is taken modulo the buffer length.
   */
  SqlStatementHistory(int sizeLimit) {
    _sqlStatementBuffer = new SqlStatement[sizeLimit];
  }

  public void add(@NotNull SqlStatement sqlStatement) {
    _executedSqlStatementCount++;
    // The slot comes from the updated count, so with a limit of 3 the fifth add goes to (5 - 1) %
    // 3 = 1, replacing the second statement, while the size stays 3.
    _sqlStatementBuffer[sqlStatementBufferIndex()] = sqlStatement;
    if (_size < _sqlStatementBuffer.length) {
      _size++;
    }
  }

  @NotNull
  public SqlStatement getLast() {
    if (isEmpty()) {
      throw new NoSuchElementException("SQL statement buffer is empty");
    } else {
      return _sqlStatementBuffer[sqlStatementBufferIndex()];
    }
  }

  public void removeLast() {
    if (_executedSqlStatementCount == 0) {
      throw new NoSuchElementException("SQL statement history is empty");
    }

    _sqlStatementBuffer[sqlStatementBufferIndex()] = null;
    // Stepping the count back makes sqlStatementBufferIndex point at the previous slot, so getLast
    // then returns the statement added before the removed one.
    _executedSqlStatementCount--;
    if (_size > 0) {
      _size--;
    }
  }

  public void clear() {
    _executedSqlStatementCount = 0;
    _size = 0;
    Arrays.fill(_sqlStatementBuffer, null);
  }

  public int executedSqlStatementCount() {
    return _executedSqlStatementCount;
  }

  @Override
  @NotNull
  public Iterator<SqlStatement> iterator() {
    return new BufferIterator(_sqlStatementBuffer, sqlStatementBufferIndex(), _size);
  }

  private int sqlStatementBufferIndex() {
    return (_executedSqlStatementCount - 1) % _sqlStatementBuffer.length;
  }

  public boolean isEmpty() {
    return _size == 0;
  }

  public int size() {
    return _size;
  }

  private static class BufferIterator implements Iterator<SqlStatement> {
    @NotNull
    private final SqlStatement[] _iteratorBuffer;
    private int _iteratorBufferIndex;

    private BufferIterator(@NotNull SqlStatement[] buffer, int bufferIndex, int bufferCount) {
      _iteratorBuffer = new SqlStatement[bufferCount];
      // The copy starts at the oldest held entry: with length 3, the newest at slot 0 and 2
      // entries, (0 - 2 + 3 + 1) % 3 = 2, so slots 2 then 0 are copied.
      final int bufferStartIndex = (bufferIndex - bufferCount + buffer.length + 1) % buffer.length;
      for (int i = 0, j = bufferStartIndex; i < bufferCount; i++, j++) {
        _iteratorBuffer[i] = buffer[j % buffer.length];
      }
    }

    @Override
    public SqlStatement next() {
      if (!hasNext()) {
        throw new NoSuchElementException();
      }
      return _iteratorBuffer[_iteratorBufferIndex++];
    }

    @Override
    public boolean hasNext() {
      return _iteratorBufferIndex < _iteratorBuffer.length;
    }
  }
}
