/*
 * A Gosu method handle with one extra string, returned unchanged by getOriginalSortValue;
 * invocation and the code string work as in GosuMethodHandle.
 */
package com.elnovio.pl.web.config.expression;

public class SortMethodHandle extends GosuMethodHandle {
  private String _originalSortValue;
  public SortMethodHandle(String className, String methodName, String codeString, String originalSortValue) {
    super(className, methodName, codeString);
    _originalSortValue = originalSortValue;
  }

  public String getOriginalSortValue() {
    return _originalSortValue;
  }
}
