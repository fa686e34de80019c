package com.elnovio.pl.domain.contact;

/**
 * Typesafe enum for the various constraint types for situations of {role, contacttype} combination.
 * <p/>
 * Specifies the allowable combination of {Contact type, role}.
 */
public class RoleConstraintType extends org.apache.commons.lang.enums.Enum {
  /** Given the current role Contact roles, only one more Contact of the given type can be added. */
  public static final RoleConstraintType EXCLUSIVE = new RoleConstraintType("Exclusive");
  /** Given the current role Contact roles, only one more Contact of the given type is required to be added. */
  public static final RoleConstraintType REQUIRED = new RoleConstraintType("Required");
  /** None of the Contacts of the given type can be added. */
  public static final RoleConstraintType PROHIBITED = new RoleConstraintType("Prohibited");
  /** Given the current role Contact roles, there can be Zero to more Contacts of the given type can be added. */
  public static final RoleConstraintType ZEROTOMORE = new RoleConstraintType("ZeroToMore");

  /**
   * The private constructor keeps the four constants as the only instances. Commons-lang Enum
   * identifies each by its name string, so names must stay unique within this class.
   */
  private RoleConstraintType( String constraintTypeName) {
    super(constraintTypeName);
  }
}
