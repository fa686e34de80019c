/*
 * Implemented by objects whose name references are resolved against the analyzer by link.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

interface Linkable {
  void link(MetadataAnalyzerImpl metadataAnalyzer) throws MetadataLinkageException;
}
