package com.elnovio.tools.codegen.javasourcegen;

/**
 *  Convenience class for formatting java statements 
 */
class JCodeStatement {

  // the actual statement 
  private  StringBuffer value = null;

  // default indentation value
  public static short DEFAULT_INDENTSIZE = 4;  

  // indentation level
  private short indentSize = DEFAULT_INDENTSIZE;    
  
  /** default constructor 
   */
  JCodeStatement() {
    value = new StringBuffer();
  }
  
  /** 
   *  Construct the baseline "template" 
   * 
   * @param statement String
   */
  JCodeStatement(final String statement) {
    this();
    value.append(statement);
  }
  
  /** 
   * Expose an api for overriding the default indent 
   * 
   * @param statement String
   * @param indentSize short
   */  
  JCodeStatement(final String statement, final short indentSize) {
    // Runs after the delegating constructors, so this indent overrides the default.
    this(statement);
    this.indentSize = indentSize;
  }
    
  /**
   * 
   * @param segment String substring to add to the current value
   */
  void append(final String segment) {
    // Appends to the statement text only. The indent is added by toString.
    value.append(segment);
  }
  
  short getIndent() {
    return indentSize; 
  }

  String getStatement() {
    return value.toString();
  } 
  
  /**
   * generate a string representation of this codeStatement instance
   */
  public String toString() {
    // The capacity is exact: indentSize spaces plus the text. For example, indent 4 and "int x;"
    // give "    int x;", which is 10 characters.
    StringBuffer sb = new StringBuffer(indentSize + value.length());
    
    for (int i=0; i < indentSize; i++) {
      sb.append(' ');    
    }

    sb.append(value.toString());
    
    return sb.toString();
  }  
}
