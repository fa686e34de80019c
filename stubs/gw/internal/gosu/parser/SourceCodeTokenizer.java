// Stand-in for the scripting-language runtime's tokenizer of source code over java.io.StreamTokenizer (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.parser;

import gw.lang.parser.ISourceCodeTokenizer;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;

public class SourceCodeTokenizer implements ISourceCodeTokenizer
{
  private final StreamTokenizer _tokenizer;

  public SourceCodeTokenizer( CharSequence source )
  {
    _tokenizer = new StreamTokenizer( new StringReader( source.toString() ) );
    _tokenizer.ordinaryChar( '/' );
    _tokenizer.wordChars( '_', '_' );
  }

  public int nextToken()
  {
    try
    {
      return _tokenizer.nextToken();
    }
    catch( IOException e )
    {
      throw new IllegalStateException( e );
    }
  }

  public String getTokenAsString()
  {
    switch( _tokenizer.ttype )
    {
      case StreamTokenizer.TT_WORD:
      case '"':
      case '\'':
        return _tokenizer.sval;
      case StreamTokenizer.TT_NUMBER:
        // StreamTokenizer parses every number as a double, so 1 reads back here as "1.0", while
        // the runtime's own tokenizer gives a number token as written in the source.
        return String.valueOf( _tokenizer.nval );
      case StreamTokenizer.TT_EOF:
      case StreamTokenizer.TT_EOL:
        return null;
      default:
        return String.valueOf( (char)_tokenizer.ttype );
    }
  }

  public boolean isEOF()
  {
    return _tokenizer.ttype == StreamTokenizer.TT_EOF;
  }

  public void setCommentsSignificant( boolean bCommentsSignificant )
  {
    _tokenizer.slashSlashComments( !bCommentsSignificant );
    _tokenizer.slashStarComments( !bCommentsSignificant );
  }

  public void slashSlashComments( boolean bSlashSlashComments )
  {
    _tokenizer.slashSlashComments( bSlashSlashComments );
  }

  public void slashStarComments( boolean bSlashStarComments )
  {
    _tokenizer.slashStarComments( bSlashStarComments );
  }
}
