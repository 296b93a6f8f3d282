/*
 * Serves the signals of a source by reading each value from one service adapter; the protected
 * compute methods override those of the inherited cache part, which receives the grid part. For
 * single shots the cache part calls these compute methods. newDataAccessorIterator instead walks a
 * whole domain with one reused cell: its level numbers advance like an odometer, and its positions
 * are read from the grid part at each step. Every signal built here takes its start time and
 * sampling step from the adapter's tpsMin and dt, the same for every shot.
 */
package fr.pelnenia.civavisu.src.ibst;

import fr.pelnenia.ceaaccess.us.IDomainDefinition;
import fr.pelnenia.civa.util.Flags;
import fr.pelnenia.civavisu.core.util.RayPath3D;
import fr.pelnenia.civavisu.src.ibst.dataaccessor.IDataAccessorIterator;
import fr.pelnenia.tdsalgo.Signal;

/**
 * The signal data of a source, read through its service adapter.
 */
public class IbstAdapterSignalDataPart extends IbstSignalDataCachePart {

	private final IIBSTServiceAdapter adapter;

	public IbstAdapterSignalDataPart(IIbstGridPart gridPart, IIBSTServiceAdapter adapter) {
		super(gridPart);
		this.adapter = adapter;
	}

	@Override
	public boolean hasSignals() {
		return adapter.hasSommes();
	}

	@Override
	public boolean hasSommes() {
		return adapter.hasSommes();
	}

	@Override
	public boolean hasVoies() {
		return adapter.hasVoies();
	}

	@Override
	public boolean hasPeaks() {
		return adapter.hasPeaks();
	}

	@Override
	public int getNbVoies(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException {
		return adapter.getNbVoies(numLig, numRaf, numSeq, numTir);
	}

	@Override
	public double getTpsMin() throws InterruptedException {
		return adapter.getTpsMin();
	}

	/**
	 * @return the time of the last sample
	 */
	@Override
	public double getTpsMax() throws InterruptedException {
		// Example: tpsMin 2, nbEch 100 and dt 0.5 give 2 + 99 × 0.5 = 51.5, the time of sample 99,
		// not one step past it.
		return adapter.getTpsMin() + (adapter.getNbEch() - 1) * adapter.getDt();
	}

	@Override
	public double getDt() throws InterruptedException {
		return adapter.getDt();
	}

	@Override
	public int getNbEch() throws InterruptedException {
		return adapter.getNbEch();
	}

	@Override
	public int getFirstEchNum() throws InterruptedException {
		return adapter.getFirstEchNum();
	}

	@Override
	protected Signal computeSignal(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException {
		// All shots share the same time axis; for an unrecorded shot the adapter's interface
		// promises zero samples, so a signal is still built.
		return new Signal(getTpsMin(), getDt(), adapter.getSomme(numLig, numRaf, numSeq, numTir), null);
	}

	@Override
	protected Signal computeSignalVoie(int numLig, int numRaf, int numSeq, int numTir, int numVoi) throws InterruptedException {
		return new Signal(getTpsMin(), getDt(), adapter.getVoie(numLig, numRaf, numSeq, numTir, numVoi), null);
	}

	@Override
	protected double internalComputeMaxTirFromPeak(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException {
		// Index 0 of the peak pair is the amplitude and index 1 its time of flight; each of the
		// two methods reads the pair from the adapter again.
		return adapter.getPeak(numLig, numRaf, numSeq, numTir)[0];
	}

	@Override
	protected double internalComputeTpsMaxTirFromPeak(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException {
		return adapter.getPeak(numLig, numRaf, numSeq, numTir)[1];
	}

	@Override
	protected double computeTpsEvtSync(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException {
		return adapter.getTpsEvtSync(numLig, numRaf, numSeq, numTir);
	}

	/**
	 * Walks the domain with the channel fastest, then the tir, the sequence, the rafale and the
	 * line, over domaine.getAllTirsCount() cells.
	 */
	@Override
	protected IDataAccessorIterator newDataAccessorIterator(final IDomainDefinition domaine, Flags flags, int typeOnde)
			throws InterruptedException {
		// The step count is fixed when the iterator is made; hasNext compares only this count and
		// never the level numbers.
		final int size = domaine.getAllTirsCount();
		return new ADataAccessorIterator<Cell>() {

			// The same Cell is returned by every next call and changed in place, so a caller must
			// read what it needs from it before asking for the next one.
			private final Cell cell = new Cell();

			private int index = 0;

			@Override
			public boolean hasNext() {
				return index < size;
			}

			@Override
			protected Cell internalNext() throws InterruptedException {
				// Only the first call sets every level to its start; each later call advances from
				// the previous position.
				cell.step(domaine, index++ == 0);
				return cell;
			}
		};
	}

	private final class Cell extends ANext {

		void step(IDomainDefinition dom, boolean first) throws InterruptedException {
			// Odometer order: the channel advances first, and when it passes its last number it
			// wraps to its start and carries into the tir, then the sequence (numBalElec), the
			// rafale (numBalMec) and finally the line. Example with 2 channels and 3 tirs from 0:
			// (tir 0, ch 0), (0, 1), (1, 0), (1, 1), (2, 0), (2, 1), then the sequence advances.
			if (first) {
				numIncMec = dom.getStartIncMec();
				numBalMec = dom.getStartBalMec(numIncMec);
				numBalElec = dom.getStartBalElec();
				numTir = dom.getStartTir();
				numChannel = dom.getStartChannel();
			} else if (++numChannel >= dom.getStartChannel() + dom.getNbChannels()) {
				numChannel = dom.getStartChannel();
				if (++numTir >= dom.getStartTir() + dom.getNbTir()) {
					numTir = dom.getStartTir();
					if (++numBalElec >= dom.getStartBalElec() + dom.getNbBalElec()) {
						numBalElec = dom.getStartBalElec();
						// The rafale range depends on the line, so after numIncMec is incremented
						// the start rafale is read again for the new line.
						if (++numBalMec >= dom.getStartBalMec(numIncMec) + dom.getNbBalMec(numIncMec)) {
							numIncMec++;
							numBalMec = dom.getStartBalMec(numIncMec);
						}
					}
				}
			}
			// Positions are read again at every step, because the line or rafale may just have
			// changed.
			posIncMec = getGrid().getIncrement(numIncMec);
			posBalMec = getGrid().getBalayage(numIncMec, numBalMec);
		}

		@Override
		protected Signal internalComputeSignal() throws InterruptedException {
			// Levels are passed as line, rafale, sequence, tir, the order of the compute methods.
			return computeSignal(numIncMec, numBalMec, numBalElec, numTir);
		}

		@Override
		protected Signal internalComputeSignalVoie() throws InterruptedException {
			return computeSignalVoie(numIncMec, numBalMec, numBalElec, numTir, numChannel);
		}

		@Override
		protected double internalComputeMaxTirFromPeak() throws InterruptedException {
			return adapter.getPeak(numIncMec, numBalMec, numBalElec, numTir)[0];
		}

		@Override
		protected double internalComputeTpsMaxTirFromPeak() throws InterruptedException {
			return adapter.getPeak(numIncMec, numBalMec, numBalElec, numTir)[1];
		}

		/**
		 * The file gives no ray path.
		 */
		@Override
		public RayPath3D getRayPath3D() {
			throw new UnsupportedOperationException();
		}
	}
}
