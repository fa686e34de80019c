package com.elnovio.codegen.types;

/**
 * {@code ? extends} a bound, as a type argument. Gosu has no wildcards, so there the bound is
 * written.
 */
public class CGWildcardType extends CGType {
  private final CGType _bound;

  public CGWildcardType(CGType bound) {
    _bound = bound;
  }

  @Override
  public String getName() {
    return "? extends " + _bound.getName();
  }

  @Override
  public void write(com.elnovio.codegen.CGOutput out) {
    if (out.isGosu()) {
      _bound.write(out);
    } else {
      out.print(getName());
    }
  }
}
