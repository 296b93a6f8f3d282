package fr.pelnenia.visudck.us.ibst.data.iterators.signals;

import fr.pelnenia.ceaaccess.us.IDomainDefinition;
import fr.pelnenia.civa.util.Flags;
import fr.pelnenia.civa.util.IInterruptedIterator;
import fr.pelnenia.civavisu.mt.common.algo.IAccessor;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.civavisu.src.ibst.dataaccessor.IDataAccessor;
import fr.pelnenia.civavisu.src.ibst.dataaccessor.IDataAccessorIterator;
import fr.pelnenia.civavisu.us.common.scan.cscan.DataAcquisition;

import java.util.NoSuchElementException;

/**
 * Builds the accessors that place the samples of a source's signals in the specimen. A shot's
 * probe is at o + increment * u + balayage * v, from the control frame (o, u, v, w) at its grid
 * position; its beam leaves along cos(angle) * w + sin(angle) * u, the angle of its tir, 0 without
 * angles. A sample at time t lies at the sound path CELERITE * t / 2 along the beam. Its spot
 * spans the mechanical steps along u and v and a sample step along the beam; its depth is its z less
 * the depth reference of the source's bounds.
 */
public final class DataAccessorBuilder {

	public enum ITERATE_POLICY {
		/**
		 * Every sample of the sum signals.
		 */
		WHOLE_SIGNAL
	}

	/**
	 * The sound speed, in mm/µs: longitudinal waves in steel, the files giving none.
	 */
	public static final double CELERITE = 5.9;

	private DataAccessorBuilder() {
	}

	/**
	 * @param domaine the shots walked, null for the whole source
	 * @param seuil a sample is kept when its amplitude, gain applied, is above it in absolute value
	 */
	public static IAccessor<DataAcquisition> build(final IIBSTSrc src, final IDomainDefinition domaine, final double seuil,
			final double gain, ITERATE_POLICY policy) {
		switch (policy) {
		case WHOLE_SIGNAL:
			return () -> new SignalIterator(src, domaine != null ? domaine : new SourceDomain(src), seuil, gain);
		default:
			throw new UnsupportedOperationException();
		}
	}

	private static final class SignalIterator implements IInterruptedIterator<DataAcquisition> {

		private final IIBSTSrc src;

		private final IDataAccessorIterator shots;

		private final double seuil;

		private final double gain;

		private final double depthRef;

		/**
		 * The index of the first shot of each line.
		 */
		private final int[] firstShots;

		private final DataAcquisition acq = new DataAcquisition();

		private final double[] probe = new double[3];

		private final double[] beam = new double[3];

		private IDataAccessor shot;

		private double[] re = new double[0];

		private int k;

		private boolean found = false;

		SignalIterator(IIBSTSrc src, IDomainDefinition domaine, double seuil, double gain) throws InterruptedException {
			this.src = src;
			this.seuil = seuil;
			this.gain = gain;
			depthRef = src.getUserBoundsReference().getDepthRef();
			shots = src.getDataAccessorIterator(domaine, Flags.valueOf(2), 0);
			firstShots = new int[src.getNbLigne() + 1];
			for (int lig = 0; lig < src.getNbLigne(); lig++) {
				firstShots[lig + 1] = firstShots[lig] + src.getNbRafale(lig) * src.getNbSequence() * src.getNbTir();
			}
		}

		@Override
		public boolean hasNext() throws InterruptedException {
			while (!found) {
				if (++k < re.length) {
					found = Math.abs(re[k] * gain) > seuil;
				} else if (shots.hasNext()) {
					nextShot();
				} else {
					return false;
				}
			}
			return true;
		}

		private void nextShot() throws InterruptedException {
			shot = shots.next();
			re = shot.getSumSignal().getRe();
			k = -1;
			double[] rep = src.getRepereControle(shot.getNumIncMec(), shot.getNumBalMec());
			double angle = src.hasAngle() ? Math.toRadians(src.getAngle(shot.getNumTir())) : 0;
			double[] tache = new double[3];
			for (int c = 0; c < 3; c++) {
				probe[c] = rep[c] + shot.getPosIncMec() * rep[3 + c] + shot.getPosBalMec() * rep[6 + c];
				beam[c] = Math.cos(angle) * rep[9 + c] + Math.sin(angle) * rep[3 + c];
				tache[c] = Math.abs(src.getPasIncrementMecanique() * rep[3 + c]) + Math.abs(src.getPasBalayageMecanique() * rep[6 + c])
						+ Math.abs(CELERITE * src.getDt() / 2 * beam[c]);
			}
			acq.setTache(tache[0], tache[1], tache[2]);
		}

		@Override
		public DataAcquisition next() throws InterruptedException {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			found = false;
			double t = src.getTpsMin() + k * src.getDt();
			double path = CELERITE * t / 2;
			int index = firstShots[shot.getNumIncMec()]
					+ (shot.getNumBalMec() * src.getNbSequence() + shot.getNumBalElec()) * src.getNbTir() + shot.getNumTir();
			acq.set(probe[0] + path * beam[0], probe[1] + path * beam[1], probe[2] + path * beam[2], re[k] * gain, t, index,
					src.getFirstEchNum() + k);
			acq.setDepth((float) (acq.getZ() - depthRef));
			return acq;
		}
	}

	/**
	 * Every shot of a source, with the sum signal as the only channel.
	 */
	private static final class SourceDomain implements IDomainDefinition {

		private final IIBSTSrc src;

		SourceDomain(IIBSTSrc src) {
			this.src = src;
		}

		@Override
		public int getStartIncMec() throws InterruptedException {
			return src.getFirstLigneNum();
		}

		@Override
		public int getNbIncMec() {
			return src.getNbLigne();
		}

		@Override
		public int getStartBalMec(int numIncMec) throws InterruptedException {
			return src.getFirstRafaleNum(numIncMec);
		}

		@Override
		public int getNbBalMec(int numIncMec) {
			return src.getNbRafale(numIncMec);
		}

		@Override
		public int getStartBalElec() throws InterruptedException {
			return src.getFirstSequenceNum();
		}

		@Override
		public int getNbBalElec() {
			return src.getNbSequence();
		}

		@Override
		public int getStartTir() throws InterruptedException {
			return src.getFirstTirNum();
		}

		@Override
		public int getNbTir() {
			return src.getNbTir();
		}

		@Override
		public int getStartChannel() {
			return 0;
		}

		@Override
		public int getNbChannels() {
			return 1;
		}

		@Override
		public int getAllTirsCount() {
			int nb = 0;
			for (int lig = 0; lig < src.getNbLigne(); lig++) {
				nb += src.getNbRafale(lig) * src.getNbSequence() * src.getNbTir();
			}
			return nb;
		}
	}
}
