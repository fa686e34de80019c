/*
 * Drives an assignment popup. It holds the assignables, the suggested assignees and an
 * AssigneePicker for search results, and the selection type decides whether the assignee comes
 * from the suggested list or from the picker. performAssignment assigns each assignable in its own
 * bundle, collects failures with their commit validation options, and keeps only the failed
 * assignables for the next attempt. A friend accessor registered in the static block lets other
 * code check for a missing search selection. Errors surface through the top location's web message
 * context.
 */
package gw.api.assignment;

import com.elnovio.pl.domain.assignment.impl.AssignmentPopupAccessor;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.widget.WebMessage;
import com.elnovio.pl.web.widget.WebMessageContext;

import entity.Assignable;

import gw.api.validation.BundleValidationOption;
import gw.api.validation.EntityValidationException;
import gw.entity.IEntityType;
import gw.lang.PublishInGosu;

import java.util.ArrayList;
import java.util.List;

import typekey.AssignmentSelectionType;

@PublishInGosu
public class AssignmentPopup {
  public final static String SYMBOL_NAME = "AssignmentPopup";

  static {
    // Registers the hook once per class load, so code outside this class can reach the private
    // isNotValidSearchSelection.
    AssignmentPopupAccessor.FRIEND_ACCESSOR.init(new AssignmentPopupAccessor.FriendAccess() {
      @Override
      public boolean isNotValidSearchSelection(AssignmentPopup assignmentPopup) {
        return assignmentPopup.isNotValidSearchSelection();
      }
    });
  }

  // --------------------------------------------------------------------------------------------------
  // Fields
  // --------------------------------------------------------------------------------------------------

  private IEntityType _assignableType;

  private Assignable[] _assignables;

  private Assignee[] _suggestedAssignees;
  private boolean _includeQueues;

  protected AssignmentSelectionType _selectionType;

  private Assignee _selectedFromList;

  private AssigneePicker _picker;

  List<Assignable> _failedAssignables = null;

  /**
   * Validation options kept in step with _assignables, so entry i is used when committing
   * assignable i. When this is null, every commit uses validateErrorsAndWarnings.
   */
  private List _assignableCommitOptions = null;

  /**
   * Assignee used in the last run. A different assignee on the next run discards the stored commit
   * options.
   */
  private Assignee _previousAssignee = null;

  // --------------------------------------------------------------------------------------------------
  // Constructors
  // --------------------------------------------------------------------------------------------------

  public AssignmentPopup(IEntityType assignableType, Assignable[] assignables, SuggestedAssigneeBuilder suggestedAssigneeBuilder) {
    _assignableType = assignableType;
    // A null array is replaced by an empty one, so the assignment loop and the getters never see
    // null.
    _assignables = assignables == null ? new Assignable[0] : assignables;
    _suggestedAssignees = suggestedAssigneeBuilder.getSuggestedAssignees();
    _includeQueues = suggestedAssigneeBuilder.getIncludeQueues();
    _picker = new AssigneePicker(_includeQueues);

    _selectionType = AssignmentSelectionType.TC_FROMLIST.get();

    // The first suggestion is preselected. With no suggestions nothing is selected, and
    // getAssignee returns null until a selection is set.
    _selectedFromList = _suggestedAssignees.length > 0 ? _suggestedAssignees[0] : null;
  }

  // --------------------------------------------------------------------------------------------------
  // Public Methods
  // --------------------------------------------------------------------------------------------------

  /**
   * @return The assignable entity type that this popup is intended to assign.
   */
  public IEntityType getAssignableType() {
    return this._assignableType;
  }

  public boolean hasErrors() {
    return PLDependencies.getNavigator().getTopLocation().getWebMessageContext().hasNewMessageToRender();
  }

  public void setSelectionType(AssignmentSelectionType selectionType) {
    this._selectionType = selectionType;
  }


  // --------------------------------------------------------------------------------------------------
  // Getter/Setter
  // --------------------------------------------------------------------------------------------------

  public AssignmentSelectionType getSelectionType() {
    return this._selectionType;
  }

  public Assignee[] getSuggestedAssignees() {
    return _suggestedAssignees;
  }

  public void setSelectedFromList(Assignee selectedFromList) {
    this._selectedFromList = selectedFromList;
  }

  public Assignee getSelectedFromList() {
    return this._selectedFromList;
  }

  public AssigneePicker getPicker() {
    return this._picker;
  }

  /**
   * Returns a list of the assignables that were not assigned as a result of the previous call to performAssignment().
   * If no call has been made yet or the previous call succeeded in assigning all of its elements then this
   * property holds a valid, but empty, array.
   */
  public Assignable[] getFailedAssignables() {
    if (_failedAssignables == null)
      return new Assignable[0];
    // Returns a new array on each call, so callers cannot change the stored failure list through
    // it.
    return _failedAssignables.toArray(new Assignable[_failedAssignables.size()]);
  }


  Assignable[] getAssignables() {
    return this._assignables;
  }

  void setAssignables(Assignable[] assignables) {
    this._assignables = assignables;
    // The stored options belong to the old array's positions, so they are dropped.
    this._assignableCommitOptions = null;
  }

  private boolean isNotValidSearchSelection() {
    // Only a search-based selection can be invalid, and it is invalid when the picker holds no
    // pick yet.
    return !AssignmentSelectionType.TC_FROMLIST.equals(_selectionType)
      && this._picker.getSelection() == null;
  }


  // --------------------------------------------------------------------------------------------------
  // Assignment Methods
  // --------------------------------------------------------------------------------------------------

  /**
   * Sets the current user/group as the assignee of the assignables given in the constructor.
   * Assignables that fail are kept for a later attempt.  An EntityValidationException is thrown if an
   * assignment violates a validation rule; a UserDisplayableException is thrown if the selection is invalid
   * or any other assignment failed.
   *
   * @return True if assignment was successful.
   */
  public boolean performAssignment() {
    Location topLocation = PLDependencies.getNavigator().getTopLocation();
    WebMessageContext webMessageContext = topLocation.getWebMessageContext();
    // Clearing first makes the later message checks reflect only this run.
    webMessageContext.clearMessages();
    return performAssignment(webMessageContext);
  }

  boolean performAssignment(WebMessageContext context) {
    // Refuses to run when search selection is chosen but nothing was picked, before any bundle is
    // created.
    if (AssignmentPopupAccessor.FRIEND_ACCESSOR.access()
        .isNotValidSearchSelection(this)) {
      throw new UserDisplayableException(new DisplayKey("Java.AssignmentPickedActionListener.InvalidSearchSelection"));
    }

    EntityValidationException validationException = null;
    List<Assignable> failed = new ArrayList<Assignable>();
    List<BundleValidationOption> failedCommitOptions = new ArrayList<BundleValidationOption>();

    Assignee assignee = getAssignee();
    if (assignee == null) {
      throw new UserDisplayableException(new DisplayKey("Java.Assignment.Popup.AssignmentFailed"));
    }
    // The stored options were chosen for the previous assignee's run, so a new assignee starts
    // every commit from the default option again.
    if (!assignee.equals(_previousAssignee)) {
      _assignableCommitOptions = null;
    }

    for (int i = 0; i < _assignables.length; i++) {
      // A new bundle for each assignable keeps each commit separate, so one failure does not block
      // the others.
      EntityBundleImpl bundle = new EntityBundleImpl();
      Assignable assignable = (Assignable)
          bundle.loadBean(InternalMethods.asAssignableInternal(_assignables[i]).asKeyableBean().getID());
      try {
        // Previous-assignment data is copied from the original into the bundle copy before
        // assigning. It is then copied back to the original after assigning and again after the
        // commit, so the original reflects the assignment even when the commit throws.
        InternalMethods.asAssignableInternal(assignable).copyPreviousAssignments(_assignables[i]);
        assignee.assignToThis(assignable);
        InternalMethods.asAssignableInternal(_assignables[i]).copyPreviousAssignments(assignable);

        // Example: with three assignables where the second fails validation, the next run has a
        // one-item _assignables and options holding that failure's option at index 0, so the
        // indexes line up again.
        bundle.getCommitOptions().setValidationOption(getValidationCommitOption(i));
        bundle.commit();

        InternalMethods.asAssignableInternal(_assignables[i]).copyPreviousAssignments(assignable);
      } catch (NoAssignmentFoundException e) {
        assignmentFailed(failed, failedCommitOptions, context, assignable, e);
      } catch (IllegalAssignmentException e) {
        assignmentFailed(failed, failedCommitOptions, context, assignable, e);
      } catch (InsufficientPermissionException e) {
        // Permission failures are wrapped so they are reported like the other assignment errors,
        // as a web message.
        assignmentFailed(failed, failedCommitOptions, context, assignable, new UserDisplayableException(e.getMessage(), e));
      } catch (EntityValidationException e) {
        // Validation failures add no web message. They are merged into one exception thrown after
        // the loop, and each failure's own option is kept for the retry.
        validationException = validationException != null ? validationException.combine(e) : e;
        failed.add(assignable);
        failedCommitOptions.add(e.getBundleValidationOption());
      }
    }
    // State is saved before any exception is thrown, so failed assignables and their options
    // survive for the next call. The failed list holds the bundle-loaded copies, and these become
    // the new _assignables.
    _previousAssignee = assignee;
    _failedAssignables = failed;
    _assignables = getFailedAssignables();
    _assignableCommitOptions = failedCommitOptions;

    // A validation failure is reported ahead of any other errors from the same run.
    if (validationException != null) {
      throw validationException;
    }
    // Any error message added by assignmentFailed in this run makes the whole call fail, even when
    // other assignables were committed.
    if (context.hasNewMessageToRender() ||
        context.hasMessages(WebMessage.Severity.ERROR)) {
      throw new UserDisplayableException(new DisplayKey("Java.Assignment.Popup.AssignmentFailed"));
    }

    return true;
  }

  Assignee getAssignee() {
    // Any selection type other than FROMLIST, including null, takes the picker's selection.
    return _selectionType != null && _selectionType.equals(AssignmentSelectionType.TC_FROMLIST.get())
        ? _selectedFromList
        : _picker.getSelection();
  }
  
  public String getSelectFromSearchLabel() {
    return _includeQueues
        ? gw.api.locale.DisplayKey.get("Java.Assignment.Popup.FindUserGroupQueue")
        : gw.api.locale.DisplayKey.get("Java.Assignment.Popup.FindUserGroup");
  }

  private void assignmentFailed(List<Assignable> failed, List<BundleValidationOption> failedCommitOptions, WebMessageContext context, Assignable assignable, UserDisplayableException e) {
    failed.add(assignable);
    // Non-validation failures are retried with the default option.
    failedCommitOptions.add(BundleValidationOption.validateErrorsAndWarnings());
    context.addMessage(new WebMessage(null, e));
  }

  private BundleValidationOption getValidationCommitOption(int i) {
    return _assignableCommitOptions != null
        ? (BundleValidationOption) _assignableCommitOptions.get(i)
        : BundleValidationOption.validateErrorsAndWarnings();
  }
}
