/*
 * Turns a codegen request into a code model ready to write.
 */
package com.elnovio.pl.metadata.codegen.model;

import com.elnovio.pl.metadata.codegen.request.CodegenRequest;

public interface CodeModelGenerator {
  CodeModel generate(CodegenRequest request);
}
