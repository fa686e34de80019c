package com.elnovio.codegen.api;

import com.elnovio.codegen.CGOutput;

/**
 * Something that can stand in a block of code.
 */
public interface CGStatement {
  void writeStatement(CGOutput out);
}
