package com.elnovio.codegen.types;

import com.elnovio.codegen.CGOutput;
import com.elnovio.codegen.api.CGExpr;

import java.util.Arrays;

/**
 * A type named in generated code. {@link #getName()} is the fully qualified name with any type
 * arguments, e.g. {@code java.util.List<java.lang.String>}. Types order and compare equal by that
 * name.
 */
public abstract class CGType implements Comparable<CGType> {

  public abstract String getName();

  /**
   * The type without type arguments, as written before a static member or after {@code new}.
   */
  public String getRawName() {
    return getName();
  }

  public void write(CGOutput out) {
    out.print(getName());
  }

  public boolean isPrimitive() {
    return false;
  }

  /**
   * The type itself as an expression, to reach static members: {@code ref()} of java.util.List is
   * {@code java.util.List}.
   */
  public CGExpr ref() {
    return out -> out.print(getRawName());
  }

  /**
   * A static member of this type, written as given: {@code staticRef("TYPE")} is {@code X.TYPE}.
   */
  public CGExpr staticRef(String member) {
    return out -> out.print(getRawName()).print(".").print(member);
  }

  public CGExpr staticRef(CGExpr member) {
    return out -> {
      out.print(getRawName()).print(".");
      member.write(out);
    };
  }

  /**
   * The class literal: {@code X.class} in Java, the type name in Gosu.
   */
  public CGExpr dotclass() {
    return out -> out.print(getRawName()).print(out.isGosu() ? "" : ".class");
  }

  /**
   * This type with type arguments; no arguments gives the diamond {@code <>} in Java.
   */
  public CGType narrow(CGType... typeArguments) {
    return new CGParameterizedType(this, Arrays.asList(typeArguments));
  }

  /**
   * The wrapper type of a primitive; any other type is returned as is.
   */
  public CGType boxify() {
    return this;
  }

  public CGType array() {
    return new CGArrayType(this);
  }

  /**
   * {@code ? extends} this type.
   */
  public CGType wildcard() {
    return new CGWildcardType(this);
  }

  @Override
  public int compareTo(CGType other) {
    return getName().compareTo(other.getName());
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof CGType && getName().equals(((CGType) o).getName());
  }

  @Override
  public int hashCode() {
    return getName().hashCode();
  }

  @Override
  public String toString() {
    return getName();
  }
}
