/*
 * Turns the tree view's request parameter into a queued TreeViewEvent. The parameter is keyed by
 * the widget's render id and has the form command;nodePath, for example "EXPAND;" followed by the
 * path "0", delimiter, "2". An absent or empty parameter queues nothing.
 */
package com.elnovio.pl.web.treeview;

import com.elnovio.pl.web.action.TreeViewEvent;
import com.elnovio.pl.web.adaptor.update.ValueUpdateContext;
import com.elnovio.pl.web.adaptor.update.WidgetUpdateHandler;

import org.apache.logging.log4j.util.Strings;

public class TreeViewWidgetUpdateHandler implements WidgetUpdateHandler<TreeViewWidget> {

  @Override
  public void handleUpdate( ValueUpdateContext context, TreeViewWidget treeWidget, Boolean parentEditable ) {
    String treeViewParamValue = context.getParameterValue( treeWidget.getRenderId() );
    if( Strings.isNotEmpty( treeViewParamValue ) ) {
      String[] treeViewParams = treeViewParamValue.split( ";" );
      String treeViewCmdStr = treeViewParams[0];
      if(Strings.isEmpty( treeViewCmdStr )) {
        throw new IllegalArgumentException( "Unable to find treeViewCommand in tree view params: " + treeViewParamValue );
      }
      // valueOf throws IllegalArgumentException for any name that is not a TreeViewCommand
      // constant.
      TreeViewEvent.TreeViewCommand treeViewCommand = TreeViewEvent.TreeViewCommand.valueOf( treeViewCmdStr );
      // A value with no ";", or with nothing after it, splits into one element. Reading index 1
      // then throws ArrayIndexOutOfBoundsException before the emptiness check runs.
      String nodeIdx = treeViewParams[1];
      if(Strings.isEmpty( nodeIdx )) {
        throw new IllegalArgumentException( "Unable to find node index in tree view params: " + treeViewParamValue );
      }
      TreeViewEvent treeViewEvent = new TreeViewEvent( treeWidget, nodeIdx, treeViewCommand );
      context.queueEvent( treeViewEvent );
    }
  }

}
