package gw.api.quickjump;

import com.elnovio.GWConfigurationException;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.symbol.VariableElement;

import gw.lang.PublishInGosu;
import gw.lang.reflect.IErrorType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

/**
 * Provides a powerful mechanism to navigate from the current page to a parameterized page, using a symbol from the current page as the parameter.
 * <p>
 * Note that this is a specialized command class for common page-to-page navigation involving an object
 * on the current page.
 * <p>
 * If movement to a location doesn't include passing an object from one page to another, then the
 * {@link StaticNavigationCommand} class should be used.
 */
@PublishInGosu
public class ContextualNavigationCommand extends StaticNavigationCommand {
  /**
   * The variable to use for the parameter to the destination page,
   * and the type of the variable passed into the location.
   */
  private String _symbolName;
  private IType _symbolType;

  /**
   * This leaves _symbolName and _symbolType unset; they must be supplied through setSymbolName and
   * setSymbolType before the command is used.
   */
  public ContextualNavigationCommand(String displayName) {
    super(displayName);
  }

  /**
   * @param displayName The name of the command
   * @param targetLocation The name of the location you are going to
   * @param symbolName The name of the symbol being passed into the location
   * @param symbolType The type of the symbol being passed into the location
   */
  public ContextualNavigationCommand(String displayName, String targetLocation, String symbolName, IType symbolType) {
    super(displayName, targetLocation);
    _symbolName = symbolName;
    _symbolType = symbolType;
  }

  @Override
  protected Object[] getLocationArguments() {
    // This assumes a current location holding a variable named _symbolName. canVisitDestination
    // checks both before it reaches this method through super.canVisitDestination.
    return new Object[] {PLDependencies.getNavigator().getTopLocation().getVariable(_symbolName).getValue()};
  }

  @Override
  protected IType[] getLocationArgumentTypes() {
    return new IType[] {_symbolType};
  }

  @Override
  boolean canVisitDestination() {
    Location location = PLDependencies.getNavigator().getTopLocation();
    //there is no current location to take the symbol from
    if (location == null) {
      return false;
    }

    VariableElement var = location.getVariable(_symbolName);
    // The order of these checks matters. super.canVisitDestination builds the destination through
    // getLocationArguments, which dereferences the variable, so the null and type checks must run
    // first.
    return var != null 
      && _symbolType.isAssignableFrom(var.getType()) //do the types match
      && super.canVisitDestination();
  }

  @Override
  IType innerGetChainingInputType() {
    return _symbolType;
  }

  @Override
  public String getKey() {
    //include the symbol type so that commands differing only in symbol type get distinct keys
    return super.getKey() + _symbolType;
  }

  @Override
  public void setSymbolName(String symbolName) {
    super.setSymbolName(symbolName);
    // A null name leaves the previously configured symbol name in place, although super still
    // receives the null.
    if (symbolName != null)
      _symbolName = symbolName;
  }

  @Override
  public void setSymbolType(String symbolType) {
    super.setSymbolType(symbolType);
    if (symbolType != null) {
      // An unresolvable type name fails at configuration time, carrying the type system's error. A
      // null name keeps the previous type.
      IType type = TypeSystem.getByFullName(symbolType);
      if (type instanceof IErrorType) {
        throw new GWConfigurationException("QuickJump command " + getDisplayName() + " specifies an invalid symbol type " + symbolType,
            ((IErrorType) type).getError());
      }
      _symbolType = type;
    }
  }
}
