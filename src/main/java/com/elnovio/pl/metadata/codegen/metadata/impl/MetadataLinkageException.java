/*
 * Unchecked failure to resolve metadata references. The constructors accept only a lookup miss or
 * a nested linkage failure as the cause, so the chain names each level.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

import com.elnovio.pl.metadata.codegen.metadata.NoSuchMetadataObjectException;

class MetadataLinkageException extends RuntimeException {
  public MetadataLinkageException(String message, NoSuchMetadataObjectException cause) {
    super(message, cause);
  }

  public MetadataLinkageException(String message, MetadataLinkageException cause) {
    super(message, cause);
  }

  public MetadataLinkageException(String message) {
    super(message);
  }
}
