/*
 * A message with a line and column. toString() formats it as "(line, column): message", for
 * example "(3, 5): Empty script for display name Default".
 */
package com.elnovio.pl.system.entity.displayName;

import gw.xml.FileNameAndLineNumber;

public class DisplayNameValidationIssue
{
  private String issue;
  private int line;
  private int column;

  public DisplayNameValidationIssue( String issue, int line, int column )
  {
    this.issue = issue;
    this.line = line;
    this.column = column;
  }

  public DisplayNameValidationIssue( String issue, FileNameAndLineNumber location )
  {
    this( issue, location != null ? location.getLineNumber() : 0, location != null ? location.getColumnNumber() : 0 );
  }

  @Override
  public String toString() 
  {
      return "(" + line + ", " + column + "): " + issue;
  }

  public int getLine() {
    return line;
  }

  public int getColumn() {
    return column;
  }

  public String getMessage() {
    return issue;
  }
}
