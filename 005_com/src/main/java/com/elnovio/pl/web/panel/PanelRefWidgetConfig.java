/*
 * Configures a reference to a panel that is either a child panel def or a shared section built
 * from a constructor expression, and answers questions about it for validation and rendering. When
 * the constructor expression is set it takes priority: it supplies the shared section id and, if
 * the element has no id of its own, the verify id. It also decides the panel type from the id's
 * suffix. Without it, the methods fall back to the child that getChild finds for getReferenceType.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.OtherFileRefConfig;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.detailview.DetailViewWidgetConfig;
import com.elnovio.pl.web.listview.ListViewWidgetConfig;
import com.elnovio.pl.web.panel.card.CardViewWidgetConfig;
import com.elnovio.pl.web.util.PCFSharedSectionConstructorExpression;
import com.elnovio.pl.web.widget.WidgetConfig;

import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang.StringUtils;

public class PanelRefWidgetConfig
    extends AbstractPanelWidgetConfig
  implements OtherFileRefConfig, PanelContainerConfig
{
  /**
   * Optional constructor expression for a shared section; null when the panel is given as a child
   * instead, and most methods below branch on it.
   */
  private PCFSharedSectionConstructorExpression _pcfConstructor;
  private String _widgets;
  private IMethodHandle _mode;

  public String getWidgets()
  {
    return _widgets;
  }

  public IMethodHandle getMode()
  {
    return _mode;
  }

  public PCFSharedSectionConstructorExpression getPcfConstructor() {
    return _pcfConstructor;
  }

  /**
   * Yields zero or one expression, so reference validation sees the constructor only when one is
   * configured.
   */
  @Override
  public Collection<PCFSharedSectionConstructorExpression> getRefExpressions() {
    if (_pcfConstructor == null) {
      return Collections.emptyList();
    }
    else {
      return Collections.singleton(_pcfConstructor);
    }
  }

  public boolean shouldBeIncludedReferenceValidation() {
    return true;
  }

  /**
   * Prefers the constructor's shared section id; otherwise it uses the referenced child's id, or
   * null when there is neither.
   */
  public String getSharedSectionId() {
    PCFSharedSectionConstructorExpression pcfConstructor = getPcfConstructor();
    if (pcfConstructor != null) {
      return pcfConstructor.getSharedSectionId();
    }
    else {
      return getReferencedChild() == null ? null : getReferencedChild().getId();
    }
  }

  @Override
  public String getUniqueIdForVerify() {
    // When this PanelRef has no id of its own, verify it by the id of the shared section it constructs.
    String uniqueIdForVerify = super.getUniqueIdForVerify();
    if (StringUtils.isEmpty(uniqueIdForVerify) && _pcfConstructor != null) {
      uniqueIdForVerify = _pcfConstructor.getSharedSectionId();
    }
    return uniqueIdForVerify;

  }

  /**
   * Final, so every lookup of the referenced child goes through getReferenceType, which subclasses
   * may override.
   */
  protected final WidgetConfig getReferencedChild() {
    return getChild(getReferenceType());
  }

  /**
   * Type of the child this config refers to; a PanelRef refers to panel defs.
   * @return reference type
   */
  protected Class<? extends SectionWidgetConfig> getReferenceType() {
    return AbstractPanelDefWidgetConfig.class;
  }

  /**
   * A present child is checked with isInstance and its id is ignored. Otherwise the constructor's
   * section id decides. For example, "ContactsLV" gives true for ListViewWidgetConfig and false
   * for DetailViewWidgetConfig. Any other requested type, or no child and no constructor, gives
   * false.
   */
  public boolean hasPanelType(Class<? extends WidgetConfig> panelType) {
    PCFElementConfig panel = getReferencedChild();
    if (panel != null) {
      return panelType.isInstance(panel);
    }
    PCFSharedSectionConstructorExpression pcfConstructor = getPcfConstructor();
    if (pcfConstructor != null) {
      String panelId = pcfConstructor.getSharedSectionId();
      if (panelType == ListViewWidgetConfig.class) {
        return panelId.endsWith("LV");
      } else if (panelType == DetailViewWidgetConfig.class) {
        return panelId.endsWith("DV");
      } else if (panelType == CardViewWidgetConfig.class) {
        return panelId.endsWith("CV");
      }
    }

    return false;
  }

  @Override
  public boolean isNamingContainer(PCFElement pcfElement) {
    // True only when a constructor exists and the id is non-empty. The id is taken from the given
    // element, or from this config when the element is null.
    return !StringUtils.isEmpty(pcfElement != null ? pcfElement.getId() : getId()) && getPcfConstructor() != null;
  }
}
