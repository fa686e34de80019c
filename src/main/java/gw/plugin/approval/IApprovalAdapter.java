package gw.plugin.approval;

import gw.plugin.approval.ApprovalResult;
import gw.plugin.approval.UserGroupPair;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.rmi.RemoteException;

/**
 * Both methods declare RemoteException, so Java callers must catch or propagate it even for local
 * implementations.
 */
@PublishInGosu
public interface IApprovalAdapter extends InternalPlugin {
  /**
   * Get the approval information for the item represented by <code>itemType</code>
   * and <code>itemID</code>
   *
   * @param itemType the external <i>class</i> name of the item
   * @param itemID   the ID of the item
   * @return the approval result
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public ApprovalResult requiresApproval(String itemType, String itemID) throws RemoteException;

  /**
   * Get the user that can approve the item
   *
   * @param itemType the external <i>class</i> name of the item
   * @param itemID   the ID of the item
   * @return the approver for the item
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public UserGroupPair getApprovingUser(String itemType, String itemID) throws RemoteException;

}
