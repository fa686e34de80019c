package gw.api.assignment;

import com.elnovio.pl.domain.assignment.Assignable;
import com.elnovio.pl.domain.assignment.tl.AssignmentSelectionType;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.validation.BundleValidationOption;
import com.elnovio.pl.system.bundle.validation.EntityValidationException;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.widget.WebMessage;
import com.elnovio.pl.web.widget.WebMessageContext;

import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Backing object for an assignment popup: holds the Assignables to reassign,
 * the suggested assignees and the current selection, and performs the
 * assignment.
 * </p>
 */
@PublishInGosu
public class AssignmentPopup {
  
  /**
   * The expected symbol name for this class. 
   */
  @Scriptable(ScriptabilityModifier.UI)
  public final static String SYMBOL_NAME = "AssignmentPopup";
  
  private IEntityType _assignableType;
  private Assignable[] _assignables;
  private Assignee[] _suggestedAssignees;
  private boolean _includeQueues;
  
  protected AssignmentSelectionType _selectionType;
  private Assignee _selectedFromList;
  private AssigneePicker _picker;
  /**
   * Stays null until the first performAssignment. getFailedAssignables turns that null into an
   * empty array.
   */
  List<Assignable> _failedAssignables;
  /**
   * Commit validation options, index-aligned with _assignables. After a run, entry i is the option
   * that assignable i failed with. Null means full validation for every index.
   */
  private List _assignableCommitOptions;
  /**
   * Assignee of the last run. A different assignee discards the stored commit options.
   */
  private Assignee _previousAssignee;


  /**
   * Creates a popup for reassigning the given Assignables.
   * 
   * @param assignableType the IEntityType of these Assignable objects -
   * <em>every</em> Assignable in a single AssignmentPopup must be of this
   * type for this tool to work correctly.
   * @param assignables the array of Assignables to reassign; <code>null</code>
   * is treated as an empty array.
   * @param suggestedAssigneeBuilder an object that supplies the suggested
   * Assignees and whether queues are included.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public AssignmentPopup(IEntityType assignableType, Assignable[] assignables,
                         SuggestedAssigneeBuilder suggestedAssigneeBuilder) {

    _assignableType = assignableType;
    // Replace a null array of Assignables with a zero-length array.
    if (assignables != null) {
      _assignables = assignables;
    } else {
      _assignables = new Assignable[0];
    }

    // The builder is dereferenced here, so it must not be null.
    _suggestedAssignees = suggestedAssigneeBuilder.getSuggestedAssignees();
    _includeQueues = suggestedAssigneeBuilder.getIncludeQueues();
    _picker = new AssigneePicker(_includeQueues);
    _failedAssignables = null;
    _previousAssignee = null;
    // Starts in from-list mode with nothing selected, so getAssignee returns null until
    // setSelectedFromList is called.
    _selectionType = AssignmentSelectionType.TC_FROMLIST.get();
    _selectedFromList = null;
  }


  /**
   * The IEntityType of the Assignables to reassign in a single instance of
   * <code>AssignmentPopup</code>.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public IEntityType getAssignableType() {
    return _assignableType;
  }

  /**
   * @return <code>true</code> if the top location has new messages to render.
   **/
  @Scriptable(ScriptabilityModifier.UI)
  public boolean hasErrors() {
    Location webLocation = PLDependencies.getNavigator().getTopLocation();
    return webLocation.getWebMessageContext().hasNewMessageToRender();
  }

  /**
   * Set the current value for the choice of how to select an assignee
   * (either from a list of suggestions or using a search).
   */
  @Scriptable(ScriptabilityModifier.UI)
  public void setSelectionType(AssignmentSelectionType selectionType) {
    _selectionType = selectionType;
  }

  /**
   * Get the current value for the choice of how to select an assignee
   * (either from a list of suggestions or using a search).
   */
  @Scriptable(ScriptabilityModifier.UI)
  public AssignmentSelectionType getSelectionType() {
    return _selectionType;
  }

  /**
   * The suggested assignees set by the constructor.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public Assignee[] getSuggestedAssignees() {
    return _suggestedAssignees;
  }

  /**
   * Call this when you have selected an Assignee from the list.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public void setSelectedFromList(Assignee selectedFromList) {
    _selectedFromList = selectedFromList;
  }

  /**
   * Get the selected Assignee from the list.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public Assignee getSelectedFromList() {
    return _selectedFromList;
  }

  /**
   * The <code>AssigneePicker</code> object to help select an Assignee.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public AssigneePicker getPicker() {
    return _picker;
  }

  /**
   * Return the array of Assignables that could <em>not</em> be reassigned
   * during the last Reassign operation.  You can run
   * <pre>
     if (assignmentPopup.FailedAssignables.length == 0) {
       // Success
     }
     else {
       // Not a total success - do something about the failures
       ...
     }
   * </pre>
   * If no failures were encountered, this will be a zero-element array.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public Assignable[] getFailedAssignables() {
    // This'll be null until performAssignment is called, so just return
    // an empty array
    if (_failedAssignables == null) {
      return new Assignable[0];
    }
    // Copies the list into a new array, so callers cannot change the list through the result.
    return (Assignable[]) _failedAssignables.toArray(new Assignable[_failedAssignables.size()]);
  }

  /**
   * Package-scope accessor to get the current Assignables to reassign.
   */
  /*package*/ Assignable[] getAssignables() {
    return _assignables;
  }

  /**
   * Package-scoped accessor used for trying the failed assignments again.
   */
  void setAssignables(Assignable[] assignables) {
    _assignables = assignables;
    // The old options line up with the old array, so keeping them would pair each new assignable
    // with the wrong option.
    _assignableCommitOptions = null;
  }

  /**
   * Finds out whether the search had results that were not selected from.
   *
   * @return <code>true</code> when type is FromSearch and no value selected.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean isNotValidSearchSelection() {
    // A null selection type never counts as an invalid search selection.
    return
        _selectionType != null &&
            _selectionType.equals(AssignmentSelectionType.TC_FROMSEARCH.get())
                && _picker.getSelection() == null;
  }

  /**
   * <p>
   * Performs the actual assignment of the <code>assignables</code> property,
   * after clearing the messages of the top location.  Assignment errors are
   * added to that location's messages.  The Assignables that failed are kept
   * and become the Assignables for the next <code>performAssignment()</code>
   * run.
   * </p>
   *
   * @return <code>true</code> if the assignment was successful; otherwise a
   *      <code>UserDisplayableException</code> or
   *      <code>EntityValidationException</code> is thrown.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public boolean performAssignment() {
    Location webLocation = PLDependencies.getNavigator().getTopLocation();
    WebMessageContext webMessageContext = webLocation.getWebMessageContext();
    // Cleared first so the checks at the end of the run see only the messages this run adds.
    webMessageContext.clearMessages();

    return performAssignment(webMessageContext);
  }

  /**
   * <p>
   * Package-scope method to actually run the assignments.  It'll work with
   * either a single Assignable or a collection of them.
   * </p>
   *
   * @param webMessageContext where to fling any messages returned from the
   * assignment
   *
   * @return <code>true</code> if no errors occurred
   */
  /*package*/
  boolean performAssignment(WebMessageContext webMessageContext) {

    // Checked before any bundle is created, so nothing is committed when it fails.
    if (isNotValidSearchSelection()) {
      throw new UserDisplayableException(PLDisplayKeys.Java_AssignmentPickedActionListener_InvalidSearchSelection);
    }

    EntityValidationException validationException = null;
    List<Assignable> failed = new ArrayList<Assignable>();
    List<BundleValidationOption> failedCommitOptions = new ArrayList<BundleValidationOption>();

    Assignee assignee = getAssignee();
    if (assignee == null) {
      throw new UserDisplayableException(PLDisplayKeys.Java_Assignment_Popup_AssignmentFailed);
    }
    // The assignee must be non-null here, because equals is called on it. A new assignee starts
    // over with full validation instead of reusing options earned under the previous one.
    if (!assignee.equals(_previousAssignee)) {
      _assignableCommitOptions = null;
    }
    for (int i = 0; i < _assignables.length; i++) {
      // Each Assignable gets its own bundle, so one failed commit does not undo or block the
      // others. Work is done on the reloaded copy, not on the caller's instance.
      EntityBundleImpl bundle = new EntityBundleImpl();
      Assignable assignable = (Assignable) bundle.loadBean((_assignables[i].getId()));

      try {
        // History flows into the copy before assigning. It is copied back before the commit, so
        // the caller's instance keeps it even if the commit throws, and copied back again after a
        // successful commit.
        assignable.copyPreviousAssignments(_assignables[i]);
        assignee.assignToThis(assignable);
        _assignables[i].copyPreviousAssignments(assignable);

        bundle.getCommitOptions().setValidationOption(getValidationCommitOption(i));
        bundle.commit();
        _assignables[i].copyPreviousAssignments(assignable);
      } catch (NoAssignmentFoundException e) {
        assignmentFailed(failed, failedCommitOptions, webMessageContext, assignable, e);
      } catch (IllegalAssignmentException e) {
        assignmentFailed(failed, failedCommitOptions, webMessageContext, assignable, e);
      } catch (InsufficientPermissionException e) {
        // Wrapped so a permission failure is reported as a displayable message, like the other
        // assignment failures.
        assignmentFailed(failed, failedCommitOptions, webMessageContext,
            assignable, new UserDisplayableException(e.getMessage(), e));
      } catch (EntityValidationException e) {
        // Validation failures are merged and thrown only after the loop, so the remaining
        // assignables are still tried.
        if (validationException != null) {
          validationException = validationException.combine(e);
        } else {
          validationException = e;
        }
        failed.add(assignable);
        failedCommitOptions.add(e.getBundleValidationOption());
      }
    }
    // State is saved before anything is thrown, so the next call retries only the failures.
    // Example: with [A, B, C] and only B failing validation with option X, the next run uses [B]
    // with options [X].
    _previousAssignee = assignee;
    _failedAssignables = failed;
    // Depends on _failedAssignables being set on the line above.
    _assignables = getFailedAssignables();
    _assignableCommitOptions = failedCommitOptions;
    if (validationException != null) {
      throw validationException;
    }

    // Any new message, including those added by assignmentFailed, makes the run fail even when
    // every commit succeeded.
    if (webMessageContext.hasNewMessageToRender()
        || webMessageContext.hasMessages(WebMessage.Severity.ERROR)) {
      throw new UserDisplayableException(PLDisplayKeys.Java_Assignment_Popup_AssignmentFailed);
    } else {
      return true;
    }
  }

  /**
   * Internal method to return the currently selected Assignee, taken from the
   * list or from the picker depending on the selection type.
   */
  Assignee getAssignee() {
    Assignee assignee;
    if (_selectionType != null &&
        _selectionType.equals(AssignmentSelectionType.TC_FROMLIST.get())) {
      assignee = _selectedFromList;
    } else {
      assignee = _picker.getSelection();
    }
    return assignee;
  }

  /**
   * The text of the Label used to indicate what kind of assignments the Search
   * will provide.
   */
  @Scriptable(ScriptabilityModifier.UI)
 
  public String getSelectFromSearchLabel() {
    return _includeQueues ?
        PLDisplayKeys.Java_Assignment_Popup_FindUserGroupQueue.localize() :
        PLDisplayKeys.Java_Assignment_Popup_FindUserGroup.localize();
  }

  /**
   * An internal method to record an Assignable whose assignment failed.
   */
  private void assignmentFailed(List<Assignable> failed,
                                List<BundleValidationOption> failedCommitOptions,
                                WebMessageContext webMessageContext,
                                Assignable assignable,
                                UserDisplayableException e) {
    failed.add(assignable);
    // Assignables that failed for these reasons are retried with full validation.
    failedCommitOptions.add(BundleValidationOption.VALIDATE_ERRORS_AND_WARNINGS);
    webMessageContext.addMessage(new WebMessage(null, e));
  }



  private BundleValidationOption getValidationCommitOption(int i) {
    return (_assignableCommitOptions != null)
        ? (BundleValidationOption) _assignableCommitOptions.get(i)
        : BundleValidationOption.VALIDATE_ERRORS_AND_WARNINGS;
  }


}
