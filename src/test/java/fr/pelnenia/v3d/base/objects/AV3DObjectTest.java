/*
 * Checks how the base 3D object routes property changes: each setter calls its matching update
 * hook and fires the change again to listeners. Changes of state reach the stateChanged hook only
 * while the object is active. Obj records the hook calls and Owner records each event as
 * name=value, so each test compares both lists in order.
 */
package fr.pelnenia.v3d.base.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.pelnenia.v3d.base.IV3DViewContext;
import fr.pelnenia.v3d.base.properties.V3DProperties;
import fr.pelnenia.v3d.base.states.IV3DState;
import fr.pelnenia.v3d.objects.IV3DObject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class AV3DObjectTest {

	record State(int n) implements IV3DState {
	}

	/**
	 * Test object whose visibility, opacity and state hooks append a tag to hooks. The highlight,
	 * interactivity and representation hooks do nothing.
	 */
	static class Obj extends AV3DObject<State, V3DProperties> {
		final List<String> hooks = new ArrayList<>();

		Obj() {
			super(new State(0), new V3DProperties());
		}

		@Override
		protected void stateChanged(State oldState, State newState) {
			hooks.add("state " + oldState.n() + ">" + newState.n());
		}

		@Override
		protected void updateVisibility() {
			hooks.add("visibility");
		}

		@Override
		protected void updateOpacity() {
			hooks.add("opacity");
		}

		@Override
		protected void updateHighlight() {
		}

		@Override
		protected void updateInteractive() {
		}

		@Override
		protected void updateRepresentation() {
		}
	}

	/**
	 * Owner that always reports itself active, records every event it receives and returns no view
	 * context.
	 */
	static class Owner implements IV3DObject.Owner {
		final List<String> events = new ArrayList<>();

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			events.add(evt.getPropertyName() + "=" + evt.getNewValue());
		}

		@Override
		public boolean isActive() {
			return true;
		}

		@Override
		public void addActiveListener(PropertyChangeListener listener) {
		}

		@Override
		public void removeActiveListener(PropertyChangeListener listener) {
		}

		@Override
		public IV3DViewContext getContext() {
			return null;
		}
	}

	@Test
	void propertyChangeReachesItsHookAndIsFiredAgain() {
		Obj obj = new Obj();
		Owner owner = new Owner();
		obj.addPropertyChangeListener(owner);
		// No owner is set here, yet the listener added directly still gets the event, carrying the
		// new value 0.5.
		obj.setOpacity(0.5);
		assertEquals(List.of("opacity"), obj.hooks);
		assertEquals(List.of("V3d_opacity_changed=0.5"), owner.events);
	}

	@Test
	void stateIsFollowedOnlyWhileActive() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Obj obj = new Obj();
			Owner owner = new Owner();
			// This state is set before any owner exists. The hook records 0>1 at once, and the
			// expected events begin with this n=1 change followed by active=true.
			obj.setState(new State(1));
			obj.setOwner(owner);
			assertTrue(obj.isActive());
			obj.setState(new State(2));
			// Hiding the object makes it inactive: the owner gets active=false, then
			// visible=false. The n=3 state that follows reaches neither the hook nor the owner, so
			// no 2>3 entry appears.
			obj.setVisible(false);
			assertFalse(obj.isActive());
			obj.setState(new State(3));
			assertEquals(List.of("state 0>1", "state 1>2", "visibility"), obj.hooks);
			assertEquals(List.of("V3d_state_changed=State[n=1]", "V3d_active_changed=true", "V3d_state_changed=State[n=2]",
					"V3d_active_changed=false", "V3d_visible_changed=false"), owner.events);
		});
	}
}
