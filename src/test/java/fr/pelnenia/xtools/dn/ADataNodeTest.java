/*
 * Tests the data-node classes on the Swing event thread. A settable source can change several
 * times in one transaction, a doubling node recomputes in its post-processing hook, and a counting
 * listener tracks post-processing calls. Tests chain these together and check values, recompute
 * counts, validity, closing, nested transactions and clones.
 */
package fr.pelnenia.xtools.dn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ADataNodeTest {

	/** A settable source that can change several times in one transaction. */
	static class Source extends ValueNode<Integer> {
		Source(int v) {
			super(v);
		}

		void setAll(int... values) {
			// Grouping all changes in one transaction means dependants post-process once for the
			// group, as the first test expects. The finally keeps push and pop paired if setValue
			// throws.
			pushTransaction();
			try {
				for (int v : values) {
					setValue(v);
				}
			} finally {
				popTransaction();
			}
		}
	}

	/** The double of its source, counting its recomputations. */
	static class Twice extends ValueNode<Integer> {
		final IROValueNode<Integer> src;
		int computed;

		Twice(IROValueNode<Integer> src) {
			this.src = src;
			listenTo(src);
			// The first test reads 4 from a chain on source 1 right after construction, before any
			// source change.
			cancelInstance();
		}

		@Override
		protected void postProcessTransaction() {
			computed++;
			// Recomputes from the source at each post-processing, so source 3 gives 6 here and 12
			// in the next node.
			changeCurrentValue(2 * src.getValue());
		}
	}

	static class CountingListener extends ANodeListener {
		int post;

		@Override
		protected void postProcessTransaction() {
			post++;
		}
	}

	private static void onEdt(Runnable r) throws Exception {
		// invokeAndWait blocks until the body finishes and rethrows a failed assertion wrapped, so
		// failures inside still fail the test.
		SwingUtilities.invokeAndWait(r);
	}

	@Test
	void aChangeCancelsDependantsThatRecomputeOncePerOutermostTransaction() throws Exception {
		onEdt(() -> {
			Source src = new Source(1);
			Twice twice = new Twice(src);
			Twice four = new Twice(twice);
			assertEquals(4, four.getValue());
			// Resets the counters after the initial read so only the later changes are counted.
			twice.computed = 0;
			four.computed = 0;
			src.setValue(3);
			assertEquals(12, four.getValue());
			assertEquals(1, twice.computed);
			assertEquals(1, four.computed);
			src.setAll(5, 6, 7);
			assertEquals(28, four.getValue());
			assertEquals(2, twice.computed);
			assertEquals(2, four.computed);
			assertTrue(four.isValid());
		});
	}

	@Test
	void nestedTransactionsPostProcessOnlyAtTheOutermostPop() throws Exception {
		// A one-slot array lets both the lambda and the anonymous class read and write the flag.
		boolean[] inner = {false};
		onEdt(() -> {
			Source src = new Source(1);
			Twice twice = new Twice(src) {
				@Override
				protected void postProcessTransaction() {
					assertFalse(inner[0], "post-processed inside the inner transaction");
					super.postProcessTransaction();
				}
			};
			twice.computed = 0;
			inner[0] = true;
			// This outer transaction encloses the one setAll opens. The override asserts that no
			// post-processing happens before the outer pop.
			src.pushTransaction();
			src.setAll(2, 3);
			inner[0] = false;
			src.popTransaction();
			assertEquals(6, twice.getValue());
			assertEquals(1, twice.computed);
		});
	}

	@Test
	void aNodeListeningToASourceInsideItsTransactionFollowsItsClose() throws Exception {
		onEdt(() -> {
			Source src = new Source(1);
			src.pushTransaction();
			src.setValue(2);
			// Created while the source's transaction is open. After the pop it is expected to hold
			// 2 × 3 = 6 and to keep following later changes.
			Twice twice = new Twice(src);
			src.setValue(3);
			src.popTransaction();
			assertEquals(6, twice.getValue());
			assertTrue(twice.isValid());
			src.setValue(4);
			assertEquals(8, twice.getValue());
		});
	}

	@Test
	void closePropagatesToDependantsAndListeningToAClosedNodeCloses() throws Exception {
		onEdt(() -> {
			Source src = new Source(1);
			Twice twice = new Twice(src);
			Twice four = new Twice(twice);
			CountingListener lst = new CountingListener();
			lst.listenTo(four);
			Source other = new Source(1);
			lst.listenTo(other);
			src.close();
			other.setValue(2);
			// One post-processing is expected in total across the close and the other source's
			// change.
			assertEquals(1, lst.post);
			assertTrue(twice.isClosed());
			assertTrue(four.isClosed());
			assertFalse(four.isValid());
			assertFalse(src.hasListeners());
			// Listening to an already closed node is expected to close the new node at once.
			assertTrue(new Twice(src).isClosed());
		});
	}

	@Test
	void aListenerHelperPostProcessesOncePerTransactionAndStopsWhenAsked() throws Exception {
		onEdt(() -> {
			Source a = new Source(1);
			Twice b = new Twice(a);
			CountingListener lst = new CountingListener();
			lst.listenTo(a);
			lst.listenTo(b);
			// A duplicate listenTo and b's change in the same transaction still give one
			// post-processing per transaction.
			lst.listenTo(a);
			a.setValue(2);
			assertEquals(1, lst.post);
			a.setAll(3, 4, 5);
			assertEquals(2, lst.post);
			lst.stopListening(a);
			lst.stopListening(b);
			a.setValue(6);
			assertEquals(2, lst.post);
		});
	}

	@Test
	void aCloneNamesItselfAsTheSourceOfItsEvents() throws Exception {
		class Copyable extends Source implements Cloneable {
			Copyable() {
				super(1);
			}
		}
		onEdt(() -> {
			try {
				Copyable copy = (Copyable) new Copyable().clone();
				List<Object> sources = new ArrayList<>();
				PropertyChangeListener lst = e -> sources.add(e.getSource());
				copy.addPropertyChangeListener(lst);
				copy.setValue(2);
				// The single change is expected to fire three events, each naming the clone as its
				// source.
				assertEquals(List.of(copy, copy, copy), sources);
			} catch (CloneNotSupportedException e) {
				throw new AssertionError(e);
			}
		});
	}
}
