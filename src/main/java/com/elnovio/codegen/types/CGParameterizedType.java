/*
 * Models a generic type as a raw type plus a copied list of type arguments. getName joins the
 * arguments' names, while write prints each argument through its own write, so each keeps its
 * language-specific form.
 */
package com.elnovio.codegen.types;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A generic type with type arguments. Without arguments it is written with the diamond in Java
 * and raw in Gosu, which infers them.
 */
public class CGParameterizedType extends CGType {
  private final CGType _rawType;
  private final List<CGType> _typeArguments;

  public CGParameterizedType(CGType rawType, List<CGType> typeArguments) {
    _rawType = rawType;
    // Copies the list, so later changes to the caller's list do not alter this type.
    _typeArguments = new ArrayList<>(typeArguments);
  }

  public CGType getRawType() {
    return _rawType;
  }

  public List<CGType> getTypeArguments() {
    return _typeArguments;
  }

  @Override
  public String getName() {
    return _rawType.getRawName() + "<" + _typeArguments.stream().map(CGType::getName).collect(Collectors.joining(", ")) + ">";
  }

  @Override
  public String getRawName() {
    return _rawType.getRawName();
  }

  @Override
  public void write(com.elnovio.codegen.CGOutput out) {
    out.print(getRawName());
    // In Gosu an empty argument list prints only the raw name; in Java it falls through and prints
    // <>.
    if (_typeArguments.isEmpty() && out.isGosu()) {
      return;
    }
    out.print("<");
    for (int i = 0; i < _typeArguments.size(); i++) {
      // With String and Integer as arguments, no separator comes before String and ", " comes
      // before Integer.
      out.print(i == 0 ? "" : ", ");
      _typeArguments.get(i).write(out);
    }
    out.print(">");
  }
}
