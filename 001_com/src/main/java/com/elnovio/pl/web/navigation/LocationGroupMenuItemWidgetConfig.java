/*
 * Configuration for a widget nested under an implicit menu item that points at a location group.
 * With sub-children processing on, precompile copies the target group's implicit items, built with
 * wrapping, in as its own children, so nested groups become nested menus. Its variables are clones
 * of the target group's constructor parameter variables, which are added to the symbol table and,
 * through the inner code generator, to the generated type. The target group config is resolved
 * lazily from its id through the type system.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.config.IPCFType;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFSymbolScope;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.codegen.PCFClassCodeGeneratorDelegate;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.OneArgStatement;
import com.elnovio.pl.web.config.metadata.PCF2TypeLoader;
import com.elnovio.pl.web.menus.MenuItemWidgetConfig;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.symbol.VariableElementConfig;
import com.elnovio.pl.web.widget.WidgetConfig;

import gw.lang.GosuShop;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.TypeSystem;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.set.ListOrderedSet;

public class LocationGroupMenuItemWidgetConfig extends WidgetConfig implements GeneratesClassCode {

  private LocationGroupConfig _locationGroup;
  /**
   * A statement named refresh that takes a Destination called destination; initializeMethods sets
   * its body.
   */
  private final OneArgStatement _refreshMethod;
  private boolean _shouldProcessSubChildren;
  /**
   * The item this widget sits under; its action listener supplies the destination.
   */
  private MenuItemWidgetConfig _parentMenuItem;
    private String _locationGroupID;
    private PCFSymbolScope _scope;
    private LazyType _gosuClass;

  public LocationGroupMenuItemWidgetConfig(String locationGroupID, MenuItemWidgetConfig parentMenuItem, boolean shouldProcessSubChildren) {
      _locationGroupID = locationGroupID;
      _refreshMethod = new OneArgStatement(this, "refresh", "destination", Destination.class.getName(), "Variable");
      setElementClass(LocationGroupMenuItemWidget.class);
      _shouldProcessSubChildren = shouldProcessSubChildren;
      _parentMenuItem = parentMenuItem;
  }

    /**
     * Resolved once and cached; gives null when no id was given.
     */
    LocationGroupConfig getLocationGroupConfig() {
        if (_locationGroup == null && _locationGroupID != null) {
            IPCFType locationType = (IPCFType) TypeSystem.getByFullName(PCF2TypeLoader.PCF_FQN_PREFIX + "." + _locationGroupID);
            _locationGroup = (LocationGroupConfig) locationType.getConfig();
        }
        return _locationGroup;
    }

    public LazyType getTypeReference() {
      // Cached after the first lookup of the class by relative name.
      if (_gosuClass == null) {
        _gosuClass = GosuShop.getTypeFromRelativeName(getGosuClassName(), null);
      }
      return _gosuClass;
    }

    protected void onPrecompile() {
        super.onPrecompile();
        // The target group's items are built with wrapping on, so each group inside it gets a
        // wrapper of its own, and the recursion follows the nesting of groups.
        if (_shouldProcessSubChildren) {
            List menuItems = getLocationGroupConfig().buildImplicitMenuLinkItems(_shouldProcessSubChildren);
            if (menuItems.size() > 0) {
                for (int i = 0; i < menuItems.size(); i++) {
                    PCFElementConfig elementConfig = (PCFElementConfig) menuItems.get(i);
                    this.addChild(elementConfig);
                }
            }
        }
    }

    Destination getDestinationFromMenuItem(SymbolProviderElement widget) {
        return _parentMenuItem.getActionListener().getDestination(widget);
    }


    protected void onPopulateTypes(StandardSymbolTable table) {
        super.onPopulateTypes(table);
        ListOrderedSet variables = getVariables();
        for (int i = 0; i < variables.size(); i++) {
            VariableElementConfig vec = (VariableElementConfig) variables.get(i);
            // Each variable becomes a symbol with its name and type and a null value.
            table.putSymbol(GosuShop.createSymbol(vec.getName(), vec.getType(), null));
            }
    }

    protected void initializeMethods() {
        super.initializeMethods();
        String code =  "";
        ListOrderedSet variables = getVariables();
        for (int i = 0; i < variables.size() ; i++) {
            VariableElementConfig vec = (VariableElementConfig) variables.get(i);
        }
        // An empty body is replaced by a single ";" so the refresh statement always has text.
        if (code.trim().length() == 0) {
            code = ";";
        }
        _refreshMethod.set(code);
    }

    @Override
    public void clearCachedExpressionMetadata() {
      // noop
    }

    public BaseMethodCall getRefreshMethod() {
        return _refreshMethod.get();
    }

    public CharSequence getPCFSuperClassName() {
        return "pcf.api.PCFElement";
    }

    public PCFClassCodeGeneratorDelegate getCodeGenerator() {
        // A new generator is made on each call.
        return new LocationGroupMenuItemConfigCodeGen();
    }

    public void setScope(PCFSymbolScope scope) {
        _scope = scope;
    }

    public PCFSymbolScope getScope() {
        return _scope;
    }

    private class LocationGroupMenuItemConfigCodeGen extends PCFClassCodeGeneratorDelegate {

        public void populateType(PCFSymbolScope pcfType, boolean includeCodeBlock, List<String> varsToIgnore) {
            // Adds the variables to the type and honors varsToIgnore; includeCodeBlock is not
            // used.
            pcfType.addVariables(LocationGroupMenuItemWidgetConfig.this, (Collection) getVariables(), varsToIgnore, false);
        }
    }

    /**
     * Built again on each call, with fresh clones: one per parameter of each constructor of the
     * target group. ListOrderedSet keeps them in first-added order, and duplicates drop out only
     * as far as the clones' equality allows.
     */
    ListOrderedSet getVariables() {
        List constructors = getLocationGroupConfig().getConstructors();
        ListOrderedSet variables = ListOrderedSet.decorate(new HashSet());
        for( Iterator iterator = constructors.iterator(); iterator.hasNext(); ) {
            ConstructorConfig cc =  (ConstructorConfig) iterator.next();
            for( Iterator paramIt = cc.getParameters().iterator(); paramIt.hasNext(); ) {
                Constructor.Parameter p = (Constructor.Parameter) paramIt.next();
                variables.add(getLocationGroupConfig().getVariable(p.getName()).cloneToNewConfig());
            }
        }
        return variables;
    }

}
