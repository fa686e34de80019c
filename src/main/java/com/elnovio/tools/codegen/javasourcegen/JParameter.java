package com.elnovio.tools.codegen.javasourcegen;

/**
 * Simple class for representing the low level
 * details of a java method parameter.   Metadata
 * currently supported are the parameter type (JType) 
 * and the parameter's name. 
 */ 
public class JParameter {

  private JType  type = null;
  private String name = null;
  
  /**
   * Build a parameter.  Producer must provide a type
   * @param type JType
   * @param name String
   * @throws IllegalArgumentException
   */
  public JParameter(JType type, String name) throws IllegalArgumentException {
    // The type is checked first, so a null type throws before the name is stored. The name may be
    // null.
    setType(type);    
    setName(name);
  }

  /**
   * retrieve the parameter's name
   * @return String
   */
  public String getName() {
    return name;
  }

  /**
   * retrieve the datatype for this parameter
   * @return JType
   */
  public JType getType() {
    return type;
  }

  /**
   * 
   * @param name String
   */
  public void setName(final String name) {
    this.name = name;
  }

  /**
   * 
   * @param type JType
   * @throws IllegalArgumentException
   */
  public void setType(final JType type) throws IllegalArgumentException {
    // Rejecting null here keeps toString from failing on type.
    if ( type == null ) {
      String err = "A Parameter cannot have a null type.";
        throw new IllegalArgumentException(err);
    } else {
      this.type = type;
    }
  }

  /**
   * Returns string representation for this JParameter 
   *
   * @return String
   */
   public String toString() {
     // Renders as the type, a space and the name, e.g. "int count". A null name prints as "null".
     StringBuffer sb = new StringBuffer(type.toString());
     sb.append(' ');
     sb.append(name);
     return sb.toString();
   }
}
