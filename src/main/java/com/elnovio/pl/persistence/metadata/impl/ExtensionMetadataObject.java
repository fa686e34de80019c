/*
 * Package-private base, so only classes in this package can extend it.
 */
package com.elnovio.pl.persistence.metadata.impl;

abstract class ExtensionMetadataObject extends WritableMetadataObject
{
  ExtensionMetadataObject()
  {
    super();
  }
}
