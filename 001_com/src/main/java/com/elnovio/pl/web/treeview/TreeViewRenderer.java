package com.elnovio.pl.web.treeview;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.smoketest.cheatsheet.WebLinkDescription;
import com.elnovio.commons.smoketest.cheatsheet.WebTreeFolderLinkDescription;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.action.ActionEvent;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.ValueUpdateContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.render.html.AJAXResponseUtil;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.widget.Widget;

import gw.api.tree.TreeNode;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TreeViewRenderer extends WidgetRenderer
{
  /**
   * Appended to the widget's render id to name the hidden input that lists toggled folder ids.
   */
  private static final String FOLDERS_TOGGLED_ID = "_toggle";

  private static final String ID_ATTR         = "id";
  private static final String FOLDER_STYLE_ATTR = "folderStyle";
  private static final String LEAF_STYLE_ATTR = "leafStyle";
  private static final String LABEL_ATTR      = "lbl";
  private static final String CREATE_TREE_JS = "TreeView.createTree";
  private static final String CAN_CLICK_ATTR  = "canClick";
  private static final String IS_CURRENT_ATTR = "current";
  private static final String FOLDER_OPEN_ATTR = "open";
  private static final String CHILDREN_ATTR   = "items";
  private static final String OPEN_ALTTEXT_ATTR 	= "openAltText";
  private static final String CLOSE_ALTTEXT_ATTR 	= "closeAltText";

  /**
   * Update the given widget from the hidden input field or handle folder expansion/collapse
   *
   * @param context             the context associated with this change
   * @param widgetToUpdate      the widget whose value can be updated
   * @param parentWasEditable   whether the parent was editable; ignored by this method
   *
   */
  @Override
  public void updateValue(ValueUpdateContext context, Widget widgetToUpdate, Boolean parentWasEditable)
  {
    String eventSource = context.getHttpEventInfo().getEventSource();

    //handle folder
    String renderId = widgetToUpdate.getRenderId(null);
    // The value is a comma-separated list of node ids. For example "0:1,0:2:0" queues two events
    // with parameters "folder0:1" and "folder0:2:0".
    String foldersToggled = context.getParameterValue(renderId + FOLDERS_TOGGLED_ID);
    if (!StringUtils.isEmpty(foldersToggled))
    {
      // The shift state is read once and applied to every queued toggle.
      boolean bShiftKey = context.getHttpEventInfo().isShiftKey();
      for (String folderId: foldersToggled.split(","))
      {
        context.queueEvent(new ActionEvent(widgetToUpdate, bShiftKey, TreeViewWidget.FOLDER_EVENT_PARAM_PREFIX + folderId));
      }
    }

    // A click is queued when the event came from the widget itself or from a cheat-sheet link id.
    // The event parameter is passed through unchanged.
    if (renderId.equals(eventSource) || isMatchCheatSheetId(eventSource, renderId))
    {
      String eventParam = context.getHttpEventInfo().getEventParam();
      context.queueEvent(new ActionEvent(widgetToUpdate, context.getHttpEventInfo().isShiftKey(), eventParam));
    }
  }

  /**
   * Collects the expanded folders in a tree to determine whether cached folders should be opened in a tree.
   * @param node the current node in the tree
   * @param expandedNodeSet the set of expanded folders that is filled
   */
  protected void getExpandedNodes(TreeNode node, Set expandedNodeSet)
  {
    // Recursion descends only through expanded, non-leaf KeyableBean nodes. The key is the public
    // id joined with the intrinsic type, the same form checked when children are built.
    if (node.isExpanded() && !node.isLeaf() && (node.getData() instanceof KeyableBean))
    {
      KeyableBean bean = (KeyableBean) node.getData();
      // Get the public-id and entity type of the bean
      expandedNodeSet.add(bean.getPublicID() + bean.getIntrinsicType());
      for (TreeNode tn : node.getChildren())
      {
        getExpandedNodes(tn, expandedNodeSet);
      }
    }
  }

  @Override
  protected void renderBegin(RenderContext context, Widget widget)
  {
    Writer out = context.getOut();
    TreeViewWidget treeWidget = (TreeViewWidget) widget;

    String renderId = widget.getRenderId(context);

    // This snapshot is taken before the JSON is built, because building may replace node data.
    // Replaced nodes that were expanded are toggled open again by key.
    Set expandedNodes = new HashSet();
    getExpandedNodes(treeWidget.getRootNode(), expandedNodes);

    //render treeview block
    HTMLRenderUtil.openDiv(out, renderId, "treeview");
    // The div stays empty; the delayed script fills it from the JSON below.
    HTMLRenderUtil.closeDiv(out);

    //render hidden folder toggled field
    String hiddenId = renderId + FOLDERS_TOGGLED_ID;
    HTMLRenderUtil.printStartTag(out, "input", "type", "hidden", "name", hiddenId, "id", hiddenId);

    //this javascript creates the tree from JSON information
    JSONObject treeInfo = new JSONObject();

    treeInfo.put(ID_ATTR, treeWidget.getRenderId(context));
    treeInfo.put(FOLDER_STYLE_ATTR, treeWidget.getParent() instanceof TreeViewPanelWidget ?
      "treeViewPanelFolder" :
      "treeViewFolder");
    treeInfo.put(LEAF_STYLE_ATTR,   treeWidget.getParent() instanceof TreeViewPanelWidget ?
      "treeViewPanelItem" :
      "treeViewItem");
    treeInfo.put(OPEN_ALTTEXT_ATTR, PLDisplayKeys.Java_TreeView_Open_AltText.localize());
    treeInfo.put(CLOSE_ALTTEXT_ATTR, PLDisplayKeys.Java_TreeView_Close_AltText.localize());
    // The root gets id "0" and each child appends ":index". For example "0:2:1" is the second
    // child of the root's third child, the same form findTreeNodeById parses.
    getNodeAndChildrenInfoAsJSON(context, treeWidget, treeWidget.getRootNode(), "0", getOrCreateChildrenInfo(treeInfo), expandedNodes);

    context.writeDelayed(CREATE_TREE_JS + "(" + treeInfo.toString(AJAXResponseUtil.getJSONIndent()) + ");\n");
  }
  /**
   * Called by the widget when a request enters with an action parameter indicating a collapsed folder
   * should be expanded. 
   *
   * @param context          the RenderContext in use
   * @param treeWidget       the parent TreeViewWidget of given folder
   * @param folder           the folder to have its child elements renderer
   * @param folderId         the ID of the given folder
   */
  void renderFolderContentAJAX(RenderContext context, TreeViewWidget treeWidget, TreeNode folder, String folderId)
    throws IOException
  {
    JSONArray contents = new JSONArray();
    // This AJAX path passes an empty expanded set, so no node is reopened by key here.
    getChildInfoAsJsonIfNeeded(context, treeWidget, folder, folderId, contents);
    AJAXResponseUtil.renderReturnValue(context, contents);
  }

  private void getNodeAndChildrenInfoAsJSON(RenderContext context,
                                            TreeViewWidget treeWidget,
                                            TreeNode treeNode,
                                            String nodeId,
                                            JSONArray siblingInfo,
                                            Set expandedNodes)
  {
    if (treeNode != null)
    {
      // Must come before the label and click checks, which read the data that may have been
      // replaced.
      Object nodeData = getNodeDataAndAddToLocationBundle(treeWidget, treeNode, expandedNodes);
      String nodeLabel = treeWidget.getElementLabel(nodeData);
      boolean bClickable = treeWidget.isElementClickable(nodeData);
      boolean bLastClicked = treeWidget.isLastElementClicked(nodeId, nodeData);

      boolean bFolder = !treeNode.isLeaf();
      // Leaves are never marked expanded.
      boolean bExpanded = bFolder && treeNode.isExpanded();
      buildTreeViewElementDescription(context, treeWidget, bFolder, bExpanded, nodeId, nodeLabel, bClickable);

      JSONObject nodeInfo = new JSONObject();
      // The object is added to the siblings first; later puts still show because the array holds
      // the same instance.
      siblingInfo.put(nodeInfo);
      nodeInfo.put(ID_ATTR, nodeId);
      nodeInfo.put(LABEL_ATTR, HTMLRenderUtil.escape(nodeLabel));
      if (bClickable)
      {
        nodeInfo.put(CAN_CLICK_ATTR, true);
      }
      if (bLastClicked)
      {
        nodeInfo.put(IS_CURRENT_ATTR, true);
      }

      if (bFolder)
      {
        if (bExpanded)
        {
          nodeInfo.put(FOLDER_OPEN_ATTR, true);
        }
        // Collapsed folders still get an items array, which stays empty unless the whole tree is
        // sent to the client.
        JSONArray childrenInfo = getOrCreateChildrenInfo(nodeInfo);
        getChildInfoAsJsonIfNeeded(context, treeWidget, treeNode, nodeId, childrenInfo, expandedNodes);
      }
    }
  }

  private void getChildInfoAsJsonIfNeeded(RenderContext context,
                                          TreeViewWidget treeWidget,
                                          TreeNode treeNode,
                                          String nodeId,
                                          JSONArray childrenInfo)
  {
    getChildInfoAsJsonIfNeeded(context, treeWidget, treeNode, nodeId, childrenInfo, new HashSet());
  }

  private void getChildInfoAsJsonIfNeeded(RenderContext context,
                                          TreeViewWidget treeWidget,
                                          TreeNode treeNode,
                                          String nodeId,
                                          JSONArray childrenInfo,
                                          Set expandedNodes)
  {
    if (treeNode.getData() instanceof KeyableBean)
    {
      KeyableBean kb = (KeyableBean) treeNode.getData();
      // Reopens a node whose bean was expanded in the snapshot but now reports collapsed.
      if (expandedNodes.contains(kb.getPublicID() + kb.getIntrinsicType()) && !treeNode.isExpanded())
      {
        treeNode.toggle();
      }
    }
    // When the entire tree is at the client, children of collapsed folders are emitted too.
    if (treeWidget.isEntireTreeAtClient() || treeNode.isExpanded())
    {
      List<? extends TreeNode> children = treeNode.getChildren();
      for (int i = 0; i < children.size(); i++)
      {
        TreeNode child = children.get(i);
        getNodeAndChildrenInfoAsJSON(context, treeWidget, child, nodeId + ':' + i, childrenInfo, expandedNodes);
      }
    }
  }

  private JSONArray getOrCreateChildrenInfo(JSONObject nodeInfo)
  {
    JSONArray children;
    if (nodeInfo.has(CHILDREN_ATTR))
    {
      children = (JSONArray)nodeInfo.get(CHILDREN_ATTR);
    }
    else
    {
      children = new JSONArray();
      nodeInfo.put(CHILDREN_ATTR, children);
    }
    return children;
  }

  /**
   * Gets the node data, replacing it with its copy in the location's bundle if that differs.
   * @param treeWidget The tree widget this node is a part of
   * @param treeNode The current node whose data is fetched
   * @param expandedNodes a set of expanded nodes
   * @return an Object containing the data for the current node
   */
  private Object getNodeDataAndAddToLocationBundle(TreeViewWidget treeWidget, TreeNode treeNode, Set expandedNodes)
  {
    Object nodeData = treeNode.getData();
    Object dataInLocationBundle = treeWidget.getLocation().addBeanToBundle(nodeData);
    // Reference comparison: node data is replaced only when the bundle returns a different
    // instance.
    if (dataInLocationBundle != nodeData)
    {
      treeNode.setData(dataInLocationBundle);
      nodeData = dataInLocationBundle;
      if (nodeData instanceof KeyableBean)
      {
        KeyableBean kb = (KeyableBean) nodeData;
        if (expandedNodes.contains(kb.getPublicID() + kb.getIntrinsicType()) && !treeNode.isExpanded())
        {
          treeNode.toggle();
        }
      }
    }
    return nodeData;
  }

  /**
   * Determines if the given event source is a valid cheatsheet id
   * @param eventSource The event source
   * @param renderId The render id of the widget
   * @return Returns true if the event source is in the format [tv_folder_]&lt;render id&gt;_&lt;node id&gt;_act
   */
  private boolean isMatchCheatSheetId(String eventSource, String renderId)
  {
    // With render id "w", both "w_0:1_act" and "tv_folder_w_0:1_act" match. The render id is
    // inserted as regex text.
    return (eventSource != null) && eventSource.matches("(tv_folder_)?" + renderId + "_" + "[0-9]+[0-9|:]*_" + "act");
  }

  /**
   * Builds the element descriptions for this element and, for folders, its toggle link.
   *
   * @param context the current RenderContext
   * @param treeWidget the current Tree Widgets
   * @param bFolder whether this element is a folder or not
   * @param bExpanded if this folder is to be expanded
   * @param nodeId the id of the given node
   * @param nodeLabel the label for the given node
   * @param bClickable if this element is clickable
   */
  private void buildTreeViewElementDescription(RenderContext context, TreeViewWidget treeWidget, boolean bFolder, boolean bExpanded, String nodeId, String nodeLabel, boolean bClickable)
  {
    // Add a tree widget-specific id
    String renderId = treeWidget.getRenderId(context);

    // The link id is "<renderId>_<nodeId>" with action "act", the form isMatchCheatSheetId
    // accepts.
    WebLinkDescription elementLink = new WebLinkDescription(renderId + '_' + nodeId, null);
    elementLink.setUserValue(nodeLabel);
    elementLink.setEventParam(nodeId);
    elementLink.setDisabled(!bClickable);
    elementLink.setAction("act");
    context.addElementDescription(elementLink);

    // Toggle links are described only when the tree is not entirely at the client.
    if (bFolder && !treeWidget.isEntireTreeAtClient())
    {
      // The event parameter "folder" + nodeId is treated as a toggle by
      // TreeViewWidget.widgetEvent_internal.
      WebTreeFolderLinkDescription toggleFolderLink = new WebTreeFolderLinkDescription("tv_" + "folder_" + renderId + '_' + nodeId, "act", bExpanded);
      elementLink.setUserValue(nodeLabel);
      toggleFolderLink.setEventParam(TreeViewWidget.FOLDER_EVENT_PARAM_PREFIX + nodeId);
      context.addElementDescription(toggleFolderLink);
    }


  }
}
