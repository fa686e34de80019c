/*
 * Callback that receives a class name with its base and new file bytes.
 */
package com.elnovio.tools.codegen;

public interface CodegenToolTestingCallback {
  public void notifyOfChange(String className, byte[] baseFileBytes, byte[] newFileBytes);
}
