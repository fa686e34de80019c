/*
 * Generated code model that writes its files under an output directory, returning their paths, and
 * looks up generated classes by name.
 */
package com.elnovio.pl.metadata.codegen.model;

import com.elnovio.codegen.declarations.CGClassBase;
import com.elnovio.pl.codegen.api.ProgressMonitor;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;

public interface CodeModel {
  Collection<Path> write(Path outputDirectory, ProgressMonitor monitor) throws IOException;

  CGClassBase getClass(String name);
}
