/*
 * Lazily loaded tree of groups for a group picker. createNode roots the tree at the given
 * organization's root group, or at the current user's root group when the organization is null.
 * Each node asks the group finder for its direct children by parent ID, and both getNumChildren
 * and loadChildren run that query again. verifyNoCyclesCreated lets the picker reject a choice
 * that would make a group its own ancestor.
 */
package gw.api.admin;

import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Group;
import entity.Organization;

import gw.api.database.IQueryBeanResult;
import gw.api.tree.AbstractLazyLoadingTreeNode;
import gw.api.tree.TreeNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupPickerTreeNode extends AbstractLazyLoadingTreeNode {

    private Group group;

    public static GroupPickerTreeNode createNode(Organization org) {
        Group rootGroup;
        if (org == null) {
            rootGroup = PLDependencies.getGroupFinder().findRootGroupForCurrentUser();
        } else {
            rootGroup = org.getRootGroup();
        }
        return new GroupPickerTreeNode(rootGroup,true);
    }

    /**
     * Only the node built by createNode passes true; every child made in loadChildren passes
     * false.
     */
    GroupPickerTreeNode(Group group, boolean isRoot) {
        super(group, isRoot);

        this.group = group;
    }

    public int getNumChildren() {
        return getChildGroups().size();
    }

    protected List<TreeNode> loadChildren() {
        ArrayList<TreeNode> childNodes = new ArrayList<TreeNode>();

        for (Group group : getChildGroups()) {
            childNodes.add(new GroupPickerTreeNode(group, false));
        }

        return childNodes;
    }

    private List<Group> getChildGroups() {
        List<Group> children = new ArrayList<Group>();

        // A new query runs on every call, and its results are copied into a list so that callers
        // can use size() and for-each.
        IQueryBeanResult subGroups = PLDependencies.getGroupFinder().findByParentId(group.getID());

        Iterator iterator = subGroups.iterator();
        while (iterator.hasNext()) {
            Group subgroup = (Group) iterator.next();
            children.add(subgroup);
        }
        return children;
    }

    public static boolean verifyNoCyclesCreated(Group pickedGroup, Group currentGroup) {
        // True when there is no current group; otherwise the picked group must have a different ID
        // from the current group, and currentGroup.isAncestor(pickedGroup) must be false.
        return (currentGroup == null) || (
                pickedGroup.getID() != currentGroup.getID() &&
                        !currentGroup.isAncestor(pickedGroup)
        );
    }
}
