/*
 * Base for list-valued fields: subclasses supply the container and how to place an element, while
 * deserializeValue walks the protobuf elements in order and converts each one.
 */
package com.elnovio.pl.web.config.compiler;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.compiler.pb.CompiledPCFProtos;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.loader.ConfigDeserializer;

public abstract class ListFieldSerializer<T> implements FieldSerializer<T> {
  protected abstract T createResult(int size);

  protected abstract void setResultElement(T result, int index, Object value);

  public T deserializeValue(PCFElementConfig parent, CompiledPCFProtos.Field value) {
    T result = createResult(value.getElementCount());
    for (int i = 0; i < value.getElementCount(); i++) {
      CompiledPCFProtos.Element child = value.getElementList().get(i);
      // A class attribute is allowed only when it names java.lang.String; any other class name is
      // thrown as the exception message.
      if (child.hasClazz()) {
        if (!"java.lang.String".equals(child.getClazz())) {
          throw new IllegalArgumentException(child.getClazz());
        }
        setResultElement(result, i, child.getValue());
      } else if (child.getConfigCount() == 1) {
        PCFElementConfig childConfig = ConfigDeserializer.deserialize(parent, child.getConfig(0));
        setResultElement(result, i, childConfig);
      } else if (child.hasSortMethod()) {
        IMethodHandle sortMethod = new IMethodHandleSerializer().constructSortMethodHandle(child.getSortMethod());
        setResultElement(result, i, sortMethod);
      } else {
        throw new IllegalArgumentException("No class attribute specified, and no children");
      }
    }
    return result;
  }
}
