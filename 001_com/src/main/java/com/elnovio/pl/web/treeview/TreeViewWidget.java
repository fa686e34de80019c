package com.elnovio.pl.web.treeview;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.action.ActionEvent;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.api.tree.TreeNode;

import java.io.IOException;

import org.json.JSONObject;

/**
 * A widget that displays a hierarchy of data objects as a tree.
 */
public class TreeViewWidget extends Widget
{
  //The value to append to a folder expansion event
  static final String FOLDER_EVENT_PARAM_PREFIX = "folder";
  
  //The unique ID of the last element clicked 
  private String _lastClickedElementId;

  private Object _elementStorageValue;
  
  //------------------------------------------------------------------------------------------------------------------
  //-- Constructor(s)/Initializer(s)
  //------------------------------------------------------------------------------------------------------------------
  
  public TreeViewWidget(TreeViewWidgetConfig config)
  {
    super(config);
  }
  
  //------------------------------------------------------------------------------------------------------------------
  //-- TreeViewWidget-specific Public-Internal Method(s)
  //------------------------------------------------------------------------------------------------------------------
  
  /**
   * Handle an event on the folder.  
   * @param event the event
   */
  @Override
  public void widgetEvent_internal(WidgetEvent event)
  {
    if (event instanceof ActionEvent)
    {
      ActionEvent actionEvent = (ActionEvent) event;
      String parameter = actionEvent.getParameter();
      boolean bFolderAction;
      String id;
      // "folder0:3" toggles node "0:3", while "0:3" alone is a click on that node.
      if (parameter.startsWith(FOLDER_EVENT_PARAM_PREFIX))
      {
        bFolderAction = true;
        id = parameter.substring(FOLDER_EVENT_PARAM_PREFIX.length()); 
      }
      else
      {
        bFolderAction = false;
        id = parameter;
      }
      TreeNode treeNode = findTreeNodeById(id);
      if (bFolderAction)
      {
        toggleFolder(treeNode);
      }
      else
      {
        // Once set, isLastElementClicked no longer consults selectElementOnEnter.
        _lastClickedElementId = id;
        handleElementClick(treeNode.getData(), event);
      }
    }
  }
  
  @Override
  public void renderAJAXResponse(RenderContext context, JSONObject eventInfo) throws IOException
  {
    String nodeId = (String) eventInfo.get("folderId");
    TreeNode node = findTreeNodeById(nodeId);
    // Expects a collapsed folder. Toggling it open first lets the renderer emit its children.
    assert !node.isLeaf() && !node.isExpanded();
    node.toggle();
    TreeViewRenderer renderer = (TreeViewRenderer) getRenderer();
    renderer.renderFolderContentAJAX(context, this, node, nodeId);
  }
  
  /**
   * Returns whether or not the specified tree element was the last element clicked by the user.
   * @param uniqueId the unique ID of the specified element
   * @param nodeData the data object 
   * @return true if the specified id matches the last clicked element, or, if nothing was clicked yet,
   *  if the data object is selected on enter; false otherwise
   */
  public boolean isLastElementClicked(String uniqueId, Object nodeData)
  {
    if (_lastClickedElementId != null)
    {
      return uniqueId != null && uniqueId.equals(_lastClickedElementId);
    }
    else
    {
      //No elements were clicked, so see if this node is the default selected one 
      return isSelectElementOnEnter(nodeData);
    }
  }
  
  //------------------------------------------------------------------------------------------------------------------
  //-- TreeViewWidget-specific Public Method(s)
  //------------------------------------------------------------------------------------------------------------------
  
  /**
   * Returns the root node as defined by the widget's 'value' property.
   * @return the root node, or null if no expression is present.
   */
  TreeNode getRootNode()
  {
    // The expression is invoked on every call; the root is not kept between calls.
    BaseMethodCall expression = getConfig().getValue();
    return (TreeNode) (expression == null ? null : expression.invoke(this));
  }

  /**
   * Returns true if the TreeViewElement is clickable, i.e. has an onClick handler that is not
   * null and can be clicked on (permission, security, etc.).
   * @return true if click event is handled; false otherwise.
   */
  public boolean isElementClickable(Object modelData)
  {
    ActionListener actionListener = getConfig().getOnClickElement();
    if (actionListener != null)
    {
      // The element value is set before canClick is invoked, so the check sees this element.
      setElementValue(modelData);
      BaseMethodCall canClick = getConfig().getCanClickElement();
      
      // A missing canClick expression counts as true, but the listener must still permit the
      // action.
      return (canClick == null || Boolean.TRUE.equals(canClick.invoke(this))) && actionListener.isPermitted(this);
    }
    else
    {
      return false;
    }
  }

  /**
   * Returns whether or not the corresponding node should be selected when the ENTER key is pressed on the
   * treeview element.
   * @param modelData the associated object of the current element
   * @return true if the selectElementOnEnter property evaluates to true, and false otherwise.
   */ 
  private boolean isSelectElementOnEnter(Object modelData) 
  {
    BaseMethodCall handler = getConfig().getSelectElementOnEnter();
    if (handler != null)
    {
      setElementValue(modelData);
      return Boolean.TRUE.equals(handler.invoke(this));
    }
    else 
    {
      return false;
    }
  }
  
  /**
   * Derives the current element's label from the current value in the nested object.
   * @param modelData the model data object for the item or folder being rendered
   * @return the label to display in the UI
   */
  public String getElementLabel(Object modelData)
  {
    setElementValue(modelData);
    // Overwrites the element value as a side effect.
    return ExpressionUtil.asStringOrNull(getConfig().getElementLabel(), this);
  }

  /**
   * @return true if the client script should have a copy of the entire tree, false otherwise.
   */
   public boolean isEntireTreeAtClient()
  {
    return getConfig().isEntireTreeAtClient();
  }

  //------------------------------------------------------------------------------------------------------------------
  //-- TreeViewWidget-specific Private Method(s)
  //------------------------------------------------------------------------------------------------------------------
 
  private void setElementValue(Object modelData)
  {
    // Every per-element expression reads the value set here, so each call replaces the value left
    // by the previous element.
    BaseMethodCall handler = getConfig().getElementValueSetter();
    handler.invoke(this, modelData);
  }
  
  private void handleElementClick(Object modelData, WidgetEvent event)
  {
    if (!isElementClickable(modelData))
    {
      return;
    }
    ActionListener actionListener = getConfig().getOnClickElement();
    setElementValue(modelData);
    actionListener.action(this, event);
  }

  private TreeNode findTreeNodeById(String uniqueId)
  {
    TreeNode treeNode = getRootNode();
    // The first token is the root id and is skipped. Each later token is a child index, e.g.
    // "0:2:1" is root.getChild(2).getChild(1). A non-numeric token throws NumberFormatException.
    String[] tokens = uniqueId.split(":");
    for (int i = 0; i < tokens.length; i++)
    {
      if (i != 0)
      {
        String token = tokens[i];
        treeNode = treeNode.getChild(Integer.parseInt(token));
      }
    }
    return treeNode;
  }

  /**
   * A click on a folder only expands or collapses it, even if elements have a click handler.
   */
  private void toggleFolder(TreeNode treeNode)
  {
    //Doesn't matter if treeNode had an onClick handler, because if they click the folder,
    //just expand or collapse it. Folder selection only happens when enter is pressed
    treeNode.toggle();
    //Remember the scroll position so the user doesn't have to scroll back to the tree
    RequestAttributeUtil.setRestoreClientScrollPosition();
  }

  private TreeViewWidgetConfig getConfig()
  {
    return (TreeViewWidgetConfig) getCompiledElement();
  }
  
  public Object getElementStorageValue()
  {
    return _elementStorageValue;
  }

  public void setElementStorageValue(Object elementStorageValue)
  {
    _elementStorageValue = elementStorageValue;
  }
}
