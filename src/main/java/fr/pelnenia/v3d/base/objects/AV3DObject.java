/*
 * Base for 3D view objects that pairs a state node with a properties bean and republishes their
 * changes through its own property change support. Each properties event runs a subclass update
 * hook and is then re-fired under the same name. State changes reach the subclass only while the
 * object is active, because the node listener is attached on activation. Effective activity
 * combines a local flag, visibility, and an owner that must be present and active; setOwner makes
 * the owner both a listener of this object and a source of active events. Helper supports for
 * context, component providers, secondary frames and cursors are created lazily and follow the
 * context given to installe and desinstalle.
 */
package fr.pelnenia.v3d.base.objects;

import fr.pelnenia.civa.util.ActiveEvt;
import fr.pelnenia.civa.util.IActivableListener;
import fr.pelnenia.math.geom3d.Repere3D;
import fr.pelnenia.v3d.base.IV3DViewContext;
import fr.pelnenia.v3d.base.IV3DViewContextValues;
import fr.pelnenia.v3d.base.actions.menus.DeleteMenuAction;
import fr.pelnenia.v3d.base.actions.menus.IMenuActionDestinationView;
import fr.pelnenia.v3d.base.controllers.IV3DController;
import fr.pelnenia.v3d.base.controllers.V3DDefaultController;
import fr.pelnenia.v3d.base.interaction.IInteractionManager;
import fr.pelnenia.v3d.base.properties.IV3DProperties;
import fr.pelnenia.v3d.base.services.ICloneable;
import fr.pelnenia.v3d.base.services.IComponentProvider;
import fr.pelnenia.v3d.base.services.IDeletable;
import fr.pelnenia.v3d.base.services.IHighlightable;
import fr.pelnenia.v3d.base.services.IMenuActionProvider;
import fr.pelnenia.v3d.base.services.IPickable;
import fr.pelnenia.v3d.base.services.IRepresentationModifiable;
import fr.pelnenia.v3d.base.states.IV3DState;
import fr.pelnenia.v3d.base.states.IV3DStateNode;
import fr.pelnenia.v3d.base.states.V3DStateValueNode;
import fr.pelnenia.v3d.objects.IV3DObject;
import fr.pelnenia.v3d.view.CursorPriority;
import fr.pelnenia.xtools.contrib.buttons.IButtonAction;
import fr.pelnenia.xtools.contrib.menu.IMenuAction;
import fr.pelnenia.xtools.contrib.menu.ItemMenuAction;
import fr.pelnenia.xtools.dn.ANodeListener;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.dn.UnavailableInstanceException;
import fr.pelnenia.xtools.dn.bln.IBooleanNode;
import fr.pelnenia.xtools.util.Messages;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.AbstractAction;

public abstract class AV3DObject<S extends IV3DState, P extends IV3DProperties>
implements IV3DObject<S, P>{

	private static final String copyAndFreezeActionLabel;
	protected static final String sectionMenuLabel;
	protected static final String displayParallelSectionLabel;
	protected static final String displayOrthogonal1SectionLabel;
	protected static final String displayOrthogonal2SectionLabel;
	protected static final String setParallelSectionLabel;
	protected static final String setOrthogonal1SectionLabel;
	protected static final String setOrthogonal2SectionLabel;

	static {
		// Every label is resolved once, when the class loads, from the V3DBaseLabels bundle next
		// to this class; the section labels are protected constants for subclasses' menus.
		Messages v3dLabels = new Messages(AV3DObject.class, "V3DBaseLabels");
		copyAndFreezeActionLabel = v3dLabels.getString("copyAndFreezeAction");
		sectionMenuLabel = v3dLabels.getString("sectionMenu");
		displayParallelSectionLabel = v3dLabels.getString("displayParallelSection");
		displayOrthogonal1SectionLabel = v3dLabels.getString("displayOrthogonal1Section");
		displayOrthogonal2SectionLabel = v3dLabels.getString("displayOrthogonal2Section");
		setParallelSectionLabel = v3dLabels.getString("setParallelSection");
		setOrthogonal1SectionLabel = v3dLabels.getString("setOrthogonal1Section");
		setOrthogonal2SectionLabel = v3dLabels.getString("setOrthogonal2Section");
	}

	// Property support
	private final PropertyChangeSupport pcs;

	// State node
	private final IV3DStateNode<S> stateNode;
	/**
	 * When true, releaseResources closes the state node; the constructor taking a bare state
	 * always passes true because it builds the node itself.
	 */
	private final boolean handleStateNode;
	/**
	 * Attached to the state node only while the object is active (see updateActive); after each
	 * transaction on the node it calls stateChanged().
	 */
	private final NodeStateListener nodeStateListener = new NodeStateListener();
	private class NodeStateListener extends ANodeListener{
		@Override
		protected void postProcessTransaction() throws UnavailableInstanceException, InterruptedException{
			stateChanged();
		}
	}

	/**
	 * Compares the node's current state with lastState, treating two nulls as equal. Only on a
	 * difference does it run the subclass hook, fire "V3d_state_changed" and record the new state.
	 * lastState is updated last, so both the hook and the listeners receive the previous value as
	 * old state.
	 */
	protected void stateChanged(){
		S state = stateNode.getState();
		boolean equals = lastState == null ? state == null : lastState.equals(state);
		if (!equals){
			stateChanged(lastState, state);
			firePropertyChange("V3d_state_changed", lastState, state);
			lastState = state;
		}
	}
	
	/**
	 * Notifies the subclasses that the state changed.
	 * @param oldState the old state.
	 * @param newState the new state.
	 */
	protected abstract void stateChanged(S oldState, S newState);

	// Properties
	private final P properties;
	/**
	 * Held in a field for the object's lifetime; this same instance must be passed to
	 * removeWeakPropertyChangeListener in releaseResources.
	 */
	private final PropertyChangeListener propertiesListener = new PropertiesListener();

	private class PropertiesListener implements PropertyChangeListener{
		public void propertyChange(PropertyChangeEvent event){
			String propertyName = event.getPropertyName();
			if (propertyName.equals("V3d_visible_changed")){
				// Activity is recomputed before the subclass hook runs, so updateVisibility
				// already sees the new active value; hiding the object therefore also stops state
				// listening.
				changeActive(localActive && getProperties().isVisible() && owner != null && owner.isActive());
				updateVisibility();
			}
			else if (propertyName.equals("V3d_opacity_changed")){
				updateOpacity();
			}
			else if (propertyName.equals("V3d_highlighted_changed")){
				updateHighlight();
			}
			else if (propertyName.equals("V3d_interactive_changed")){
				// Only objects marked by setToInteractiveObject and having a context touch the
				// shared current-interactive node. Turning on claims the node; turning off clears
				// it only if this object holds it, so another object's claim is not erased.
				if (isAnInteractiveObject && getContext() != null){
					IValueNode<IV3DObject<?, ?>> currentInteractiveObjectNode = getContext().getCurrentInteractiveObjectNode();
					if (getProperties().isInteractive()){
						currentInteractiveObjectNode.setValue(AV3DObject.this);
					}
					else if (currentInteractiveObjectNode.getValue() == AV3DObject.this){
						currentInteractiveObjectNode.setValue(null);
					}
				}
				updateInteractive();
			}
			else if (propertyName.equals("V3d_representation_changed")){
				updateRepresentation();
			}
			else{
				processOtherPropertiesEvents(event);
			}
			// Every properties event, whether handled or not, is re-fired to this object's
			// listeners, including the owner, after the local hooks have run.
			pcs.firePropertyChange(propertyName, event.getOldValue(), event.getNewValue());
		}
	}

	/**
	 * Notifies the subclasses that the visibility changed.
	 */
	protected abstract void updateVisibility();

	/**
	 * Notifies the subclasses that the opacity changed.
	 */
	protected abstract void updateOpacity();

	/**
	 * Notifies the subclasses that the highlight changed.
	 */
	protected abstract void updateHighlight();

	/**
	 * Notifies the subclasses that the interactive state changed.
	 */
	protected abstract void updateInteractive();

	/**
	 * Notifies the subclasses that the representation changed.
	 */
	protected abstract void updateRepresentation();

	/**
	 * Processes other property events.
	 * @param event the event.
	 */
	protected void processOtherPropertiesEvents(PropertyChangeEvent event){}

	// Owner
	private IV3DObject.Owner owner;
	/**
	 * Any active event from the owner triggers a recomputation of this object's effective
	 * activity.
	 */
	private final PropertyChangeListener ownerActiveListener = new OwnerActiveListener();
	private class OwnerActiveListener implements PropertyChangeListener{
		public void propertyChange(PropertyChangeEvent event){
			checkOwnerActiveChanged();
		}
	}

	/**
	 * Mirrored into the state node by setAdjusting.
	 */
	private boolean adjusting = false;

	// Active state
	private boolean localActive = true;
	/**
	 * The effective activity is localActive, visibility, owner present and owner active, all
	 * combined with AND. It starts false, so the state node is not listened to until an active
	 * owner is set.
	 */
	private boolean active = false;

	/**
	 * Does nothing when the value is unchanged. The field is written before updateActive so the
	 * hook reads the new value, and the event is fired afterwards.
	 */
	private void changeActive(boolean active){
		boolean old = this.active;
		if (old != active){
			this.active = active;
			updateActive();
			pcs.firePropertyChange("V3d_active_changed", old, active);
		}
	}

	// Context support
	private V3DContextListenerSupport contextListenerSupport;

	// Secondary frame support
	private V3DSecondaryFrameSupport secondaryFrameSupport;

	// Component provider support
	private V3DComponentProviderSupport componentProviderSupport;

	// Cursors support
	private V3DCursorsSupport cursorsSupport;

	// Controller
	private IV3DController controller;

	/**
	 * Last state reported to the subclass. The constructor seeds it from the node so the first
	 * comparison does not report a spurious change.
	 */
	private S lastState = null;
	
	/**
	 * Set only by setToInteractiveObject; it enables the interactive-node handling in the
	 * properties listener and in contextSourceChangedPrivate.
	 */
	private boolean isAnInteractiveObject = false;

	/**
	 * Constructor.
	 * 
	 * @param state the state.
	 * @param properties the properties.
	 */
	protected AV3DObject(S state, P properties){
		// Wraps the state in a new value node and marks it as handled, so releaseResources will
		// close it.
		this(new V3DStateValueNode<S>(state), true, properties);
	}

	/**
	 * Constructor.
	 * 
	 * @param stateNode the state node.
	 * @param properties the properties.
	 */
	protected AV3DObject(IV3DStateNode<S> stateNode, P properties){
		this(stateNode, true, properties);
	}

	/**
	 * Constructor.
	 * 
	 * @param stateNode the state node.
	 * @param handleStateNode true when the state node is managed by the object, false otherwise.
	 * @param properties the properties.
	 */
	protected AV3DObject(IV3DStateNode<S> stateNode, boolean handleStateNode, P properties){
		this.stateNode = stateNode;
		this.properties = properties;
		this.pcs = new PropertyChangeSupport(this);

		properties.addWeakPropertyChangeListener(propertiesListener);
		// Snapshot of the initial state. Later changes are compared against it once the object
		// becomes active.
		lastState = stateNode.getState();
		this.handleStateNode = handleStateNode;
	}

	/**
	 * Gets the name of the object.
	 * 
	 * @return the name of the object.
	 */
	public String getName(){
		// For a subclass named Foo this returns "#Foo#".
		return "#" + getClass().getSimpleName() + "#";
	}

	/**
	 * Gets the name of the object.
	 * 
	 * @param numObject the number of the object.
	 * 
	 * @return the name of the object.
	 */
	public String getName(int numObject){
		// For a subclass named Foo and numObject 3 this returns "#Foo-3#".
		return "#" + getClass().getSimpleName() + "-" + numObject + "#";
	}
	
	// Property support

	public final void addPropertyChangeListener(PropertyChangeListener listener){
		pcs.addPropertyChangeListener(listener);
	}

	public final void addPropertyChangeListener(String propertyName, PropertyChangeListener listener){
		pcs.addPropertyChangeListener(propertyName, listener);
	}

	public final void removePropertyChangeListener (PropertyChangeListener listener){
		pcs.removePropertyChangeListener(listener);
	}

	public final void removePropertyChangeListener (String propertyName, PropertyChangeListener listener){
		pcs.removePropertyChangeListener(propertyName, listener);
	}

	/**
	 * PropertyChangeSupport drops the event when old and new are equal and non-null; events with a
	 * null value are always delivered.
	 */
	protected final void firePropertyChange(String propertyName, Object oldValue, Object newValue){
		pcs.firePropertyChange(propertyName, oldValue, newValue);
	}

	protected final void firePropertyChange(PropertyChangeEvent evt){
		pcs.firePropertyChange(evt);
	}

	// State

	/**
	 * Gets the state node.
	 * 
	 * @return the state node.
	 */
	public final IV3DStateNode<S> getStateNode(){
		return stateNode;
	}

	/**
	 * Gets the state.
	 * 
	 * @return the state.
	 */
	public final S getState(){
		return stateNode.getState();
	}

	/**
	 * Sets the state.
	 * 
	 * @param state the state to set.
	 */
	public final void setState(S state){
		// Writes straight into the node. Subclasses hear of the change through nodeStateListener,
		// and only while the object is active.
		stateNode.setState(state);
	}

	// Owner
	public void setOwner(IV3DObject.Owner owner){
		// Setting the same owner again is a no-op. The old owner is detached in both directions
		// before the new one is attached, so no duplicate listeners remain. Activity is then
		// recomputed, which means that setting null deactivates the object.
		if (this.owner != owner){
			if (this.owner != null){
				removePropertyChangeListener(this.owner);
				this.owner.removeActiveListener(ownerActiveListener);
			}

			this.owner = owner;

			if (this.owner != null){
				addPropertyChangeListener(this.owner);
				this.owner.addActiveListener(ownerActiveListener);
			}

			checkOwnerActiveChanged();
		}
	}

	public IV3DObject.Owner getOwner(){
		return owner;
	}

	/**
	 * Indicates whether an adjusting is in progress.
	 * 
	 * @return true when an adjusting is in progress,
	 * false otherwise.
	 */
	public final boolean isAdjusting(){
		return adjusting;
	}

	/**
	 * Sets whether an adjusting is in progress.
	 * 
	 * @param adjusting true when an adjusting is in progress,
	 * false otherwise.
	 */
	public final void setAdjusting(boolean adjusting){
		// Pushes the flag into the state node and fires "V3d_ajusting_changed", spelled exactly as
		// listeners must match it; an unchanged value fires nothing.
		boolean old = this.adjusting;
		if (old != adjusting){
			this.adjusting = adjusting;
			getStateNode().setAdjusting(adjusting);
			pcs.firePropertyChange("V3d_ajusting_changed", old, adjusting);
		}
	}

	// Active state
	public final boolean isActive(){
		return active;
	}

	public final void setActive(boolean b){
		// Only the local flag changes here. For example, setActive(true) with no owner leaves
		// active false until an active owner is set and the object is visible.
		if (b != localActive){
			localActive = b;
			changeActive(localActive && getProperties().isVisible() && owner != null && owner.isActive());
		}
	}

	public void addActivableListener(IActivableListener listener){
		// Each call registers a fresh adapter, so adding the same listener twice delivers every
		// event to it twice.
		addPropertyChangeListener(new ActiveListenerAdapter(listener));
	}

	private static class ActiveListenerAdapter implements PropertyChangeListener{

		private final IActivableListener listener;

		public ActiveListenerAdapter(IActivableListener listener){
			this.listener = listener;
		}

		public void propertyChange(PropertyChangeEvent evt){
			// Filters all of this object's events down to activity changes and wraps the Boolean
			// new value in an ActiveEvt whose source is the firing object.
			if (evt.getPropertyName().equals("V3d_active_changed")){
				Boolean active = (Boolean)evt.getNewValue();
				ActiveEvt activeEvt = new ActiveEvt(active);
				activeEvt.addSource(evt.getSource());
				listener.activeChanged(activeEvt);
			}
		}
	}

	protected void updateActive(){
		// On activation, stateChanged() runs first to catch up on any state change missed while
		// inactive, and only then does listening start; deactivation simply stops listening.
		if (active){
			stateChanged();
			nodeStateListener.listenTo(stateNode);
		}
		else{
			nodeStateListener.stopListening(stateNode);
		}

		// Supports that do not exist yet are skipped; when created later they copy isActive() in
		// their check methods.
		if (contextListenerSupport != null){
			contextListenerSupport.setActive(active);
		}
		if (componentProviderSupport != null){
			componentProviderSupport.setActive(active);
		}
	}

	private void checkOwnerActiveChanged(){
		changeActive(localActive && getProperties().isVisible() && owner != null && owner.isActive());
	}

	public final P getProperties(){
		return properties;
	}

	public final boolean isVisible(){
		return properties.isVisible();
	}

	public final void setVisible(boolean visible){
		properties.setVisible(visible);
	}

	public final double getOpacity(){
		return properties.getOpacity();
	}

	public final void setOpacity(double opacity){
		properties.setOpacity(opacity);
	}

	public final boolean isHighlighted(){
		return properties.isHighlighted();
	}

	public final void setHighlighted(boolean highlighted){
		properties.setHighlighted(highlighted);
	}

	public final boolean isInteractive(){
		return properties.isInteractive();
	}

	public final void setInteractive(boolean interactive){
		properties.setInteractive(interactive);
	}

	public final IRepresentationModifiable.Representation getRepresentation(){
		return properties.getRepresentation();
	}

	public final void setRepresentation(IRepresentationModifiable.Representation representation){
		properties.setRepresentation(representation);
	}

	/**
	 * The context always comes from the owner, so it is null while no owner is set.
	 */
	protected final IV3DViewContext getContext(){
		return owner == null ? null : owner.getContext();
	}

	/**
	 * Pushes the context only into supports that already exist; supports created later read
	 * getContext() when they are built.
	 */
	public void installe(IV3DViewContext context){
		if (contextListenerSupport != null){
			contextListenerSupport.setContext(context);
		}
		if (secondaryFrameSupport != null){
			secondaryFrameSupport.setContext(context);
		}
		if (componentProviderSupport != null){
			componentProviderSupport.setContext(context);
		}
		if (cursorsSupport != null){
			cursorsSupport.setContext(context);
		}
	}

	public void desinstalle(IV3DViewContext context){
		if (contextListenerSupport != null){
			contextListenerSupport.setContext(null);
		}
		if (secondaryFrameSupport != null){
			secondaryFrameSupport.setContext(null);
		}
		if (componentProviderSupport != null){
			componentProviderSupport.setContext(null);
		}
		if (cursorsSupport != null){
			cursorsSupport.setContext(null);
		}
		// Releases the shared current-interactive slot if this object holds it, so a removed
		// object does not stay interactive.
		if (context != null && context.getCurrentInteractiveObjectNode().getValue() == this){
			context.getCurrentInteractiveObjectNode().setValue(null);
		}
	}

	/**
	 * Stops state listening and detaches from the properties. The state node is closed only when
	 * this object handles it, since an external node may be shared.
	 */
	public void releaseResources(){
		nodeStateListener.stopListening(stateNode);
		properties.removeWeakPropertyChangeListener(propertiesListener);
		if (handleStateNode){
			stateNode.close();
		}
	}

	/**
	 * Defaults expose no menus or buttons; subclasses override these to contribute actions.
	 */
	public String[] getMenuKeys(){
		return new String[]{};
	}

	public IMenuAction[] getMenuActions(String menukey,
			IMenuActionDestinationView view){
		return new IMenuAction[]{};
	}

	public String[] getButtonKeys(){
		return new String[]{};
	}

	public IButtonAction[] getButtonActions(String menukey){
		return new IButtonAction[]{};
	}

	protected final IV3DController getController(){
		// The controller is built on first use through the overridable createController, and the
		// same instance is reused afterwards.
		if (controller == null){
			controller = createController();
		}
		return controller;
	}

	protected IV3DController createController(){
		return new V3DDefaultController();
	}

	/**
	 * The delete action does not remove anything itself; it fires "V3d_remove_object" so that
	 * listeners such as the owner perform the removal.
	 */
	protected final IMenuAction createDeleteAction(){
		return new DeleteMenuAction(new IDeletable(){
			public void delete(){
				notifyRemoveObject();
			}
		});
	}

	/**
	 * Fires a property change to indicate to listeners
	 * that this object must be removed.
	 */
	protected final void notifyRemoveObject(){
		// Both values are null, so PropertyChangeSupport still delivers the event.
		firePropertyChange("V3d_remove_object", null, null);
	}

	protected final IPickable getDefaultPickable(){
		// Each call returns a new pickable. Its interaction manager is fetched from the lazily
		// created controller when it is asked for, not when the pickable is created.
		return new DefaultPickable();
	}

	private class DefaultPickable implements IPickable{
		public IHighlightable getHighlightable() {
			return AV3DObject.this;
		}

		public IMenuActionProvider getMenuActionProvider() {
			return AV3DObject.this;
		}

		public IInteractionManager getInteractionManager() {
			return getController().getInteractionManager();
		}
	}

	/**
	 * The support is created on first need and seeded with the current activity and context, so
	 * late creation still matches the object's state. The secondary-frame and cursor supports
	 * below receive only the context.
	 */
	private void checkContextListenerSupport(){
		if (contextListenerSupport == null){
			contextListenerSupport = new V3DContextListenerSupport();
			contextListenerSupport.setActive(isActive());
			contextListenerSupport.setContext(getContext());
		}
	}

	private void checkComponentProviderSupport(){
		if (componentProviderSupport == null){
			componentProviderSupport = new V3DComponentProviderSupport();
			componentProviderSupport.setActive(isActive());
			componentProviderSupport.setContext(getContext());
		}
	}

	private void checkSecondaryFrameSupport(){
		if (secondaryFrameSupport == null){
			secondaryFrameSupport = new V3DSecondaryFrameSupport();
			secondaryFrameSupport.setContext(getContext());
		}
	}

	private void checkCursorsSupport(){
		if (cursorsSupport == null){
			cursorsSupport = new V3DCursorsSupport();
			cursorsSupport.setContext(getContext());
		}
	}

	protected final void listenToContextSource(EContextSource source){
		listenToContextSource(source, true);
	}

	/**
	 * The callback runs the private interactive handling before the subclass hook, so subclasses
	 * already see the interactive flag updated.
	 */
	protected final void listenToContextSource(EContextSource source, boolean onlyWhenActive){
		checkContextListenerSupport();
		contextListenerSupport.listenToContextNode(source,
				onlyWhenActive,
				new V3DContextListenerSupport.IAction(){
			public void nodeValueChanged(EContextSource source){
				contextSourceChangedPrivate(source);
				contextSourceChanged(source);
			}
		});
	}
	
	private void contextSourceChangedPrivate(EContextSource source){
		// When another object takes the current-interactive slot, this object turns its own
		// interactive flag off. The resulting properties event does not clear the slot, because
		// the slot no longer holds this object.
		if (source == EContextSource.CurrentInteractiveObject){
			if (isAnInteractiveObject){
				if (getContext().getCurrentInteractiveObjectNode().getValue() != this){
					setInteractive(false);
				}
			}
		}
	}
	
	protected void contextSourceChanged(EContextSource source){}
	
	protected final IV3DViewContextValues getContextValues(){
		// Creates the context listener support if needed, so the values are available even before
		// any source has been listened to.
		checkContextListenerSupport();
		return contextListenerSupport.getContextValues();
	}
	
	/**
	 * Marks the object and subscribes to current-interactive changes using the active-only
	 * default.
	 */
	protected final void setToInteractiveObject(){
		isAnInteractiveObject = true;
		listenToContextSource(EContextSource.CurrentInteractiveObject);
	}

	protected final void registerComponentProvider(IComponentProvider componentProvider){
		checkComponentProviderSupport();
		// Without an enabled node the provider is registered with the flag set to true.
		componentProviderSupport.registerComponentProvider(componentProvider, true);
	}

	protected final void registerComponentProvider(IComponentProvider componentProvider,
			IBooleanNode enabledNode){
		registerComponentProvider(componentProvider, enabledNode, true);
	}

	protected final void registerComponentProvider(IComponentProvider componentProvider,
			IBooleanNode enabledNode,
			boolean onlyWhenActive){
		// onlyWhenActive is forwarded unchanged to the component provider support.
		checkComponentProviderSupport();
		componentProviderSupport.registerComponentProvider(componentProvider, enabledNode, onlyWhenActive);
	}

	protected final IMenuAction createCuttingFrameMenuAction(String label, IValueNode<Repere3D> cuttingFrameNode){
		// Each secondary-frame helper below creates the support on demand before delegating to it.
		checkSecondaryFrameSupport();
		return secondaryFrameSupport.createCuttingFrameMenuAction(label, cuttingFrameNode);
	}

	protected final IMenuAction createViewSecondaryFrameMenuAction(String label, IValueNode<Repere3D> cuttingFrameNode){
		checkSecondaryFrameSupport();
		return secondaryFrameSupport.createViewSecondaryFrameMenuAction(label, cuttingFrameNode);
	}

	protected final void addSecondaryFrameNodeFromRepere3DNode(IValueNode<Repere3D> repereNode){
		checkSecondaryFrameSupport();
		secondaryFrameSupport.addSecondaryFrameNodeFromRepere3DNode(repereNode);
	}

	protected final void removeSecondaryFrameNodeFromRepere3DNode(IValueNode<Repere3D> repereNode){
		checkSecondaryFrameSupport();
		secondaryFrameSupport.removeSecondaryFrameNodeFromRepere3DNode(repereNode);
	}

	protected final void addCursor(Cursor cursor, CursorPriority priority){
		// The cursor helpers create the support on demand; it receives the current context when it
		// is created.
		checkCursorsSupport();
		cursorsSupport.addCursor(cursor, priority);
	}

	protected final void removeCursor(Cursor cursor){
		checkCursorsSupport();
		cursorsSupport.removeCursor(cursor);
	}

	/**
	 * Menu action that hands the cloneable to listeners through a "V3d_add_frozen_object" event
	 * with a null old value. Its label comes from the bundle loaded in the static block.
	 */
	private class CopyAndFreezeAction extends AbstractAction{

		private static final long serialVersionUID = 2491821686481705482L;

		private final ICloneable cloneable;

		public CopyAndFreezeAction(ICloneable cloneable, boolean enabled){
			super(copyAndFreezeActionLabel);
			this.cloneable = cloneable;
			setEnabled(enabled);
		}

		public void actionPerformed(ActionEvent e){
			AV3DObject.this.firePropertyChange("V3d_add_frozen_object",
					null,
					cloneable);
		}
	}

	protected final IMenuAction createCopyAndFreezeAction(ICloneable cloneable, boolean enabled){
		// Wraps the action in a menu item; the one-argument overload below creates it enabled.
		return new ItemMenuAction(new CopyAndFreezeAction(cloneable, enabled));
	}

	protected final IMenuAction createCopyAndFreezeAction(ICloneable cloneable){
		return createCopyAndFreezeAction(cloneable, true);
	}
}
