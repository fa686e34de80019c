package com.elnovio.pl.persistence.metadata.impl;

/**
 * Allows metadata objects to have an opt-in "full description".
 */
public interface WritableFullDescriptionable {
  /**
   * Set the full description text.
   */
  void setFullDescription(String fullDescription);
  
  /**
   * Get the full description text.
   */
  String getFullDescription();
}
