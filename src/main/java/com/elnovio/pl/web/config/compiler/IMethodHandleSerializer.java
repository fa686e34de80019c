/*
 * Rebuilds an IMethodHandle from a compiled field that holds exactly one of four forms, checked in
 * order: a Gosu method, a sort method, a typed constant, or a JavaScript expression. The first
 * form present decides the handle, and a field with none throws. Constants are dispatched on a
 * type name string.
 */
package com.elnovio.pl.web.config.compiler;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.compiler.pb.CompiledPCFProtos;
import com.elnovio.pl.web.config.expression.BooleanMethodHandle;
import com.elnovio.pl.web.config.expression.DisplayKeyMethodHandle;
import com.elnovio.pl.web.config.expression.GosuMethodHandle;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.expression.IntegerMethodHandle;
import com.elnovio.pl.web.config.expression.JavascriptMethodHandle;
import com.elnovio.pl.web.config.expression.SortMethodHandle;
import com.elnovio.pl.web.config.expression.StringMethodHandle;

public class IMethodHandleSerializer implements FieldSerializer<IMethodHandle> {
  public CompiledFieldType expectedFieldType() {
    return CompiledFieldType.MethodHandle;
  }

  public IMethodHandle deserializeValue(PCFElementConfig parent, CompiledPCFProtos.Field value) {
    if (value.hasGosuMethod()) {
      return constructGosuMethodHandle(value.getGosuMethod());
    } else if (value.hasSortMethod()) {
      return constructSortMethodHandle(value.getSortMethod());
    } else if (value.hasConstant()) {
      return constructConstantMethodHandle(value.getConstant());
    } else if (value.hasJavascriptExpression()) {
      return constructJavascriptMethodHandle(value.getJavascriptExpression());
    } else {
      throw new IllegalArgumentException("No method type set");
    }
  }

  /**
   * Class, method name and source text are passed through unchanged to the handle.
   */
  private IMethodHandle constructGosuMethodHandle(CompiledPCFProtos.GosuMethod node) {
    String cls = node.getClazz();
    String method = node.getMethod();
    String codeString = node.getSrc();
    return new GosuMethodHandle(cls, method, codeString);
  }

  /**
   * Public because ListFieldSerializer also calls it for sort-method list elements; it adds the
   * original sort value to the Gosu method parts.
   */
  public IMethodHandle constructSortMethodHandle(CompiledPCFProtos.SortMethod node) {
    String cls = node.getClazz();
    String method = node.getMethod();
    String codeString = node.getSrc();
    String originalSortValue = node.getOriginalSortValue();
    return new SortMethodHandle(cls, method, codeString, originalSortValue);
  }

  private IMethodHandle constructConstantMethodHandle(CompiledPCFProtos.Constant node) {
    String type = node.getType();
    String value = node.getValue();
    // Type names are matched exactly, so "string" or "Long" throw IllegalArgumentException.
    switch (type) {
      case "String":
        return new StringMethodHandle(value);
      case "DisplayKey":
        return new DisplayKeyMethodHandle(value);
      case "Boolean":
        // Boolean constants come from a valueOf factory rather than a new instance.
        return BooleanMethodHandle.valueOf(value);
      case "Integer":
        return new IntegerMethodHandle(value);
      default:
        throw new IllegalArgumentException("Unexpected type " + type);
    }
  }

  private IMethodHandle constructJavascriptMethodHandle(CompiledPCFProtos.JavascriptExpression node) {
    String value = node.getSrc();
    return new JavascriptMethodHandle(value);
  }
}
