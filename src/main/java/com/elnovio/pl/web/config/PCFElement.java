package com.elnovio.pl.web.config;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.commons.util.ListTreeWalkerIterator;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.codegen.ScopeBase;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.detailview.inputs.ListViewInputWidget;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.panel.card.CardWidget;
import com.elnovio.pl.web.symbol.PCFJavaSymbolProvider;
import com.elnovio.pl.web.widget.TopLevelPanelName;
import com.elnovio.pl.web.widget.Widget;

import org.apache.commons.collections.IteratorUtils;
import org.apache.commons.collections.Predicate;
import gw.lang.reflect.ClassUtil;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ReflectUtil;
import gw.pl.util.ArgCheck;
import gw.pl.util.Assert;
import gw.pl.util.ScopedThreadLocal;
import gw.util.Stack;
import gw.xml.FileNameAndLineNumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Optional;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;

/**
 * Basic PCFElement object that all other PCFElements will derive from.
 * This class provides a common interface on all PCFElements of:
 * <ul>
 * <li>Parent-child container functionality</li>
 * <li>enter()/leave() functionality</li>
 * <li>preCommit() pass</li>
 * </ul>
 */
public abstract class PCFElement<T extends PCFElementConfig> implements PCFThisSymbolProvider, PCFJavaSymbolProvider {

  @SuppressWarnings("serial")
  private static final ListTreeWalkerIterator.ChildrenFetcher _cFetcher = new ListTreeWalkerIterator.ChildrenFetcher() {
    // Hands the tree walker each element's live children list.
    public List getChildren( Object owner ) { return ((PCFElement)owner)._children; }
  };

  public static Logger LOGGER = PLLoggerCategory.UI;

  private String _id;
  private PCFElement _parent;
  /**
   * Starts shared and immutable, so every element without children costs no list. Only
   * addToChildren() may replace it.
   */
  private List<PCFElement> _children = Collections.emptyList();
  private T _config;
  private Location _location;

  private static ScopedThreadLocal widgetStack = new ScopedThreadLocal( ScopedThreadLocal.STATIC_SCOPE ) ;

  // Boolean state of the element, stored as a bit mask.
  private int _flags;

  /**
   * Whether the {@code _id} of this element was made by default in the framework or specified in the PCF.
   */
  private boolean _hasImplicitId;

  /**
   * The single instance, if any, of the code class for this element, if any
   */
  private ScopeBase _typeInstance;
  
  private Object _expressionsObject;

  /**
   * Generated id of this element, used by getNonEmptyId() when the element does not have a user specified id.
   *
   * Note, naming containers cannot have an auto generated id. If a naming container has an empty id, an assertion
   * error is thrown when one is requested.
   */
  private String _autoId;

  /**
   * Constructor.
   * Subclasses should call super() and may add argument(s).
   * <p/>
   * Generally, this constructor should not take arguments for children passed in, because the caller may have to wait
   * until the super constructor completes to instantiate those children, whereupon the parent would not be available.
   * Instead, the child constructor should take the parent as an argument, or, the parent should call methods like
   * add() on the children in its constructor.
   */
  public PCFElement( T config ) {
    ArgCheck.nonNull( config, "config", "PCFElements cannot be created with a null config" );
    _config = config;
    // The id is taken from the config only here; setId() changes the element's id and leaves the
    // config untouched.
    _id = config.getId();
  }

  public final String getId() {
    return _id;
  }

  public final void setId( String id ) {
    _id = id;
  }

  public final T getConfig() {
    return _config;
  }

  final void setParent( PCFElement parent ) {
    if (parent == null) {
      _parent = null;
    } else {
      if( parent == this ) {
        throw new IllegalArgumentException( "Cannot set parent of widget " +
                                            (getId() != null ? getId() : toString()) +
                                            " to itself" );
      }

      // Re-setting the same parent is allowed and changes nothing; moving an element to a
      // different parent requires remove() first.
      if( getParent() != null && getParent() != parent ) {
        throw new RuntimeException( "PCFElement " + toString() +
                                    " already has a parent and cannot be added as a child of " + parent.toString() );
      }

      _parent = parent;

      // Allow top-level widgets to have no parent in their config.  Widgets under panel sets and panel sets themselves
      // are always top-level widgets.
      if (getConfig().getParent() == null && !(this instanceof SectionWidget && ((SectionWidget)this).isTopLevel())) {
        assert !getConfig().isBuiltFromXML() :
               "XML element " + getConfig().getId() + " doesn't have a parent";
        getConfig().setParent(_parent.getConfig());
      }
    }
  }

  public PCFElement getParent() {
    return _parent;
  }

  @SuppressWarnings( "unchecked" )
  public final ListIterator iterateChildren() {
    return _children.listIterator();
  }

  @SuppressWarnings( "unchecked" )
  public final ListIterator iterateChildren( final PCFElementFindCriteria criteria ) {
    return IteratorUtils.filteredListIterator( _children.listIterator(), new Predicate() {
            public boolean evaluate( Object object ) {
              return criteria.isMatch( (PCFElement) object );
            }
          } );
  }

  public final Iterator iterateDescendants( final PCFElementFindCriteria criteria ) {
    Iterator iterator = new ListTreeWalkerIterator( this, _cFetcher );
    return IteratorUtils.filteredIterator( iterator, new Predicate() {
          public boolean evaluate( Object object ) {
            return criteria.isMatch( (PCFElement) object );
          }
        } );
  }

  /**
   * Get a stream of children matching the given type.
   *
   * @param childType the child type to find; may not be null
   * @return a stream over the children that match the type; streams are always non-null
   */
  public final <C> Stream<C> childrenOfType( Class<C> childType ) {
    Preconditions.checkNotNull( childType, "Child type argument to childrenOfType cannot be null" );
    return _children.stream().filter( childType::isInstance ).map( childType::cast );
  }

  /**
   * Get a stream of children that match the given criteria. This method differs from childrenOfType because it
   * allows for more complex selection than type-only.
   *
   * @param criteria the criteria against which to match children
   * @return a stream over the children that match the criteria; streams are always non-null
   */
  public final <C> Stream<C> childrenOfType( PCFElementByClassCriteria<C> criteria ) {
    Preconditions.checkNotNull( criteria, "Criteria argument to childrenOfType cannot be null." );
    // This cast is unchecked and relies on the criteria matching only instances of C.
    return (Stream<C>) _children.stream().filter( criteria::isMatch );
  }

  /**
   * Return a stream of the elements in the tree walked from this element that match the descendantType.
   *
   * @param descendantType the descendantType to find; may not be null
   * @return a stream of the descendants that match the type; streams are always non-null
   */
  public final <C> Stream<C> descendantsOfType( Class<C> descendantType ) {
    Preconditions.checkNotNull( descendantType, "Descendant type argument to descendantsOfType cannot be null" );
    // The stream is sequential and lazy; descendants are visited as the stream is consumed.
    Spliterator<C> spliterator = Spliterators.spliteratorUnknownSize( iterateDescendants( PCFElementByClassCriteria.forClass( descendantType ) ), Spliterator.ORDERED );
    return StreamSupport.stream( spliterator, false );
  }

  /**
   * Return the first descendant that matches the descendant type, if there is one, or Optional.empty if no descendant
   * matching that type exists.
   *
   * @param descendantType the descendant type to find; may not be null
   * @return an Optional containing the first descendant, if one exists, or an empty Optional
   */
  public final <C> Optional<C> descendantOfType( Class<C> descendantType ) {
    return descendantsOfType( descendantType ).findFirst();
  }

  /**
   * Answers whether the argument PCFElement is a child of this item.
   * NOTE: Even if a child may reside somewhere in a sub-tree under this PCFElement, this method only returns
   * an answer w.r.t. direct children of this PCFElement.
   */
  public final boolean containsChild( PCFElement child ) {
    if( child == null ) {
      throw new IllegalArgumentException( "Caller passed illegal null value to containsChild" );
    }

    return _children != null && _children.contains( child );
  }

  public final boolean isDescendentOf( PCFElement ancestor ) {
    PCFElement parent = getParent();
    // The search starts at the parent, so an element is never its own descendant. A null ancestor
    // matches when the walk ends at the root, so isDescendentOf(null) is true for every element.
    while( parent != null && parent != ancestor ) {
      parent = parent.getParent();
    }

    return parent == ancestor;
  }

  public final int getNumChildren() {

    return _children.size();

  }
  
  public final int getNumVisibleChildren() {
    int result = 0;
    for (PCFElement child : _children) {
      // Only Widget children are counted; other elements never count as visible.
      if (child instanceof Widget && ((Widget)child).isVisible()) {
        result++;
      }
    }
    return result;
  }  

  /**
   * Returns the number of direct children of a particular type.
   * NOTE: Even if there are children of the specified type under this PCFElement, this method only returns
   * an answer w.r.t. direct children of this PCFElement.
   */
  public final <C> int getNumChildrenOfType( Class<C> childType ) {
    if( childType == null ) {
      throw new IllegalArgumentException( "Caller passed illegal null value to getNumChildrenOfType" );
    }

    List<C> list = getChildren( childType );
    return list.size();
  }

  public final boolean hasChildrenByType( Class childType ) {
    ArgCheck.nonNull( childType, "childType" );

    // Search through all direct children and return true if a child of the specified type is found
    for ( PCFElement child : _children ) {
      if (childType.isInstance(child)) {
        return true;
      }
    }

    return false;
  }

  public final boolean hasChildrenByCriteria( PCFElementFindCriteria criteria ) {
    ArgCheck.nonNull( criteria, "criteria" );

    // Search through all direct children and return true if a child matching the criteria is found
    for ( PCFElement child : _children ) {
      if (criteria.isMatch(child)) {
        return true;
      }
    }

    return false;
  }

  public final <C> List<C> getChildren( Class<C> childType ) {
    ArgCheck.nonNull( childType, "childType" );

    return getChildren( PCFElementByClassCriteria.forClass( childType ) );
  }

  public final List<PCFElement> getChildren() {
    // This is a snapshot; later adds and removes do not show in it.
    return ImmutableList.copyOf( _children );
  }

  public final List getChildren( PCFElementFindCriteria childCriteria ) {
    return findChildrenWithCriteria( childCriteria );
  }

  public final <C> List<C> getChildren( PCFElementByClassCriteria<C> childCriteria ) {
    return findChildrenWithCriteria( childCriteria );
  }

  /**
   * Get all the children fulfilling the specified criteria.
   */
  private final List findChildrenWithCriteria( PCFElementFindCriteria childCriteria ) {
    ArgCheck.nonNull( childCriteria, "childCriteria" );

    // Both the empty case and the no-match case return the shared immutable empty list, so callers
    // must not add to a result unless it came back non-empty.
    if( _children.isEmpty() ) {
      return Collections.EMPTY_LIST;
    }

    List<PCFElement> matchingChildren = Collections.emptyList();

    for (PCFElement child : _children) {
      if (childCriteria.isMatch(child)) {
        // This relies on Collections.emptyList() returning the same instance as EMPTY_LIST, so the
        // first match swaps in a mutable list.
        if( matchingChildren == Collections.EMPTY_LIST ) {
          matchingChildren = new ArrayList<PCFElement>();
        }
        matchingChildren.add( child );
      }
    }

    return matchingChildren;
  }

  private void checkChildValidity( PCFElement child ) {
    // General pre-check for null and references to parent/self
    if( child == null ) {
      throw new IllegalArgumentException( "Cannot add a null PCFElement as a child" );
    }

    // Adding the element to itself, or adding its immediate parent, is rejected; only these two
    // relationships are checked here.
    if( equals( child ) ) {
      throw new CircularReferenceException( "PCFElement " + child.toString() + " cannot be added as a child of itself" );
    }

    if( getParent() == child ) {
      throw new CircularReferenceException( "PCFElement " + child.toString() + " is the parent of this PCFElement and cannot be added as a child" );
    }
  }

  /**
   * Adds the argument element at the back of the internal children list.
   * <p/>
   * Some elements make decisions based on their set of children. So when a child is added the parent element may
   * need to make a final call about the child's placement on the page. The parent is encouraged to perform these
   * operations during {@link #preCommit()}.
   */
  public final void add( PCFElement element ) {

    add(element, _children.size());

  }

  /**
   * Adds the argument element at the specified <code>index</code> in the internal children list.
   * <p/>
   * Some elements make decisions based on their set of children. So when a child is added the parent element may
   * need to make a final call about the child's placement on the page. The parent is encouraged to perform these
   * operations during {@link #preCommit()}.
   */
  public final void add( PCFElement element, int index ) {

    checkChildValidity(element);

    // NOTE: subclass may override the addToChildren() method.
    // Note that is subclass chose not to actually add the child at that time, it is their
    // responsibility to add them to the list subsequently.
    addToChildren( element, index );
    // Set the parent only if the element really sits at the requested index after addToChildren().
    // An override that defers the insertion leaves the parent unset, and it becomes responsible
    // for adding the child and setting the parent later. An index outside 0..size makes the list
    // insertion throw before any parent is set.
    if( _children.size() > index && element.equals( _children.get( index ) ) ) {
      // This child was added to the end or somewhere in the middle of the list of children.
      element.setParent( this );
    }
  }

  protected void addToChildren( PCFElement element, int index ) {
    // The children list starts as the shared immutable empty list and is replaced by a mutable one
    // on the first insertion.
    if( _children == Collections.EMPTY_LIST ) {
      _children = new ArrayList<PCFElement>();
    }
    _children.add( index, element );
  }

  /**
   * Remove argument PCFElement from the children of this object. An exception is thrown if the element is not a child.
   * <p/>
   * @return PCFElement The PCFElement removed
   */
  public final PCFElement remove( PCFElement child ) {
    // Removal goes by identity. A non-child throws before any parent is touched.
    if( !_children.remove( child ) ) {
      throw new IllegalArgumentException( "Element \"" + child + "\" cannot be removed because it is not a child" );
    }
    child.setParent( null );
    return child;
  }

  /**
   * Remove from the element all children of the given type
   *
   * @param childType the type of children to remove
   * @return a List of elements that were removed
   */
  protected final List removeChildrenOfType( Class childType ) {
    List removed = new ArrayList();
    // The list is walked by index with the index stepped back after each removal. For example,
    // removing at index 1 moves the next child into index 1, which is then checked rather than
    // skipped.
    for ( int i = 0; i < _children.size(); i++ ) {
      PCFElement child = _children.get(i);
      if ( childType.isInstance( child ) ) {
        removed.add( _children.remove( i ) );
        child.setParent( null );
        i--;   // Don't skip an element
      }
    }
    return removed;
  }

  protected void clearChildren() {
    _children.clear();
  }

  /**
   * Returns a single child of the specified type if one (and only one) has been added.
   * If no child element of the specified type is found, then null is returned, however
   * if more than one child of this type is found, IllegalArgumentException is thrown.
   *
   * @param elementClass Type we're looking for.
   */
  public final <C> C getChild( Class<C> elementClass ) {
    C foundElement = null;
    for (PCFElement pcfElement : _children) {
      if (elementClass.isInstance(pcfElement)) {
        // The scan continues after the first match so that a second match can be detected and
        // rejected.
        if (foundElement == null) {
          foundElement = (C) pcfElement;
        } else {
          throw new IllegalArgumentException("More than one child of type " + elementClass + " found");
        }
      }

    }
    return foundElement;
  }

  /**
   * Returns a single child matching the given criteria if one (and only one) has been added.
   * If not child elemenent matching the specified criteria is found, then null is returned, however
   * if more than one child matching this criteria is found, IllegalArgumentException is thrown.
   *
   * @param criteria Criteria for the children we're looking for.
   */
  public final PCFElement getChild( PCFElementFindCriteria criteria ) {
    PCFElement foundElement = null;
    for (PCFElement pcfElement : _children) {
      if (criteria.isMatch(pcfElement)) {
        if (foundElement == null) {
          foundElement = pcfElement;
        } else {
          throw new IllegalArgumentException("More than one child matching criteria");
        }
      }
    }
    return foundElement;
  }

  /**
   * Returns the child at the specified index in the list of children of this PCFElement.
   */
  public final PCFElement getChild(int index) {
    return _children.get(index);
  }

  /**
   * Return PCFElement corresponding to the given id, searching recursively
   *
   * @param id id of widget to find
   * @return The element with the specified id, null if no element has that id.
   */
  public final PCFElement findElementById( String id ) {
    // ObjectUtils.equals is null-safe, so a null id matches the first element without an id. The
    // search is depth-first, checking this element before its children in order.
    if(ObjectUtils.equals(getId(), id)) {
      return this;
    }

    for (PCFElement pcfElement : _children) {
      PCFElement match = pcfElement.findElementById(id);
      if (match != null) {
        return match;
      }
    }

    return null;
  }

  /**
   * Returns the index of the specified child in the list of children of this PCFElement.
   */
  public final int indexOfChild(PCFElement child) {
    for (int i = 0; i < _children.size(); i++) {
      // Compares by identity and returns -1 when the element is not a child.
      if (_children.get(i) == child) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Called on a PCFElement after all the children have been added or the construction is complete (when the
   * PCFElement has been instantiated from config).
   * <p/>
   */
  public final void postCreate() {
    // Without a current verification context, post-creation runs against the empty context.
    PCFVerificationContext context = PCFVerificationContextImpl.getCurrent() != null ? PCFVerificationContextImpl.getCurrent() : EmptyPCFVerificationContext.getInstance();
    postCreate( context );
  }

  /**
   * Called on a PCFElement after all the children have been added or the construction is complete (when the
   * PCFElement has been instantiated from config).
   * <p/>
   */
  public final void postCreate( PCFVerificationContext context ) {
    push( "postCreate" );
    try {
      // postCreate() must run once per element. The checks are assertions, so with assertions
      // disabled a second call runs onPostCreate() again.
      assert !isPostCreateCalled() : "Post create already called for " + this;

      // Subclasses must call super.onPostCreate(), which the assertion below checks.
      onPostCreate( context );

      // This verifies that an overriding onPostCreate() called super, because the flag is set only
      // in the base implementation. Children are post-created after their parent.
      assert isPostCreateCalled()
          :"onPostCreate() failed to call super.onPostCreate() in " + this;

      postCreateChildren( context, false );
    }
    finally {
      pop();
    }
  }

  protected void onPostCreate( PCFVerificationContext context ) {
    assert !isPostCreateCalled() :"Post create already called for " + this;
    setPostCreateCalled( true );
  }

  private void postCreateChildren( PCFVerificationContext context, boolean newChildrenOnly ) {
    for( int i = 0; i < getNumChildren(); i++ ) {
      PCFElement child = getChild( i );
      if( !newChildrenOnly || !child.isPostCreateCalled() ) {
        child.postCreate( context );
      }
    }
  }

  public boolean isPostCreateCalled() {
    return getFlag( PCFElementFlag.POST_CREATE_CALLED );
  }

  /**
   * Enters this PCFElement and all of its subtree. Errors raised by onEnter() callbacks are collected, and the
   * first one is rethrown after the whole subtree has been entered.
   */
  public final void enter() {
    push( "enter" );
    try {
      List errors = innerEnter();
      if( errors != null && errors.size() > 0 ) {
        // Only the first collected error is attached as the cause; the others appear only in the
        // log.
        throw new RuntimeException( "Errors occurred while entering " + this, (Throwable) errors.get( 0 ) );
      }
    }
    finally {
      pop();
    }
  }

  /**
   * Enters this PCFElement and its children, unless it has already been entered.
   *
   * @return the errors encountered while calling onEnter() callbacks, or null if there were none.
   */
  private List<Throwable> innerEnter() {
    // Entering is idempotent. An already entered element returns without visiting its children, so
    // children added after enter() are not entered by a second enter(); that is why the deferred
    // path calls enterChildren() with newChildrenOnly.
    if( isEntered() ) {
      return null;
    }

    List<Throwable> errors = null;

    try {
      onEnter();
    }
    catch( Throwable e ) {
      LOGGER.error( "Error during onEnter of PCFElement " + this, e );
      errors = new ArrayList<Throwable>();
      errors.add( e );
    }

    // Mark the PCFElement as entered, even if onEnter() failed
    setEnterCalled( true );
    setLeaveCalled( false );

    // Finally, cause all children to be entered()
    errors = enterChildren( errors, false );

    return errors;
  }

  private List<Throwable> enterChildren( List<Throwable> errors, boolean newChildrenOnly ) {
    for( int i = 0; i < getNumChildren(); i++ ) {
      PCFElement child = getChild( i );
      if( !newChildrenOnly || !child.isEntered() ) {
        List<Throwable> childErrors = child.innerEnter();
        if( childErrors != null ) {
          if( errors == null ) {
            errors = new ArrayList<Throwable>();
          }
          errors.addAll( childErrors );
        }
      }
    }
    return errors;
  }

  public final boolean isEntered() {
    return getFlag( PCFElementFlag.ENTER_CALLED );
  }

  protected void onEnter() {
  }

  /**
   * Leaves this PCFElement and then all of its children.
   */
  public final void leave() {
    push( "leave" );
    try {
      // onLeave() runs before the double-leave check, so it is still called on a second leave()
      // before the assertion reports it. leave() does not check isEntered(), so leaving an element
      // that was never entered passes the check.
      onLeave();

      Assert.check( isLeaveCalled() ? "How come we are leaving \"" + this + "\" twice?" : null );

      setLeaveCalled( true );
      setEnterCalled( false );

      // Finally, cause all children to be left
      leaveForChildren();
    }
    finally {
      pop();
    }
  }

  public boolean isLeaveCalled() {
    return getFlag( PCFElementFlag.LEAVE_CALLED );
  }


  /**
   * Perform any tasks when leaving this PCFElement.
   * <p/>
   * This method is called prior to leaving this PCFElement's children.
   */
  protected void onLeave() {
  }

  private void leaveForChildren() {
    for( int i = 0; i < getNumChildren(); i++ ) {
      PCFElement child = getChild( i );
      child.leave();
    }
  }

  public final void postStartEditing() {
    push( "postStartEditing" );
    try {
      onPostStartEditing();
      postStartEditingForChildren();
    }
    finally {
      pop();
    }
  }

  /**
   * Perform any postStartEditing activity
   */
  public void onPostStartEditing() {
    // NOOP
  }


  private void postStartEditingForChildren() {
    for( Iterator iterator = iterateChildren(); iterator.hasNext(); ) {
      PCFElement w = (PCFElement) iterator.next();
      w.postStartEditing();
    }
  }

  /**
   * Any final work should be done here.
   */
  public final void preCommit() {
    // Every element in the subtree repeats this check, so a child that was added after enter() and
    // never entered makes the whole pass throw part-way through.
    if( !isEntered() ) {
      throw new IllegalStateException( "Illegal attempt to call preCommit() before enter(); element: " + this.toString() );
    }

    push( "preCommit" );
    try {
      //Do the work for this PCFElement
      onPreCommit();

      //Loop over the children and do their work
      preCommitForChildren();
    }
    finally {
      pop();
    }
  }

  /**
   * Perform any preCommit activity
   */
  public void onPreCommit() {
    // NOOP
  }


  private void preCommitForChildren() {
    for( Iterator iterator = iterateChildren(); iterator.hasNext(); ) {
      PCFElement w = (PCFElement) iterator.next();
      w.preCommit();
    }
  }


  /**
   * Perform any preCancel activity
   */
  public final void preCancel() {
    if( !isEntered() ) {
      throw new IllegalStateException( "Illegal attempt to call preCancel() before enter(); element: " + this.toString() );
    }

    push( "preCancel" );
    try {
      //Do the work for this PCFElement
      onPreCancel();

      //Loop over the children and do their work
      preCancelForChildren();
    }
    finally {
      pop();
    }
  }

  /**
   * Perform any preCancel activity
   */
  protected void onPreCancel() {
    // NOOP
  }

  private void preCancelForChildren() {
    for( Iterator iterator = iterateChildren(); iterator.hasNext(); ) {
      PCFElement w = (PCFElement) iterator.next();
      w.preCancel();
    }      
  }

  /**
   * Perform any postCommit activity
   */
  public final void postCommitChanges() {
    push( "postCommitChanges" );
    try {
      //Do the work for this PCFElement
      onPostCommitChanges();

      //Loop over the children and do their work
      postCommitChangesForChildren();
    }
    finally {
      pop();
    }
  }

  /**
   * Perform any postCommit activity
   */
  public void onPostCommitChanges() {
    // NOOP
  }


  private void postCommitChangesForChildren() {
    for( Iterator iterator = iterateChildren(); iterator.hasNext(); ) {
      PCFElement w = (PCFElement) iterator.next();
      w.postCommitChanges();
    }
  }

  /**
   * Additional elements that should be passed to the first call to verifyTree().  Normally only elements required for
   * a particular page to work. Be sure to consider a panel set that may be used for many pages.
   * @return List<PCFElement> extra elements to pass in as first pass verify root elements
   */
  protected List<PCFElement> getExtraChildrenForFirstPassVerify() {
    return Collections.emptyList();
  }

  /**
   * Additional elements that should be passed to the second call to verifyTree().  Normally only elements required for
   * a particular page to work. Be sure to consider a panel set that may be used for many pages.
   * @return extra elements to pass in as second pass verify root elements
   */
  public List<PCFElement> getExtraChildrenForSecondPassVerify() {
    return Collections.emptyList();
  }

  /**
   * For an element that does not have an id, overwrite this method to generate a unique id for this element whenever invoked.
   * The logic to generate an id purely depends on this element and the naming container that it lives in, it should not be
   * related to the application state. The generated id should also be stable across different postbacks.
   * @return a string which is the generated Id, it should be unique in the naming container
   */
  protected String generateAutoId() {
    assert _id == null : "Should not generate auto Id if the element already has an id: " + this;
    assert !isNamingContainer() : "A Naming Container must have a stable id: " + this;

    // Ids are drawn from the nearest ancestor naming container's counter.
    return getParentNamingContainer().getNextChildId();
  }

  /**
   * Whether this element acts as a naming container, as decided by its config.
   * @return true if this element is a naming container
   */
  public final boolean isNamingContainer() {
    return getConfig().isNamingContainer( this );
  }

  /**
   * Get the parent naming container of this element, which is the closest ancestor of this element that has
   * {@link #isNamingContainer()} property being true
   *
   * @return the parent naming container of this element, if this is a root naming container, get null
   */
  public final PCFElement getParentNamingContainer() {
    if( isRootNamingContainer() )
    {
      return null;
    }
    return PCFElementFindUtil.findAncestorByCriteria( this, new PCFElementFindCriteria() {
      public boolean isMatch( PCFElement pcfElement ) {
        return pcfElement.isNamingContainer();
      }
    } );
  }

  /**
   * Different kinds of elements have different naming space. A root naming container is a naming space no other elements'
   * naming space is under it.
   * @return true if this element is a root naming container
   */
  protected boolean isRootNamingContainer() {
    return false;
  }

  /**
   * Get the non-empty id of this element, except the NamingContainer elements, all other elements are strongly encouraged
   * to get their id by this method.
   * @return the original id if it's not empty, or the token of a new generated id.
   */
  public final String getNonEmptyId() {
    // An empty id counts as no id. The auto id is generated once and cached until clearAutoId().
    if( !StringUtils.isEmpty( _id ) ) {
      return _id;
    }
    else {
      if( _autoId == null ) {
        // The auto id comes from a counter on the parent naming container. For example, the first
        // two id-less children asking there get "0" and "1"; a third one asking after
        // clearAutoId() on the first gets "2", not "0" again.
        _autoId = generateAutoId();
      }
      return _autoId;
    }
  }

  protected void clearAutoId()
  {
    _autoId = null;
  }

  /**
   * Id for the children of this widget, which are not naming container. Since the auto generated id does not have to be
   * user friendly, a sequential Id is good enough. Note, this implementation does not guarantee the same auto Id are given
   * to the same widgets after a post back, it's the duty of the developer to guarantee this.
   */
  private long _nextChildId = 0;

  private String getNextChildId() {
    // Post-increment, so numbering starts at "0" and each call consumes a number even if the id is
    // later discarded.
    return String.valueOf( _nextChildId++ );
  }

  public final FileNameAndLineNumber getFileAndLineNumber() {
    FileNameAndLineNumber fileNameAndLineNumber = _config.getFileAndLineNumber();
    // Falls back to the nearest ancestor whose config records a source position; at the root this
    // may still be null.
    if( fileNameAndLineNumber == null && getParent() != null ) {
      return getParent().getFileAndLineNumber();
    }
    else {
      return fileNameAndLineNumber;
    }
  }

  @Override
  public String toString() {
    String o;
    // The path in the result joins ancestors with "/" and shows an id-less element by its class
    // name. For example, an id-less TextInputWidget under "Page" prints as
    // "Page/(TextInputWidget)".
    if (getId() != null) {
      o = getId();
    }
    else {
      o = "(" + ClassUtil.getNameNoPackage( getClass() ) + ")";
    }

    final PCFElement parent = getParent();
    if (parent != null) {
      //Return this string with the parent's id plus a separator prepended
      return parent.toString() + "/" + o;
    } else {
      return o;
    }
  }

  /**
   * Equality is object identity and cannot be overridden. The child list relies on it in
   * contains(), remove() and the placement check in add(), so two distinct elements never stand in
   * for each other.
   */
  @Override
  final public boolean equals(Object obj) {

    return super.equals(obj);
  }

  @Override
  final public int hashCode() {

    return super.hashCode();
  }

  public PCFElement getOwningElement() {
    return this;
  }

  public final Object getVariableValue( String name ) {
    Object value = null;
    if( this instanceof PCFNativePropertyProvider ) {
      value = (( PCFNativePropertyProvider ) this).getPropertyValue( name );
    }
    // A null property value counts as absent, so a property that exists here but is null falls
    // through to the ancestors' values.
    if( value == null && getParent() != null ) {
      value = getParent().getVariableValue( name );
    }
    return value;
  }

  public Location getLocation() {
    if( _location == null ) {
      // Only a location found by the ancestor search is cached. A location obtained from the
      // parent is recomputed on every call.
      _location = (Location) PCFElementFindUtil.findAncestorByCriteria( this, PCFElementByClassCriteria.LOCATION );
      if( _location == null && getParent() != null ) {
        return getParent().getLocation();
      }
    }
    return _location;
  }

  public Location getCurrentLocation() {
    Location parentLocation = getLocation();

    if( parentLocation == null ) {
      return null;
    }

    // This is the top location of the window's frame, which can differ from getLocation() when
    // other locations are stacked above it.
    return PLDependencies.getNavigator()
      .getFrame( parentLocation.getWindow() )
      .getTopLocation();
  }

  private void setEnterCalled( boolean value ) {
    setFlag( PCFElementFlag.ENTER_CALLED, value );
  }

  private void setLeaveCalled( boolean value ) {
    setFlag( PCFElementFlag.LEAVE_CALLED, value );
  }

  private void setPostCreateCalled( boolean value ) {
    setFlag( PCFElementFlag.POST_CREATE_CALLED, value );
  }

  protected void setFlag( PCFElementFlag flag, boolean value ) {
    // setBit returns the new mask, which must be stored back.
    _flags = flag.setBit( _flags, value );
  }

  protected boolean getFlag( PCFElementFlag flag ) {
    return flag.getBit( _flags );
  }

  //--------------------------------------------------------------------------
  // Profiling
  //--------------------------------------------------------------------------

  /**
   * Returns the current calling stack for PCFElements.
   * <p/>
   *
   * @return Stack
   */
  public static Stack<PCFElementActionPair> getWidgetStack() {
    // Each thread gets its own stack, created on first use.
    Stack<PCFElementActionPair> stack = (Stack<PCFElementActionPair>)widgetStack.get();
    if( stack == null ) {
      stack = new Stack<PCFElementActionPair>();
      widgetStack.set( stack );
    }
    return stack;
  }

  /**
   * Returns a String representing the current PCFElement call stack.
   * <p/>
   *
   * @return String with a crude representation of the call stack
   */
  public static String getPCFElementStackTrace() {
    StringBuilder stackTrace = new StringBuilder();

    Stack pcfStack = PCFElement.getWidgetStack();
    if( pcfStack.size() > 0 ) {
      // Entries are printed from the top of the stack down, most recent first. Each line reads
      // "\t[action] path (file and line)\r\n". The result is empty when profiling was off.
      for( int i = pcfStack.size(); i > 0; i-- ) {
        PCFElementActionPair pair = (PCFElementActionPair)pcfStack.get( i - 1 );
        PCFElement element = pair.getPcfElement();
        stackTrace
          .append("\t")
          .append("[")
          .append(pair.getAction())
          .append("] ")
          .append(element.toString())
          .append(" (")
          .append(element.getFileAndLineNumber())
          .append(")")
          .append("\r\n");
      }
    }

    return stackTrace.toString();
  }

  /**
   * Pushes an action onto the stack when profiling is enabled for this thread.
   * <p/>
   *
   * @param action enter, preCommit, leave
   *
   * @return boolean indicating the result of the push action
   */
  protected boolean push( String action ) {
    // push() and pop() each test profiling independently, so an entry is pushed and popped only
    // while profiling is enabled for this thread.
    if( Profiler.isProfilerEnabledForThisThread() ) {
      PCFElement.getWidgetStack().push( new PCFElementActionPair( this, action ) );
      return true;
    }
    return false;
  }

  /**
   * Pops the top most entry of the stack when profiling is enabled for this thread.
   */
  protected void pop() {
    if( Profiler.isProfilerEnabledForThisThread() ) {
      PCFElement.getWidgetStack().pop();
    }
  }

  //--------------------------------------------------------------------------
  // Helpers
  //--------------------------------------------------------------------------

  public boolean hasImplicitId() {
    return _hasImplicitId;
  }

  public void markImplicitId() {
    _hasImplicitId = true;
  }

  private boolean _generateChildrenCalled = false;

  /**
   * @return Whether children were created or not
   */
  public final boolean generateChildrenIfHaveNot() {
    // Deferred generation runs at most once per element. The flag is set before generating, so a
    // failing or reentrant generation is never retried.
    final boolean doDeferredGeneration = isDeferGeneratingChildren() && !_generateChildrenCalled;
    if( doDeferredGeneration ) {
      _generateChildrenCalled = true;
      getConfig().generateWidgetChildren( new Object[1], this );
      // Children generated late must catch up with the lifecycle the parent has already passed.
      // They are post-created only if the parent was, and entered only if the parent is currently
      // entered. The newChildrenOnly passes skip children that already went through those steps.
      if( isPostCreateCalled() ) {
        postCreateChildren( EmptyPCFVerificationContext.getInstance(), true );
        if( isEntered() ) {
          // The list starts non-null, so enterChildren() only appends to it and isEmpty() can be
          // called directly. Only the first error becomes the cause; the rest are logged by
          // innerEnter().
          List<Throwable> error = new ArrayList<Throwable>();
          error = enterChildren( error, true );
          if( !error.isEmpty() ) {
            throw new RuntimeException( "Error occurred during enter children of " + this, error.get( 0 ) );
          }
        }
      }
    }
    return doDeferredGeneration;
  }

  public final boolean isDeferGeneratingChildren() {
    return getConfig().isDeferGeneratingChildren();
  }

  public final boolean hasGeneratedChildren() {
    return _generateChildrenCalled;
  }

  /**
   * @return An element that's the root of the boundary for this element: the closest top-level section ancestor, or,
   *         if there is none, the root of the element tree containing this element.
   */
  public PCFElement getBoundaryElementForWidget() {
    return getBoundaryElement( false );
  }

  /**
   * Like {@link com.elnovio.pl.web.config.PCFElement#getBoundaryElementForWidget()}, but for iterators.
   * The boundary is the closest card or list view input ancestor, or an iterator entry reached after passing through
   * a cell; if there is none, it is the root of the element tree.
   * @return An element that's the root of the boundary for this element for an iterator.
   */
  public PCFElement getBoundaryElementForIterator() {
    return getBoundaryElement( true );
  }

  public PCFElement getBoundaryElement( boolean forIterator ) {
    PCFElement element = this;
    boolean inCell = false;
    // The walk starts at the parent, so the element itself is never the boundary unless it is the
    // root, in which case the root is returned.
    while( element.getParent() != null ) {
      element = element.getParent();
      if( forIterator ) {
        if( element instanceof CardWidget
            || element instanceof ListViewInputWidget
            || (inCell && element instanceof IteratorEntryWidget) /*cell in iterator entry*/ ) {
          break;
        }
        else if( element instanceof CellWidget ) {
          // we are inside some cell, but take the walk to verify there is even an iterator over us
          inCell = true;
        }
      }
      else {
        if( element instanceof SectionWidget && ((SectionWidget)element).isTopLevel() ) {
          break;
        }
      }
    }
    return element;
  }  
  
  public PCFElement getRootElement() {
    PCFElement element = this;
    while( element.getParent() != null ) {
      element = element.getParent();
    }    
    return element;
  }
  
  public ScopeBase getInstance() {
    // The code instance is created lazily at most once and bound back to this element. Without
    // generated code this returns null.
    if ( _typeInstance == null &&  GeneratesClassCode.Util.hasCode(_config) ) {
      IType type = _config.getCodeType();

      IConstructorInfo ctor = type.getTypeInfo().getCallableConstructor();
      if (ctor == null) {
        throw new IllegalArgumentException( "Constructor not found for type: '" + type + "'" );
      } 
      _typeInstance = (ScopeBase) ctor.getConstructor().newInstance();
      _typeInstance.__setWidget( this );
    }
    return _typeInstance;
  }

  public Object getMethodScope()
  {
    // An expressions object is created once per element that names a class. Elements without one
    // delegate to their parent on every call, and the root without one yields null.
    if ( _expressionsObject == null) {
      String className = _config.getExpressionsClass();
      if (className == null) {
        return _parent == null ? null : _parent.getMethodScope();  // bubble up
      }
      _expressionsObject = ReflectUtil.construct( className, this );
    }
    return _expressionsObject;
  }  

  /**
   * @return A parent PCFElement context whose config has a method scope associated with it (e.g. containing an
   *         'expression' attribute).  Starts by looking upward from this location and returns the first matchng element
   *         found.
   * @throws IllegalStateException Thrown if there isn't any parent context found having a method scope.
   */
  public PCFElement getParentScopeContainer() {
    // The search starts at the parent, so this element's own scope never counts. Reaching the root
    // without a match throws.
    PCFElement parentContainer = getParent();
    while( parentContainer != null ) {
      if( parentContainer.hasAssociatedScope() ) {
        return parentContainer;
      }
      parentContainer = parentContainer.getParent();
    }

    throw new IllegalStateException( "No parent scope container" );
  }

  /**
   * @return Does this PCFElement have a code scope associated with it?  This applies to PCF files configured with an
   *         'expression' attribute.
   */
  private boolean hasAssociatedScope() {
    return _config.getExpressionsClass() != null;
  }

  /**
   * Get the name of top level panel set for this element.
   *
   * @return The name of top level PanelSet for this element (Page or Wizard, etc.).
   */
  public TopLevelPanelName getTopLevelPanelName() {
    PCFElement parent = this.getParent();
    if (parent != null) {
      // The request bubbles up to the root, which logs a warning and returns null.
      return parent.getTopLevelPanelName();
    }
    else {
      LOGGER.warn( "Unable to determine top level panel name for: " + this.getId() );
      return null;
    }
  }
}
