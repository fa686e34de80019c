package com.elnovio.pl.system.expression;

import com.elnovio.util.ArgCheck;

import gw.lang.GosuShop;
import gw.lang.debugger.AbstractActivationContext;
import gw.lang.parser.IScope;
import gw.lang.parser.ISymbol;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IType;
import gw.util.CaseInsensitiveSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>This class represents a set of symbols together with their types and values.</p>
 */
public class SymbolSet implements ISymbolSet {
  private SymbolSetSymbolTable _symbolTable;
  private IScope _topScope;

  /**
   * A special symbol set that is empty.
   */
  public static final SymbolSet EMPTY_SET = new EmptySymbolSet();
  
  /**
   * A special symbol table that is empty.
   */
  public static final ISymbolTable EMPTY_TABLE = new EmptySymbolSet().getSymbols();

  /**
   * Constructs an empty parser symbol set.
   */
  public SymbolSet() {
    // The table is built before the scope is pushed on it, and the constructors that call this()
    // depend on _topScope existing before their first add.
    _symbolTable = new SymbolSetSymbolTable( true );
    // Every symbol in this set lives in this one isolated scope. size, iterator, equals and
    // filterSymbols all read only this scope.
    _topScope = _symbolTable.pushIsolatedScope( new AbstractActivationContext( this ) { @Override public String getLabel() { return "SymbolSet";} } );
  }

  /**
   * Constructs an uninitialized symbol set.
   * @param nastyHack a nasty hack to disambiguate this from {@link #SymbolSet(gw.lang.parser.ISymbol)}
   */
  protected SymbolSet( boolean nastyHack ) {
  }

  /**
   * Constructs a symbol set with a single symbol.
   * @param symbol the symbol to add to the set
   */
  public SymbolSet( ISymbol symbol ) {
    this();

    add( symbol );
  }
  
  /**
   * Constructs a symbol set with a single symbol.
   * @param name The name of the symbol
   * @param type The type of the symbol
   * @param value The value of the symbol
   */
  public SymbolSet( String name, IType type, Object value ) {
    this();

    add( name, type, value );
  }

  /**
   * Constructs a new symbol set with all the symbols from the specified set.
   * @param symbols the symbols to add to the new set
   */
  public SymbolSet( SymbolSet symbols ) {
    this();

    // The same ISymbol objects are shared, not copied. add re-points each one's dynamic symbol
    // table at this new set, so the source set's symbols now refer to this table.
    for( Iterator iterator = symbols.iterator(); iterator.hasNext(); ) {
      ISymbol symbol = (ISymbol) iterator.next();

      add( symbol );
    }
  }

  /**
   * Constructs a new symbol set with all the symbols from the specified parser symbol table.
   * @param symbols the symbols to add to the new set
   */
  public SymbolSet( ISymbolTable symbols ) {
    this();

    // Symbols whose case-insensitive names collide replace each other, so the last one iterated
    // wins.
    for( Iterator iterator = symbols.getSymbols().values().iterator(); iterator.hasNext(); ) {
      ISymbol symbol = (ISymbol) iterator.next();

      add( symbol );
    }
  }

  /**
   * Adds a symbol to this symbol set.  Replaces any existing symbol with the same name.
   * @param symbol the symbol to add
   */
  public void add( ISymbol symbol ) {
    // A null type is rejected before anything is stored, so a failed add leaves the set unchanged.
    if( symbol.getType() == null ) {
      throw new IllegalArgumentException( "Symbol \"" + symbol.getName() + "\" cannot have a null type" );
    }

    // The key is the case-insensitive name, so "Foo" and "foo" replace each other. The passed
    // symbol itself is changed to point at this set's table.
    _topScope.put( symbol.getCaseInsensitiveName(), symbol );
    symbol.setDynamicSymbolTable(getSymbolTable());
  }

  /**
   * Adds a symbol named after the relative name of its type to this symbol set.  Replaces any existing symbol
   * with the same name.
   * @param type the type of the symbol to add
   * @param value the value of the symbol to add
   */
  public void add( IType type, Object value ) {
    // The name comes from the type, so two values of the same type overwrite each other.
    add( type.getRelativeName(), type, value );
  }

  /**
   * Adds a symbol to this symbol set.  Replaces any existing symbol with the same name.
   * @param name the name of the symbol
   * @param type the type of the symbol
   * @param value the value of the symbol
   */
  public void add( CharSequence name, IType type, Object value ) {
    // Null types are caught here, before a symbol is created.
    ArgCheck.nonNull( type, "symbolType" );

    add( GosuShop.createSymbol( name, type, value ) );
  }

  /**
   * Adds all of the symbols from another symbol set.
   * @param set the other symbol set
   */
  public void addAll( SymbolSet set ) {

    // Replace all of the symbols in the current set with the symbols in the
    // one being merged into this one.  This has the effect of overriding any
    // existing symbols with new ones if their names match.

    for( Iterator iterator = set.iterator(); iterator.hasNext(); ) {
      ISymbol symbol = (ISymbol) iterator.next();

      // The symbols are shared with the other set and re-pointed at this set's table.
      add( symbol );
    }
  }

  /**
   * Determines whether a symbol with the specified name exists in this set.
   * @param name the symbol name to query
   * @return true if the symbol exists, false otherwise
   */
  public boolean isSymbolDefined( String name ) {
    return get( name ) != null;
  }

  /**
   * Returns the symbol with the specified name.
   * @param name the symbol name
   * @return the symbol or null if not defined
   */
  public ISymbol get( String name ) {
    return (ISymbol) _topScope.get( name );
  }

  /**
   * Returns the value associated with a symbol in this set.
   * @param name the name of the symbol
   * @return the symbol value or null if not found
   */
  public Object getValue( String name ) {
    ISymbol symbol = get( name );
    return symbol == null
        ? null
        : symbol.getValue();
  }

  /**
   * Returns an iterator that iterates over the symbols in this set.
   * @return an iterator over symbols in this set
   */
  public Iterator iterator() {
    return _topScope.values().iterator();
  }

  public ISymbol[] toArray() {
    Collection values = _topScope.values();
    // The array is sized to the current count. It is an empty array when the set is empty.
    return (ISymbol[]) values.toArray( new ISymbol[values.size()] );
  }

  /**
   * Filters out symbols from this set that are not in a given set.
   * @param allowedSymbolNames a set of symbol names that must remain in this symbol set
   */
  public void filterSymbols( CaseInsensitiveSet allowedSymbolNames ) {
    // Keys are the case-insensitive names stored by add. An empty allowed set removes every
    // symbol.
    for( Iterator iterator = _topScope.entrySet().iterator(); iterator.hasNext(); ) {
      Map.Entry symbolEntry = (Map.Entry) iterator.next();
      if( !allowedSymbolNames.contains( symbolEntry.getKey() ) ) {
        // Removal goes through the iterator so that entries are not removed from the map behind
        // the loop's back.
        iterator.remove();
      }
    }
  }

  /**
   * Returns the number of symbols in this symbol set.
   * @return the symbol count
   */
  public int size() {
    return _topScope.size();
  }

  /**
   * Returns the parser symbol table for this symbol set.
   * @return the parser symbol table
   */
  public SymbolSetSymbolTable getSymbols() {
    return _symbolTable;
  }

  /**
   * Returns the parser symbol table for this symbol set.
   * @return the parser symbol table
   */
  public ISymbolTable getSymbolTable() {
    // This is the same object that getSymbols returns, typed as the interface.
    return _symbolTable;
  }

  public boolean equals( Object o ) {
    if( this == o ) return true;
    if( !(o instanceof SymbolSet) ) return false;

    final SymbolSet symbolSet = (SymbolSet) o;

    // Only the top scopes are compared. The symbol tables are ignored, matching hashCode.
    return getTopScope().equals( symbolSet.getTopScope() );
  }

  protected IScope getTopScope() {
    return _topScope;
  }

  public int hashCode() {
    int result;
    // _topScope is null only when the uninitialized protected constructor was used.
    result = (_topScope != null ? _topScope.hashCode() : 0);
    return result;
  }

  public String toString() {
    // Example output: "a = 1, b = null". The empty set gives "".
    StringBuffer result = new StringBuffer();
    boolean first = true;
    for( Iterator iterator = iterator(); iterator.hasNext(); ) {
      ISymbol symbol = (ISymbol) iterator.next();

      if( first ) {
        first = false;
      }
      else {
        result.append( ", " );
      }

      result.append( symbol.getName() ).append( " = " ).append( symbol.getValue() );
    }

    return result.toString();
  }

  /**
   * Every inherited add(CharSequence, ...) and add(IType, ...) call ends in add(ISymbol), which
   * throws here. The set therefore stays empty.
   */
  private static class EmptySymbolSet extends SymbolSet {
    public void add( ISymbol symbol ) {
      throw new UnsupportedOperationException();
    }
    
    public void add( String id, IType type, Object value ) {
      throw new UnsupportedOperationException();
    }

    public void addAll( SymbolSet set ) {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * PCF variable calls map onto the ordinary symbol lookup. Both variable maps are the same symbol
   * map, and there is never a "this" class symbol.
   */
  public static class SymbolSetSymbolTable extends StandardSymbolTable {

    public SymbolSetSymbolTable() {

    }

    /**
     * SymbolSet() passes true, so its tables start with the common symbols defined.
     */
    public SymbolSetSymbolTable( boolean defineCommonSymbols ) {
      super( defineCommonSymbols );
    }

    public ISymbol getPCFVariable( CharSequence pcfVariableName ) {
      return getSymbol( pcfVariableName );
    }

    public void putPCFVariable( ISymbol symbol ) {
      putSymbol( symbol );
    }

    public Map getVariables() {
      return getSymbols();
    }

    public Map getClassVariables() {
      return getSymbols();
    }

    public ISymbol getThisClassSymbol() {
      return null;
    }
  }
}
