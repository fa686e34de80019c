/*
 * Holds a widget's common settings: the visible, editable, available, validation and
 * refresh-on-progress expressions, two hide flags and a printer class. It also checks them during
 * verification. Setters take a source string or a built method call, store it in a per-attribute
 * expression holder, and getters return the method call. During onVerifyWithTypesPopulated it
 * requires a non-empty id that is unique in the nearest naming container, found by searching
 * earlier elements. It also requires that refreshOnProgressComplete pairs with exactly one
 * Progress widget that names this widget as its container to refresh.
 */
package com.elnovio.pl.web.widget;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFElementConfigFlag;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsBoolean;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsObject;
import com.elnovio.pl.web.config.find.PCFElementConfigByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.value.ProgressValueWidgetConfig;
import com.elnovio.pl.web.value.ValueWidgetConfig;
import com.elnovio.pl.web.value.ValueWrapperWidgetConfig;
import com.elnovio.util.StringUtil;

import gw.lang.reflect.IType;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class WidgetConfig extends PCFElementConfig {

  /**
   * Each holder is bound to this widget and to the attribute name it reports; visible, editable
   * and available use the Boolean holder, while validation and refresh use the Object holder.
   */
  private NoArgExpression _visible = new NoArgExpressionAsBoolean(this, "visible");
  private NoArgExpression _editable = new NoArgExpressionAsBoolean(this, "editable");
  private NoArgExpression _available = new NoArgExpressionAsBoolean(this, "available");
  private NoArgExpression _modelValidationExpression = new NoArgExpressionAsObject(this, "validationExpression");
  private Class _printerClass;
  private NoArgExpression _refreshOnProgressComplete = new NoArgExpressionAsObject(this, "refreshOnProgressComplete");

  public void setVisible(String visible) {
    _visible.set(visible);
  }

  /**
   * The real attribute name is recorded only when the set leaves the holder with an expression.
   */
  public void setVisible(String visible, String attributeName) {
    setVisible(visible);
    if (_visible.get() != null) {
      _visible.setRealAttribute(attributeName);
    }
  }

  public void setVisible(BaseMethodCall visible) {
    _visible.set(visible);
  }

  public void setEditable(String editable) {
    _editable.set(editable);
  }

  public void setEditable(BaseMethodCall editable) {
    _editable.set(editable);
  }

  public void setAvailable(String available) {
    _available.set(available);
  }

  public void setAvailable(BaseMethodCall available) {
    _available.set(available);
  }

  public final void setHideIfReadOnly(boolean hideIfReadOnly) {
    setFlag(PCFElementConfigFlag.HIDE_IF_READ_ONLY, hideIfReadOnly);
  }

  public final void setHideIfEditable(boolean hideIfEditable) {
    setFlag(PCFElementConfigFlag.HIDE_IF_EDITABLE, hideIfEditable);
  }

  public void setValidationExpression(String validateModelExpression) {
    _modelValidationExpression.set(validateModelExpression);
  }

  public void setValidationExpression(BaseMethodCall validateModelExpression) {
    _modelValidationExpression.set(validateModelExpression);
  }

  public void setPrinter(String printerClassname) {
    // An empty or null name clears the printer; any other name must be known to the PCF class map,
    // or a RuntimeException is thrown and the previous printer is kept.
    if (StringUtils.isEmpty(printerClassname)) {
      _printerClass = null;
    } else {
      Class printer = PLDependencies.getPCFClassMap().getPrinterClassForName(printerClassname);
      if (printer == null) {
        throw new RuntimeException("Unknown page config printer class \"" + printerClassname + "\".  Did you forget to add it to the appropriate *PCFClassMap?");
      } else {
        _printerClass = printer;
      }
    }
  }

  public BaseMethodCall getVisible() {
    return _visible == null ? null : _visible.get();
  }

  public BaseMethodCall getEditable() {
    return _editable.get();
  }

  public BaseMethodCall getAvailable() {
    return _available == null ? null : _available.get();
  }

  public boolean isHideIfReadOnly() {
    return getFlag(PCFElementConfigFlag.HIDE_IF_READ_ONLY);
  }

  public boolean isHideIfEditable() {
    return getFlag(PCFElementConfigFlag.HIDE_IF_EDITABLE);
  }

  public BaseMethodCall getModelValidationExpression() {
    return _modelValidationExpression.get();
  }

  public Class getPrinterClass() {
    return _printerClass;
  }

  /**
   * The printer class is assigned directly, so the class-map lookup in setPrinter is not repeated;
   * refreshOnProgressComplete is not among the copied values.
   */
  protected void copyConfigToOtherWidget(WidgetConfig otherWidget) {
    otherWidget.setVisible(_visible == null ? null : _visible.get());
    otherWidget.setEditable(this.getEditable());
    otherWidget.setAvailable(_available == null ? null : _available.get());

    otherWidget.setHideIfReadOnly(isHideIfReadOnly());
    otherWidget.setHideIfEditable(isHideIfEditable());

    otherWidget.setValidationExpression(this.getModelValidationExpression());

    otherWidget._printerClass = this._printerClass;    
  }

  public void initFromOtherElement(PCFElementConfig otherConfig, IType valueType) {
    // copy config values from the other widget into this one
    WidgetConfig otherWidget = (WidgetConfig) otherConfig;
    // The copy runs from the other widget into this one, overwriting this widget's expressions and
    // flags; a non-WidgetConfig argument fails the cast with ClassCastException.
    otherWidget.copyConfigToOtherWidget(this);
  }

  public boolean isRefreshOnProgressComplete() {
     // True whenever any expression is set, whatever its code.
     return getRefreshOnProgressComplete() != null;
  }

  public BaseMethodCall getRefreshOnProgressComplete() {
    return _refreshOnProgressComplete.get();
  }

  public void setRefreshOnProgressComplete(String refreshOnProgressComplete) {
    _refreshOnProgressComplete.set(refreshOnProgressComplete);
  }

  protected boolean hasMenuPanel() {
    return false;
  }

  protected void verifyShortcut(String shortcut, PCFVerificationContext context) {
    // A shortcut could be:
    //   - null
    //   - one character
    //   - "Shift" + one character
    if (!StringUtils.isEmpty(shortcut)) {
      // Anything longer than one character must start with Shift or Alt, ignoring case, and be at
      // most six characters: "x", "ShiftX" and "AltX" pass, "Ctrl+X" fails on the prefix and
      // "ShiftXY" fails on length.
      if (shortcut.length() > 1 &&
          (!(StringUtil.startsWithIgnoreCase(shortcut, "Shift") || StringUtil.startsWithIgnoreCase(shortcut, "Alt")) || shortcut.length() > 6)) {
        context.addError(this,
            "\"shortcut\" attribute must be a single character, or \"Shift\" plus a single character.",
            0,
            null);
      }

      // This runs apart from the length check, so any shortcut ending in d or D, such as "d" or
      // "ShiftD", gets a warning.
      if (StringUtil.endsWithIgnoreCase(shortcut, "d")) {
        context.addWarning(this,
            "Alt+D and Alt+Shift+D shortcuts will not work in Internet Explorer 7.  Consider using a different shortcut key.",
            null);
      }
    }
  }
  /** allow PCF elements to hook into render ids **/
  public boolean allowsRenderId() {
    // Both verifyUniqueId and the duplicate criteria test this, so an override returning false
    // removes the element from id clash checks on either side.
    return true;
  }

  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context) {
    super.onVerifyWithTypesPopulated(context);
    verifyUniqueId(context);
    // A null id passes, but an id set to the empty string is reported.
    if (getId() != null && getId().length() == 0) {
      context.addError(this, " has an empty ID.", null);
    }
    if (isRefreshOnProgressComplete()) {
        List progressWidgets = PCFElementConfigFindUtil.findDescendents(this, new PCFElementConfigFindCriteria() {
          public boolean isMatch(PCFElementConfig pcfElementConfig) {
            return pcfElementConfig instanceof ProgressValueWidgetConfig
                    || (pcfElementConfig instanceof ValueWrapperWidgetConfig
                        && ((ValueWrapperWidgetConfig) pcfElementConfig).getValueWidgetConfig() instanceof ProgressValueWidgetConfig);
          }
        });
        // Exactly one Progress widget, direct or wrapped, among all descendants is required; none,
        // or more than one, each gives a single error.
        if (progressWidgets.isEmpty()) {
          context.addError(this, " has \"refreshOnProgressComplete\" but contains no Progress widget", null);          
        } else if (progressWidgets.size() > 1) {
          context.addError(this, " contains more than one Progress widgets", null);          
        } else {
          WidgetConfig toRefresh = null;
          Object progressWidget = progressWidgets.get(0);
          if (progressWidget instanceof ProgressValueWidgetConfig) {
            toRefresh = ((ProgressValueWidgetConfig) progressWidget).getContainerToRefresh();
          } else if (progressWidget instanceof ValueWrapperWidgetConfig) {
            toRefresh = ((ProgressValueWidgetConfig) ((ValueWrapperWidgetConfig) progressWidget).getValueWidgetConfig()).getContainerToRefresh();
          }
          // A container to refresh that is another widget, or null, is reported.
          if (toRefresh != this) {
            context.addError(this, " has \"refreshOnProgressComplete\" but does not contain a Progress widget directly", null);
          }
        }
      }
  }

  /**
   * The search covers only elements before this one, so of two clashing elements only the later is
   * reported, naming the earlier one's id and location.
   */
  private void verifyUniqueId(PCFVerificationContextImpl context) {
    String uniqueIdForVerify = getUniqueIdForVerify();
    if (allowsRenderId() && !StringUtils.isEmpty(uniqueIdForVerify)) {
      PCFElementConfig namingContainer = getParentNamingContainer();
      if (namingContainer != null) {
        PCFElementConfig dup = findDupBeforeInContainer(this, namingContainer);
        if (dup != null) {
          context.addError(this,
                  "\"" + uniqueIdForVerify + "\" conflicts with id \"" + dup.getUniqueIdForVerify() + "\" at " + dup.getFileAndLineNumber(),
                  "id",
                  null);
        }
      }      
    }
  }

  protected boolean hasKnownReadOnlyAncestor() {
    // Example: editable "false" returns true at once; editable "x.canEdit", or null under the
    // default rule, defers to the nearest WidgetConfig parent, and a non-widget parent ends the
    // climb with false.
    if ((isReadOnlyWhenEditableIsNull() || getEditable()!=null) && !couldBeEditable()) {
      return true;
    } else {
      if (getParent() instanceof WidgetConfig) {
        return ((WidgetConfig) getParent()).hasKnownReadOnlyAncestor();
      } else {
        return false;
      }
    }
  }

  protected boolean hasKnownUnavailableAncestor() {
    // Only the literal code string false counts as unavailable; any other expression, or none,
    // defers to the parent.
    if (getAvailable() != null && "false".equals(getAvailable().getCodeString())) {
      return true;
    } else {
      if (getParent() instanceof WidgetConfig) {
        return ((WidgetConfig) getParent()).hasKnownUnavailableAncestor();
      } else {
        return false;
      }
    }
  }

  protected boolean isReadOnlyWhenEditableIsNull() {
    // By default a missing editable expression does not make hasKnownReadOnlyAncestor treat the
    // widget as read-only.
    return false;
  }

  static PCFElementConfig findDupBeforeInContainer(PCFElementConfig element, PCFElementConfig container) {
    // Matches other WidgetConfigs that allow render ids and whose unique id equals this element's,
    // ignoring case.
    return findDupBeforeInContainer(element, container, new PCFElementConfigByClassCriteria(WidgetConfig.class) {
      public boolean isMatch(PCFElementConfig pomElement) {
        return super.isMatch(pomElement) && pomElement != element &&
                ((WidgetConfig) pomElement).allowsRenderId() &&
                StringUtils.equalsIgnoreCase(element.getUniqueIdForVerify(), pomElement.getUniqueIdForVerify());
      }
    });
  }

  /*
   * Don't go inside child naming containers or inside the element itself.
   */
  private static PCFElementConfig findDupBeforeInContainer(PCFElementConfig beforeThis, PCFElementConfig container, PCFElementConfigFindCriteria criteria) {
    // With beforeThis null the whole container is searched from its last child; otherwise the
    // search starts just left of beforeThis under its parent.
    PCFElementConfig parent = beforeThis == null ? container : beforeThis.getParent();
    if (parent == null) {
      return null;
    }
    // Siblings are scanned nearest first, each tested before its descendants, so the closest
    // earlier match wins.
    for (int i = beforeThis == null ? parent.getNumChildren() - 1 : parent.indexOfChild(beforeThis) - 1; i >= 0; i--) {
      // first check left siblings & their descendants outside naming containers
      PCFElementConfig leftSibling = parent.getChild(i);
      if (criteria.isMatch(leftSibling)) {
        return leftSibling;
      }
      // A sibling that is a naming container is tested itself, but its children are not searched.
      if(!leftSibling.isNamingContainer(null)) {
        PCFElementConfig descendentOfLeftSibling = findDupBeforeInContainer(null, leftSibling, criteria);
        if (descendentOfLeftSibling != null) {
          return descendentOfLeftSibling;
        }
      }
    }

    if(parent instanceof ValueWrapperWidgetConfig) {
      // The value wrapper's widget value is 'above' parent
      ValueWidgetConfig valueWidgetConfig = ((ValueWrapperWidgetConfig) parent).getValueWidgetConfig();
      if(criteria.isMatch(valueWidgetConfig)) {
        return valueWidgetConfig;
      }
    }

    // then climb up the parent chain if no sibling found
    if (parent == container) {
      // The climb stops here without testing the container itself.
      return null;
    } else {
      // Example: for C under B under container A, C's left siblings are searched, then B, then B's
      // left siblings, then the search stops at A.
      if (criteria.isMatch(parent)) {
        return parent;
      }
      return findDupBeforeInContainer(parent, container, criteria);      
    }
  }
    
  public boolean couldBeEditable() {
    BaseMethodCall expr = getEditable();
    // Only null or the literal code string false rule out editing; any other expression counts,
    // even one that may evaluate to false when run.
    return expr != null && !"false".equals(expr.getCodeString());
  }
}
