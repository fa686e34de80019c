/*
 * Runtime widget for an input group that gives the renderer its checkbox child, its input set
 * child, and the label, icon and compress flag evaluated from its config. It is visible only when
 * base visibility holds and it is either editable or checked, so a read-only unchecked group is
 * hidden. On an AJAX request it reads the checkbox value from the posted JSON by render id, stores
 * it in the model and writes update script. Second-pass verification rejects an input group nested
 * inside another.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.AJAXResponseUtil;
import com.elnovio.pl.web.render.html.WebImage;
import com.elnovio.pl.web.value.BooleanValueWidget;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class InputGroupWidget extends Widget
{
  public InputGroupWidget( final InputGroupWidgetConfig config )
  {
    super( config );
  }

  @Override
  public boolean isWidgetVisible( final boolean immediatelyRendered, final RenderContext renderContext, final Boolean editableOverride )
  {
    return super.isWidgetVisible( immediatelyRendered, renderContext, editableOverride ) &&
           (isEditable( editableOverride ) || isChecked());
  }

  public boolean isChecked()
  {
    return getCheckboxWidget().getBooleanValue();
  }

  BooleanValueWidget getCheckboxWidget()
  {
    return getChild( BooleanValueWidget.class );
  }

  InputSetWidget getInputSetWidget()
  {
    return getChild( InputSetWidget.class );
  }

  ValueWidget getCompressedSingleChild()
  {
    // Returns a child only when compression is on and the input set has exactly one value-widget
    // descendant; with zero or with two or more, it returns null and the renderer shows the whole
    // set.
    if (isCompressIfSingleChild())
    {
      final List<ValueWidget> children = PCFElementFindUtil.findDescendents( getInputSetWidget(), ValueWidget.class );
      if (children.size() == 1)
      {
        return children.get( 0 );
      }
    }
    return null;
  }

  private boolean isCompressIfSingleChild()
  {
    final BaseMethodCall handler = getConfig().getCompressIfSingleChild();
    // An unset handler, or any result other than Boolean.TRUE, counts as false.
    return handler != null && Boolean.TRUE.equals( handler.invoke( this ) );
  }

  private InputGroupWidgetConfig getConfig()
  {
    return (InputGroupWidgetConfig) getCompiledElement();
  }

  public String getLabel()
  {
    final BaseMethodCall handler = getConfig().getLabel();
    return ExpressionUtil.asStringOrEmpty( handler, this );
  }

  public WebImage getIcon()
  {
    final WebImage icon = WebImage.get( getConfig().getIcon(), this );
    return icon;
  }

  public void renderAJAXResponse( RenderContext rc, JSONObject viewRootInfo ) throws IOException
  {
    final BooleanValueWidget checkboxWidget = getCheckboxWidget();
    // Boolean.valueOf gives true only for "true", ignoring case, and false for anything else;
    // JSONObject.getString throws if the render id key is absent.
    checkboxWidget.setModelValue( Boolean.valueOf( viewRootInfo.getString( checkboxWidget.getRenderId( rc ) ) ) );
    StringBuffer buf = new StringBuffer();
    AJAXResponseUtil.renderUpdateWidgetJSToBuffer( rc, this, null, buf );
    rc.write( buf.toString() );
  }

  public void secondPassVerify( final PCFVerificationContext context )
  {
    super.secondPassVerify( context );

    // An ancestor of the same runtime class is an error, which forbids nesting at any depth.
    if (PCFElementFindUtil.findAncestor( this, getClass() ) != null)
    {
      context.addError( this, "not allowed to be nested inside another InputGroup", null );
    }
  }
}
