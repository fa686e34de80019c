package gw.document;

/**
 * Supplies the symbols a document template asks for by name.
 */
public interface SymbolProvider
{
  /**
   * @param name the symbol's name
   * @return the symbol, or null when this provider has no symbol of that name
   */
  Symbol getSymbol( String name );
}
