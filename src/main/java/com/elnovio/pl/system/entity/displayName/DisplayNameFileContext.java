package com.elnovio.pl.system.entity.displayName;

/**
 * Tells the script parser where a display name expression comes from: the displayNames node it was
 * declared in.
 */
class DisplayNameFileContext {
  private final DisplayNameNode _node;

  DisplayNameFileContext(DisplayNameNode node) {
    _node = node;
  }
}
