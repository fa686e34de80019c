package com.elnovio.util.diff.lcs;

/**
 * One element of a diff: kept in both sequences, only in the old one (removed), or only in the new
 * one (added).
 */
public final class DiffEntry<T> {

  public enum Type {
    SAME, REMOVED, ADDED
  }

  private final Type _type;
  private final T _element;

  public DiffEntry(Type type, T element) {
    _type = type;
    _element = element;
  }

  public Type getType() {
    return _type;
  }

  /**
   * The element after "  ", "- " or "+ ", as in a unified diff.
   */
  @Override
  public String toString() {
    return (_type == Type.SAME ? "  " : _type == Type.REMOVED ? "- " : "+ ") + _element;
  }
}
