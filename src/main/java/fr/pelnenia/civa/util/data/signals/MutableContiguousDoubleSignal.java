/*
 * Holds a sampled signal as a double array in which index 0 is sample number getEchNumStart(), so
 * sample n is read at offset n minus that start. Iterators come from a per-thread pool. Each
 * iterator reuses one cursor object whose getters read the iterator's current sample number, so
 * what the cursor returns changes as the iterator advances. close() gives an iterator back to its
 * pool. cloneAsImmutable copies the array into an immutable signal, while the constructor,
 * getAmplitudes and setAmplitudes share the array itself with the caller.
 */
package fr.pelnenia.civa.util.data.signals;

import fr.pelnenia.util.collections.pool.BasicPool;
import fr.pelnenia.util.collections.pool.IPool;

/**
 * Types of a double signal based on an array of double
 *
 */
public class MutableContiguousDoubleSignal
	extends AMutableSignal
	implements IContiguousDoubleSignal
{

	/** Array of the double amplitude signal */
	private double[] amplitudes;

	public MutableContiguousDoubleSignal()
	{
		// An empty array makes getLength zero and isDefined false instead of leaving the field
		// null.
		this.amplitudes = new double[0];
	}

	/**
	 * @param tStart
	 * @param echNumStart
	 * @param dt
	 * @param amplitudes
	 */
	public MutableContiguousDoubleSignal(double tStart, int echNumStart, double dt, double[] amplitudes)
	{
		super(tStart, echNumStart, dt);
		if (null == amplitudes) throw new IllegalArgumentException("amplitudes can't be null.");
		// The array is stored without copying, so later writes by the caller show through this
		// signal.
		this.amplitudes = amplitudes;
	}

	public int getLength()
	{
		return this.amplitudes.length;
	}

	public double getDoubleAmplitude(int echNum)
	{
		assert (getEchNumStart() <= echNum);
		assert (echNum < getEchNumStart() + getLength());
		// Example: with start 100, sample 103 reads index 3; the asserts only run when assertions
		// are enabled.
		return amplitudes[echNum - getEchNumStart()];
	}

	@Override
	public EnumNativeType getNativeType()
	{
		return EnumNativeType.DOUBLE;
	}

	public void accept(ISignalVisitor v)
	{
		assert (null != v);
		v.visit(this);
	}

	@Override
	public boolean isDefined()
	{
		return amplitudes.length > 0;
	}

	/**
	 * @return An iterator to go through signal
	 */
	public IDoubleEchIterator getEchIterator()
	{
		// The upper bound is exclusive: with start 100 and length 5 the iterator covers samples
		// 100 to 104.
		return getEchIterator(getEchNumStart(), getEchNumStart() + getLength());
	}

	/**
	 * @return An iterator to go through signal between given bounds
	 */
	public IDoubleEchIterator getEchIterator(final int fromEch, final int toEch)
	{
		assert (getEchNumStart() <= fromEch);
		assert (fromEch <= toEch);
		assert (toEch <= getEchNumStart() + getLength());
		// Each thread has its own pool, so an iterator is reused only within the thread that
		// obtained it.
		final IPool<DoubleEchIteratorImpl> pool = poolEchIterator.get();
		final DoubleEchIteratorImpl doubleEchIterator = pool.get();
		doubleEchIterator.init(fromEch, toEch);
		return doubleEchIterator;
	}

	private class DoubleEchIteratorImpl
		implements IDoubleEchIterator, IEchIteratorActivable
	{

		private int toEch = 0;

		private int echNum = 0;

		private final DoubleNextEchImpl doubleNextEch = new DoubleNextEchImpl();

		/**
		 * True means echNum already points at the sample the next call should return; false means
		 * the last returned sample is still current and must be stepped past first.
		 */
		private boolean nextEchNumComputed = true;

		/**
		 * Activated set as true by default, set to false once the iterator has been released to the pool
		 */
		private boolean activated = true;

		public void init(final int fromEch, final int toEch)
		{
			assert (getEchNumStart() <= fromEch);
			assert (fromEch <= toEch);
			assert (toEch <= getEchNumStart() + getLength());
			this.toEch = toEch;
			this.echNum = fromEch;
			this.nextEchNumComputed = true;
		}

		@Override
		public boolean hasNext()
		{
			// Lets hasNext be called repeatedly without skipping: it steps once past the sample
			// returned by next and then marks the position as fresh.
			if (!nextEchNumComputed)
			{
				echNum++;
				nextEchNumComputed = true;
			}
			return echNum < toEch;
		}

		@Override
		public IDoubleNextEch next()
		{
			// Trace with from 5 and to 7: the first next returns sample 5 and clears the flag, the
			// second increments to 6, and the third increments to 7 and returns null.
			if (!nextEchNumComputed)
			{
				echNum++;
			}
			else
			{
				nextEchNumComputed = false;
			}
			IDoubleNextEch res;
			if (echNum < toEch)
			{
				// The same cursor object is returned on every call, so a caller keeping it across
				// calls sees the latest sample.
				res = doubleNextEch;
			}
			else
			{
				res = null;
			}
			return res;
		}

		private class DoubleNextEchImpl
			implements IDoubleNextEch
		{

			@Override
			public double getDoubleAmplitude()
			{
				return MutableContiguousDoubleSignal.this.getDoubleAmplitude(echNum);
			}

			@Override
			public double getTof()
			{
				return MutableContiguousDoubleSignal.this.getTof(echNum);
			}

			@Override
			public int getEchNum()
			{
				return echNum;
			}

		}

		/** {@inheritDoc} */
		@Override
		public void close()
		{
			// The flag stops a second close from releasing the same iterator to the pool twice.
			if (activated)
			{
				final IPool<DoubleEchIteratorImpl> pool = poolEchIterator.get();
				pool.release(this);
				activated = false;
			}
			poolEchIterator.remove();
		}

		public void setActive(boolean active)
		{
			// Setting this back to true re-arms close so that it releases the iterator again.
			activated = active;
		}
	}

	/**
	 * Being an instance field, each signal has its own pools, and each pooled iterator reads that
	 * signal's array.
	 */
	private final ThreadLocal<IPool<DoubleEchIteratorImpl>> poolEchIterator = new ThreadLocal<IPool<DoubleEchIteratorImpl>>()
	{

		@Override
		protected IPool<DoubleEchIteratorImpl> initialValue()
		{
			return new BasicPool<>(new APoolableEchIteratorFactory<DoubleEchIteratorImpl>()
			{

				/** {@inheritDoc} */
				@Override
				public DoubleEchIteratorImpl newObject()
				{
					return new DoubleEchIteratorImpl();
				}

			});
		}

	};

	@Override
	public IContiguousDoubleSignal cloneAsImmutable()
	{
		// The array is cloned so later changes to this mutable signal do not reach the immutable
		// copy.
		return new ImmutableContiguousDoubleSignal(getTStart(), getEchNumStart(), getDt(), amplitudes.clone());
	}

	public void accept(IDoubleSignalVisitor v)
	{
		assert (null != v);
		v.visit(this);

	}

	public double[] getAmplitudes()
	{
		return amplitudes;
	}

	public void setAmplitudes(double[] amplitudes)
	{
		if (null == amplitudes) throw new IllegalArgumentException("amplitudes can't be null.");
		this.amplitudes = amplitudes;
	}

}
