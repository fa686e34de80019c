/*
 * Describes one stored procedure, function or Java source in the database by name, numeric type
 * and source text. Schemas sort first by type code and then by name. Equality also requires equal
 * source text. Type codes can be given directly or taken from a DBProcType's sort order.
 */
package com.elnovio.pl.system.database.datamodel;

/**
 *
 * Holds information about a stored procedure in the database.
 *
 */
public class StoredProcedureSchema implements Comparable {

  private String _name;
  private int    _type;
  private String _text;
  private DBProcType _dbProcType;

  // values for _type:
  public static final int STORED_PROCEDURE = 0;
  public static final int FUNCTION         = 1;
  public static final int JAVA_SOURCE      = 2;

  public StoredProcedureSchema( String name, int type, String text ) {
    _name = name;
    _type = type;
    _text = text;
  }

  /**
   * The type code is the procedure type's sort order, so schemas still sort by type first.
   */
  public StoredProcedureSchema( String name, DBProcType dbProcType, String text ) {
    // Because the sort order becomes _type, getStoredProcedureTypeString names it only when it is
    // 0, 1 or 2.
    this( name, dbProcType.getSortOrder(), text );
    _dbProcType = dbProcType;
  }

  public String getName() {
    return _name;
  }

  public int getType() {
    return _type;
  }

  public String getText() {
    return _text;
  }

  /**
   * Null when built from a plain type code.
   */
  public DBProcType getDbProcType() {
    return _dbProcType;
  }

  public static String getStoredProcedureTypeString( int type ) {
    switch ( type ) {
      case STORED_PROCEDURE :
        return "Stored procedure";
      case FUNCTION :
        return "Function";
      case JAVA_SOURCE :
        return "Java source";
      default :
        return "Undefined type";
    }
  }

  public int compareTo( Object obj ) {
    StoredProcedureSchema other = (StoredProcedureSchema) obj;
    // Type code 0 sorts before 1 and 2; equal types compare by name. This can return 0 for two
    // schemas that equals treats as different, because their text differs.
    return ( _type > other.getType() ? 1 :
           ( _type < other.getType() ?  -1 :
             _name.compareTo( other.getName() )));
  }

  public int hashCode()
  {
	// Hashes only the name, which stays consistent with equals since equal schemas always have
	// equal names.
	return _name.hashCode();
  }

  public boolean equals( Object obj ) {
    if ( !( obj instanceof StoredProcedureSchema ) ) {
      return false;
    }
    StoredProcedureSchema other = (StoredProcedureSchema) obj;
    // Throws NullPointerException if this schema's name or text is null.
    return _name.equals( other.getName() ) &&
        _type == other.getType() &&
        _text.equals( other.getText() );
  }
}
