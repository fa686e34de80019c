/*
 * Configuration for a panel reference, which names its section either by a def expression or by a
 * child def element, plus an optional mode expression. It reports the def as its only reference
 * expression and derives the shared section id and verification id from the def, falling back to
 * the child. Verification reports an error when neither source is given, when a def comes with
 * more than one child def, or when the node the def names has a config class outside the allowed
 * reference type. hasPanelType applies the same test as the runtime widget, but to config classes.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.OtherFileRefConfig;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsObject;
import com.elnovio.pl.web.detailview.DetailViewWidgetConfig;
import com.elnovio.pl.web.listview.ListViewWidgetConfig;
import com.elnovio.pl.web.panel.card.CardViewWidgetConfig;
import com.elnovio.pl.web.util.PCFSharedSectionConstructorExpression;
import com.elnovio.pl.web.widget.WidgetConfig;

import gw.xml.parser2.PLXMLNode;

import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang.StringUtils;

public class PanelRefWidgetConfig
    extends AbstractPanelWidgetConfig
    implements OtherFileRefConfig, PanelContainerConfig
{
  private PCFSharedSectionConstructorExpression _pcfConstructor;
  /**
   * Mode expression, stored under the attribute name "mode", that the runtime widget evaluates to
   * choose the section mode.
   */
  private NoArgExpression _mode = new NoArgExpressionAsObject(this, "mode");

  public BaseMethodCall getMode()
  {
    return _mode.get();
  }

  public PCFSharedSectionConstructorExpression getPcfConstructor()
  {
    return _pcfConstructor;
  }

  public void setDef(String def)
  {
    // Builds the def expression with this config's reference type under the attribute name "def";
    // it replaces any constructor set through setPcfConstructor, so the last setter called wins.
    this._pcfConstructor = new PCFSharedSectionConstructorExpression(this, def, getReferenceType(), "def");
  }

  public void setPcfConstructor(PCFSharedSectionConstructorExpression pcfConstructor)
  {
    this._pcfConstructor = pcfConstructor;
  }

  @Override
  public Collection<PCFSharedSectionConstructorExpression> getRefExpressions()
  {
    // An empty list when there is no def, so a reference given only by a child def has nothing to
    // resolve here.
    if (_pcfConstructor == null) return Collections.emptyList();
    return Collections.singleton(_pcfConstructor);
  }

  public void setMode(String mode)
  {
    _mode.set(mode);
  }

  public boolean shouldBeIncludedReferenceValidation() {
    return true;
  }

  public String getSharedSectionId()
  {
    PCFSharedSectionConstructorExpression pcfConstructor = getPcfConstructor();
    // The def's id takes precedence; otherwise the child def's id is used, or null when there is
    // neither.
    if (pcfConstructor != null)
      return pcfConstructor.getSharedSectionId();
    else
      return getReferencedChild() == null ? null : getReferencedChild().getId();
  }

  @Override
  public String getUniqueIdForVerify()
  {
    String uniqueIdForVerify = super.getUniqueIdForVerify();
    // Only a null or empty inherited id is replaced by the def's shared section id; with no def
    // that empty value is returned unchanged.
    if (StringUtils.isEmpty(uniqueIdForVerify))
    {
      if (_pcfConstructor != null)
      {
        uniqueIdForVerify = _pcfConstructor.getSharedSectionId();
      }
    }
    return uniqueIdForVerify;
  }

  protected final WidgetConfig getReferencedChild()
  {
    return getChild(getReferenceType());
  }

  protected Class<? extends SectionWidgetConfig> getReferenceType()
  {
    // Children of this class count as the referenced def; the same type drives setDef and the
    // verification type check.
    return AbstractPanelDefWidgetConfig.class;
  }

  /**
   * Checks if panel is of some type
   * @param panelType
   * @return true if panel is of requested type or
   *         sharedSection id corresponds to required panel type:
   *           id for ListViewPanels should end with LV;
   *           id for DetailViewPanels should end with DV;
   *           id for CardViewPanels should end with CV;
   *         otherwise false
   */
  public boolean hasPanelType(Class<? extends WidgetConfig> panelType)
  {
    PCFElementConfig panel = getReferencedChild();
    if (panel != null) {
      return (panelType.isInstance(panel));
    }
    else
    {
      PCFSharedSectionConstructorExpression pcfConstructor = getPcfConstructor();
      if (pcfConstructor != null) {
        String panelId = pcfConstructor.getSharedSectionId();
        if (panelType == ListViewWidgetConfig.class) {
          // String.endsWith is case sensitive, so an id ending in "Lv" does not count as a list
          // view.
          return panelId.endsWith("LV");
        } else if (panelType == DetailViewWidgetConfig.class) {
          return panelId.endsWith("DV");
        } else if (panelType == CardViewWidgetConfig.class) {
          return panelId.endsWith("CV");
        }
      }
      return false;
    }
  }

  @Override
  public boolean isNamingContainer(PCFElement pcfElement)
  {
    // A naming container only when the given element's id, or this config's own id if the element
    // is null, is non-empty and a def is configured; a reference made only by a child def never
    // is.
    return !StringUtils.isEmpty(pcfElement != null ? pcfElement.getId() : getId()) && getPcfConstructor() != null;
  }

  @Override
  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context) {
    super.onVerifyWithTypesPopulated(context);
    PCFSharedSectionConstructorExpression pcfConstructor = getPcfConstructor();
    // Neither a def nor a child def gives an error.
    if(pcfConstructor == null && getReferencedChild() == null) {
      context.addError(this, "must specify either a definition ID or a child Def element", null);
    }
    // A def with two or more child defs is an error; a def with exactly one child def passes this
    // check.
    if(pcfConstructor != null && getChildren(getReferenceType()).size() > 1) {
      context.addError(this, "cannot specify both a definition ID and a child Def element", null);
    }
    if(pcfConstructor != null) {
      String sharedSectionId = pcfConstructor.getSharedSectionId();
      // If no node has this id, or its element name maps to no class, the type check is skipped
      // without adding an error.
      PLXMLNode refNode = PLDependencies.getPCFService().getPCFNodeMap().getSingleNodeById(sharedSectionId);
      if (refNode != null) {
        Class elementClass = PLDependencies.getPCFClassMap().getPCFElementClassForName(refNode.getDefaultElementName());
        if (elementClass != null) {
          Class refNodeClass = PLDependencies.getPCFClassMap().getConfigClassFromElementClass(elementClass);
          // The referenced node's config class must be the reference type or a subclass of it,
          // otherwise the def is reported as naming a disallowed type.
          if (!getReferenceType().isAssignableFrom(refNodeClass)) {
            context.addError(this, "has an invalid def expression, the type " + sharedSectionId + " is not one of the allowed type(s) (see pcf documentation for allowed type(s)).", null);
          }
        }
      }
    }
  }
}
