package fr.pelnenia.xtools.dn;

import fr.pelnenia.xtools.util.Messages;
import fr.pelnenia.xtools.util.WeakPropertyChangeSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * An abstract data node component. It is an IDataNode with an optional name and which listen
 * to external data nodes. It is able to maintain a valid state, ie updated one. It will be
 * ok to notify a change event. Helper to notify values changes, transaction, listening to
 * other nodes, ...
 * @see IDataNode
 */
public abstract class ADataNode implements IDataNodeExt
{
    /**
     * Shared by all nodes; used only to log failures of postProcessTransaction.
     */
    private static final Logger logger = Logger.getLogger(ADataNode.class.getName());
    private static final Messages errors = new Messages(ADataNode.class, "ErrorMessages");


    /**
     * Old event type for name changes.
     * @deprecated no more used
     */
    @Deprecated
    public static final String namePropertyChange = "DataNodeName";


    /**
     * Created lazily, on the first listener or the first transaction. It stays null on a node
     * nobody listens to, so firing costs nothing there.
     */
    private WeakPropertyChangeSupport chg = null;

    /**
     * Nesting depth of pushTransaction/popTransaction. Only the 0 to 1 and 1 to 0 steps open and
     * close the transaction on chg.
     */
    private int transactionCount = 0;

    /**
     * The part of transactionCount that the sources' open transactions nested into this node.
     */
    private int sourceTransactionCount = 0;

    private boolean ajusting = false;

    private String name;

    /**
     * Set by cancelInstance and cleared when post-processing starts. While it is true, isValid()
     * returns false.
     */
    private boolean changing = false;

    private boolean closed = false;

    /**
     * Guards against re-entry. While postProcessTransaction runs, neither cancelInstance nor
     * popTransaction starts another round.
     */
    private boolean postProcessing = false;

    /**
     * Nodes this node listens to. Slots emptied by stopListening hold null and are reused by
     * listenTo, so the array only grows.
     */
    private IDataNode[] sources = null;

    private NodeListener lst;

    @Override
    public final void addPropertyChangeListener(PropertyChangeListener listener)
    {
        assert ensureValidThread();
        if( chg==null ) {
            chg = new WeakPropertyChangeSupport(this);
        }
        chg.addPropertyChangeListener(listener);
    }

    @Override
    public final void removePropertyChangeListener(PropertyChangeListener listener)
    {
        assert ensureValidThread();
        if( chg!=null ) {
            chg.removePropertyChangeListener(listener);
        }
    }

    public final void addPropertyChangeListener(String property, PropertyChangeListener listener)
    {
        assert ensureValidThread();
        if( chg==null ) {
            chg = new WeakPropertyChangeSupport(this);
        }
        chg.addPropertyChangeListener(property, listener);
    }

    public final void removePropertyChangeListener(String property, PropertyChangeListener listener)
    {
        assert ensureValidThread();
        if( chg!=null ) {
            chg.removePropertyChangeListener(property, listener);
        }
    }

    @Override
    public final boolean isAjusting() {
        return ajusting;
    }

    /**
     * Method which close the node : its data are no more available. Further listened node won't be
     * take into account. It should release all ressources beyond the JavaSE gc. It changes the
     * value of isClosed() and notify a DataNodeClosed.
     * @see IDataNode#isClosed()
     */
    public void close() {
        assert ensureValidThread();
        changeClosed();
    }

    @Override
    public final boolean isClosed()
    {
        return closed;
    }

    protected final boolean isChanging()
    {
        return changing;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        assert ensureValidThread();
        changeName(name);
    }

    public final boolean isValid()
    {
        assert ensureValidThread();
        // A node is valid only when no cancelled value is waiting for post-processing and it is
        // not closed.
        return !changing && ! closed;
    }

    /**
     * Ask the node to listen changes on a given node. The changes on the given node will inform
     * this node to cancel the value and/or closed this node.
     * @param node The node to listen
     */
    protected final void listenTo(IDataNode node)
    {
        assert ensureValidThread();
        if( node!=null ) {
            // Depending on a closed node makes this node unusable at once, so it closes instead of
            // registering.
            if( node.isClosed() ) {
                changeClosed();
                return;
            }
            if( sources==null ) {
                sources = new IDataNode[] {node};
            }
            else {
                int l = sources.length;
                int ifree = -1;
                for( int i=0; i<l; i++ ) {
                    // The same node is never registered twice, so it sends at most one event per
                    // change.
                    if( sources[i]==node ) {
                        return;
                    }
                    if( sources[i]==null ) {
                        // Remembers a free slot; if there are several, the last one wins.
                        ifree = i;
                    }
                }
                if( ifree==-1 ) {
                    // No free slot, so the array grows by exactly one element, e.g. length 2
                    // becomes 3 with the new node at index 2.
                    IDataNode[] newsrcs = new IDataNode[l+1];
                    System.arraycopy(sources, 0, newsrcs, 0, l);
                    sources = newsrcs;
                    ifree = l;
                }
                sources[ifree] = node;
            }
            if( lst==null ) {
                lst = new NodeListener();
            }
            ensureNodeStability(node);
            node.addPropertyChangeListener(lst);
        }
    }

    /**
     * Remove the given node from the list of node that we are listening.
     * @param node The node that we don't want to listen anymore
     */
    protected final void stopListening( IDataNode node)
    {
        assert ensureValidThread();
        if( sources!=null && node!=null ) {
            int l = sources.length;
            for( int i=0; i<l; i++ ) {
                if( sources[i]==node ) {
                    // The slot is nulled rather than removed, so listenTo can fill it later.
                    sources[i] = null;
                    node.removePropertyChangeListener(lst);
                    return;
                }
            }
        }
    }

    /**
     * A single event object reused for every content notification. Its old and new values are
     * always null, so the listener support cannot drop it as an unchanged value.
     */
    private PropertyChangeEvent pceDataNodeChange = new PropertyChangeEvent( this, "DataNodeContent",null,null);

    protected final void notifyDataNodeChange()
    {
        assert ensureValidThread();
        notifyDataNodeChange(pceDataNodeChange);
    }

    protected final void notifyDataNodeChange(String evtprop)
    {
        assert ensureValidThread();
        notifyDataNodeChange( new PropertyChangeEvent(this, evtprop, null, null));
    }

    protected final void notifyDataNodeChange(PropertyChangeEvent evt)
    {
        assert ensureValidThread();
        if( chg!=null ) {
            // Firing inside a transaction means that a cancellation triggered by a listener is
            // only post-processed at the pop, after every listener has been called.
            pushTransaction();
            try {
                chg.firePropertyChange(evt);
            }
            finally {
                popTransaction();
            }
        }
    }

    /**
     * Method which can be overridded, and which MUST call super() implementation to
     * reset listened nodes and releases other somewhere node contents.
     */
    protected void releaseRessources()
    {
        assert ensureValidThread();
        stopAllListening();
        // The listener is dropped only after stopAllListening, which still needs it to unregister
        // from every source.
        lst = null;
    }

    public final void stopAllListening()
    {
        if( sources!=null ) {
            int l = sources.length;
            for( int i=0; i<l; i++ ) {
                if( sources[i]!=null ) {
                    sources[i].removePropertyChangeListener(lst);
                    sources[i] = null;
                }
            }
            sources = null;
        }
        // The sources no longer tell this node when their open transactions close.
        while( sourceTransactionCount>0 ) {
            sourceTransactionCount--;
            popTransaction();
        }
    }

    @Override
    protected ADataNode clone() throws CloneNotSupportedException {
        assert ensureValidThread();
        // Copying a closed node, or one with an open transaction, would copy a state that is not
        // stable, so it is refused.
        if( isClosed() || transactionCount!=0 ) {
            throw new IllegalStateException();
        }
        ADataNode cl = (ADataNode) super.clone();
        // The copy starts with no listeners of its own, and its events name the copy as their
        // source.
        cl.chg = null;
        cl.lst = null;
        cl.pceDataNodeChange = new PropertyChangeEvent(cl, "DataNodeContent", null, null);
        cl.pceChangeAjusting = new PropertyChangeEvent(cl, "DataNodeAjusting", null, null);
        cl.pceChangeClosed = new PropertyChangeEvent(cl, "DataNodeClosed", null, null);
        if( sources!=null ) {
            cl.sources = sources.clone();
            // The copy gets its own inner listener, bound to the copy, so events from the shared
            // sources cancel the copy and not the original.
            cl.lst = cl.new NodeListener();
            for( int i=0; i<sources.length; i++ ) {
                if( sources[i]!=null ) {
                    sources[i].addPropertyChangeListener(cl.lst);
                }
            }
        }
        return cl;
    }

    private PropertyChangeEvent pceChangeAjusting = new PropertyChangeEvent( this, "DataNodeAjusting", null, null);

    /**
     * Change internal value for ajusting resource and notify the change. If nochange, does nothing.
     * This method should be call by class implementation in the right place.
     */
    protected final void changeAjusting(boolean ajusting)
    {
        assert ensureValidThread();
        if( this.ajusting!=ajusting ) {
            this.ajusting = ajusting;
            notifyDataNodeChange(pceChangeAjusting);
        }
    }

    private PropertyChangeEvent pceChangeClosed = new PropertyChangeEvent( this, "DataNodeClosed", null, null);

    /**
     * Change internal value for closed resource and notify the change. If nochange, does nothing.
     * This method should be call by class implementation in the right place.
     */
    protected final void changeClosed()
    {
        assert ensureValidThread();
        if( !closed ) {
            // The flag is set before resources are released and before the notification. A second
            // close, for example one that comes back from a source, therefore does nothing.
            closed = true;
            releaseRessources();
            notifyDataNodeChange(pceChangeClosed);
        }
    }

    /**
     * Change internal value for name resource and notify the change. If nochange, does nothing.
     * This method should be call by class implementation in the right place.
     */
    protected final void changeName(String name)
    {
        assert ensureValidThread();
        // The identity check covers equal references and null to null. The equals call then covers
        // the other cases, including a change to or from null.
        if( this.name!=name ) {
            if( this.name==null || !this.name.equals(name) ) {
                String oldName = this.name;
                this.name = name;
                notifyDataNodeChange( new PropertyChangeEvent(this, "DataNodeName", oldName, name));
            }
        }
    }

    /**
     * Default hander for changes fired by listened node. It has a classic behaviour defined taking
     * into account the event type. Notice, if you don't want to listen some type, you don't have
     * to stop listen because IDataNod don't change his event type at runtime... or this case should
     * be very rare so it seems appropriate to do the little subclass extension.
     * @param evt The event fired by a listened node
     */
    protected void handlePropertyChangeEvent(PropertyChangeEvent evt)
    {
        assert ensureValidThread();
        Object evtsrc = evt.getSource();
        String prop = evt.getPropertyName();
        if( evtsrc instanceof IDataNode ) {
            if( prop=="DataNodeContent" ) {
                cancelInstance();
            }
            else if( prop=="DataNodeAjusting" ) {
                // Mirrors the source's current flag rather than toggling it.
                changeAjusting(((IDataNode)evtsrc).isAjusting());
            }
            else if( prop=="DataNodeClosed" ) {
                changeClosed();
            }
        }
    }

    /**
     * Method to call in the classic implementation of handlePropertyChangeEvent. It marks the node
     * as changing and calls the canceledValueHook() hook method. If no transaction is open, it
     * calls directly checkPostprocessTransaction().
     */
    protected final void cancelInstance() {
        assert ensureValidThread();
        changing = true;
        canceledValueHook();
        // Post-processing runs here only when no transaction is open. It repeats because the
        // post-processing itself may cancel the node again and set changing back to true.
        while( transactionCount==0 && changing && !postProcessing && !closed ) {
            checkPostprocessTransaction();
        }
    }

    /**
     * Hook method called during cancelInstance().
     * Do nothing by default. It is usefull to stop wating any specific buffering thread.
     * @see ADataNode#cancelInstance()
     */
    protected void canceledValueHook() {}

    /**
     * Hook method which be called if transaction service is used when the transaction arrive in a not
     * valid state. By default it notifies a DataNodeContent change. It should do the operation to set
     * the node in the right state.
     */
    protected void postProcessTransaction() throws UnavailableValueException, InterruptedException
    {
        // Re-notifying makes every downstream node cancel in turn.
        assert ensureValidThread();
        notifyDataNodeChange();
    }

    private void checkPostprocessTransaction()
    {
        assert ensureValidThread();
        // Cleared before the hook so that a cancellation during the hook is seen again by the
        // calling loop.
        changing = false;
        postProcessing = true;
        try {
            postProcessTransaction();
        } catch (InterruptedException e) {
            logger.log(Level.WARNING, errors.getString("errDataAccess"), e);
        } catch( Exception e ) {
            logger.log(Level.WARNING, errors.getString("errTask"), e);
        } finally {
            postProcessing = false;
        }
    }

    /**
     * Method to call if startTransaction is needed. This and popTransaction, helps to avoid
     * multiple reloading in other nodes which listen this node.
     * Good usage is like this :
     *  <code>
     *  try {
     *      pushTransaction();
     *      ...
     *      doSomething();
     *      ...
     *  } finally {
     *      popTransaction();
     *  }
     *  </code>
     */
    protected final void pushTransaction()
    {
        assert ensureValidThread();
        assert transactionCount>=0;
        if( transactionCount++==0 ) {
            if( chg==null ) {
                chg = new WeakPropertyChangeSupport(this);
            }
            chg.openTransaction();
        }
    }

    /**
     * Method to call if endTransaction is needed. The transaction is closed only if there was no
     * transaction opened before, ie the counter go to zero by this call. If listeners exits, all
     * the changes made during the transaction (usually in postprocess transaction valid value) are fired
     * as a set of events.
     * @see #pushTransaction()
     */
    protected final void popTransaction()
    {
        assert ensureValidThread();
        assert transactionCount>0;
        try {
            // Only the outermost pop, with the counter at 1, post-processes; inner pops just
            // decrement.
            while( transactionCount==1 && changing && !postProcessing && !closed ) {
                checkPostprocessTransaction();
            }
        }
        finally {
            // Decremented in finally so the counter stays balanced if post-processing throws. chg
            // is never null here, because the matching push created it.
            if( --transactionCount==0 ) {
                chg.closeTransaction();
            }
        }
    }

    public final boolean hasListeners()
    {
        assert ensureValidThread();
        if( chg!=null ) {
            return chg.hasListeners();
        }
        else {
            return false;
        }
    }

    public final boolean hasListeners( String property)
    {
        assert ensureValidThread();
        if( chg!=null ) {
            return chg.hasListeners(property);
        }
        else {
            return false;
        }
    }

    protected final List<PropertyChangeListener> getListeners() {
        List<PropertyChangeListener> res = null;
        if( chg!=null ) {
            PropertyChangeListener[] listeners = chg.getListenerList();
            if( listeners!=null ) {
                // A fixed-size view over the listener array; adding to it or removing from it
                // fails.
                res = Arrays.asList(chg.getListenerList());
            }
        }
        if( res==null ) {
            res = Collections.emptyList();
        }
        return res;
    }

    protected final boolean ensureValidThread()
    {
        // Returns true so that it can be called inside assert statements. The thread check then
        // runs only when assertions are enabled.
        if( ! SwingUtilities.isEventDispatchThread()) {
            throw new UnsupportedOperationException("You must use the node in the Event dispatch thread.");
         }
        return true;
    }

    private boolean ensureNodeStability(IDataNode node)
    {
        if( node instanceof ADataNode ) {
            ADataNode aDataNode = (ADataNode) node;
            if( aDataNode.transactionCount!=0 ) {
                // A source listened to inside its transaction sends its close without its open.
                sourceTransactionCount++;
                pushTransaction();
            }
        }
        return true;
    }


    private class NodeListener implements PropertyChangeListener
    {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            assert ensureValidThread();
            String propnam = evt.getPropertyName();
            // A source's transaction is nested into this node's transaction. This defers this
            // node's post-processing until the source closes its own transaction.
            if( propnam == "openTransaction" ) {
                sourceTransactionCount++;
                pushTransaction();
            }
            else if( propnam == "closeTransaction" ) {
                sourceTransactionCount--;
                popTransaction();
            }
            else {
                // use the handler method only if still not closed
                if( !isClosed() ) {
                    handlePropertyChangeEvent(evt);
                }
            }
        }
    }
}
