// Stand-in for the scripting-language runtime's tokenizer of source code (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

public interface ISourceCodeTokenizer
{
  int nextToken();

  String getTokenAsString();

  boolean isEOF();

  void setCommentsSignificant( boolean bCommentsSignificant );

  void slashSlashComments( boolean bSlashSlashComments );

  void slashStarComments( boolean bSlashStarComments );
}
