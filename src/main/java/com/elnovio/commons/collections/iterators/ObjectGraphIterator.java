package com.elnovio.commons.collections.iterators;

import org.apache.commons.collections.IteratorUtils;
import org.apache.commons.collections.buffer.UnboundedFifoBuffer;
import gw.pl.util.ArgCheck;

import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator implementation that provides sequential access
 * to all unique nodes of an object graph starting from a specified root and using 
 * a {@link com.elnovio.commons.collections.iterators.ObjectGraphIterator.NodeExpander} to navigate to child nodes.
 */
public class ObjectGraphIterator implements Iterator
{
   /**
    * Child iterators in visit order; draining them first in, first out makes the traversal
    * breadth-first.
    */
   private ChainedIterator _pendingObjects;
   private Object _next;
   private boolean _hasNext;
   /**
    * Used as a set: keys are the nodes already returned, values are always null. Identity follows
    * equals and hashCode.
    */
   private HashMap _iteratedObjects;
   private NodeExpander _nodeExpander;

   /**
    * Constructor
    * @param root the root of the object graph to be iterated
    * @param nodeExpander called during iteration to get child nodes
    */
   public ObjectGraphIterator( Object root, NodeExpander nodeExpander )
   {
      ArgCheck.nonNull( nodeExpander, "nodeExpander" );
      // The root is always returned first, even when null, and is passed to the expander like any
      // other node.
      _next = root;
      _nodeExpander = nodeExpander;
      _hasNext = true;
      _pendingObjects = new ChainedIterator();
      _iteratedObjects = new HashMap();
   }

   /**
    * @throws UnsupportedOperationException always
    */
   @Override
   public void remove()
   {   
      throw new UnsupportedOperationException("Remove not supported on " + this.getClass().getName());
   }

   /**
    * @return true if there are more objects
    */
   @Override
   public boolean hasNext()
   {
      return _hasNext;
   }

   /**
    * @return the next object in the graph
    * @throws NoSuchElementException if there are no more objects
    */
   @Override
   public Object next()
   {
      if( !_hasNext )
      {
         throw new NoSuchElementException();
      }

      Object next = _next;
      _iteratedObjects.put( _next, null );
      
      // Children are queued behind every earlier node's children, so all nodes at one depth come
      // before deeper ones.
      _pendingObjects.addIterator( _nodeExpander.iterateChildren( _next ) );
      _hasNext = false;
      // A node may be queued many times. Copies are skipped here, because by now every earlier
      // pick has been marked visited.
      while( _pendingObjects.hasNext() )
      {
         _next = _pendingObjects.next();
         if( !_iteratedObjects.containsKey( _next ) )
         {
            _hasNext = true;
            break;
         }
      }
      return next;
   }

   private static class ChainedIterator
   {
      private UnboundedFifoBuffer _remainingIterators;
      private Iterator _currentIterator;

      ChainedIterator()
      {
         _remainingIterators = new UnboundedFifoBuffer();
         _currentIterator = IteratorUtils.EMPTY_ITERATOR;
      }

      public void addIterator( Iterator i )
      {
         _remainingIterators.add( i );
      }

      public boolean hasNext()
      {
         advanceIter();
         return _currentIterator.hasNext();
      }

      public Object next()
      {
         advanceIter();
         return _currentIterator.next();
      }

      private void advanceIter()
      {
         // Skips over any number of empty child iterators so hasNext never reports false while
         // later iterators still hold nodes.
         while( !_currentIterator.hasNext() && !_remainingIterators.isEmpty() )
         {
            _currentIterator = (Iterator) _remainingIterators.remove();
         }
      }

   }
   
   /**
    * Interface used during the iteration process to return the child nodes of a given node.
    */
   public interface NodeExpander
   {
      /**
       * Return the child nodes of the given node as an iterator.
       * @param node the parent node
       * @return child nodes as an iterator
       */
      Iterator iterateChildren( Object node );
   }

   
}
