package gw.xml.parser2;

import com.elnovio.pl.web.config.PCFElementConfig;

import gw.lang.parser.IParseIssue;
import gw.xml.FileNameAndLineNumber;

/**
 * Comparable so errors can be sorted. Issue line and column locate the problem inside the
 * expression, not inside the file.
 */
public interface IVerificationError extends Comparable<IVerificationError>{

  FileNameAndLineNumber getFileNameAndLineNumber();

  PCFElementConfig getConfig();

  String getMessage();

  String getAttribute() ;

  IParseIssue getIssue();

  /** Line number of the error in the source expression for which the issue is created */
  int getIssueLine();

  /** Column number of the error in the source expression for which the issue is created */
  int getIssueColumn();

}
