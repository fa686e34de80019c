package com.elnovio.pl.system.database;

/**
 * Acts as a class enum and pulls the typical Tablespaces we use in our data model
 */
@SuppressWarnings({"ClassEscapesDefinedScope"})
public class Tablespace {

  private String _name;

  // The constructor is private, so these five are the only instances and can be compared by
  // reference.
  public static final Tablespace ADMIN = new Tablespace("ADMIN");
  public static final Tablespace INDEX = new Tablespace("INDEX");
  public static final Tablespace OP = new Tablespace("OP");
  public static final Tablespace STAGING = new Tablespace("STAGING");
  public static final Tablespace TYPELIST = new Tablespace("TYPELIST");
  
  // Lists every instance in declaration order.
  public static final Tablespace[] TABLESPACES = new Tablespace[] { ADMIN, INDEX, OP, STAGING, TYPELIST };

  private Tablespace(String name) {
    _name = name;
  }
    
  public String getName() {
    return _name;
  }
}
