/*
 * Adapts one IBST acquisition, reached through an IIBSTServiceAdapter, to a grid of lignes
 * (increment positions), rafales (balayage positions per line), sequences and tirs (angles). The
 * constructor reads the counts and units once and derives the mechanical, electronic and angular
 * steps, so those getters return cached values. Increment and balayage positions, bounds and index
 * lookups query the adapter's model on every call. getNbLigne and getNbRafale turn an interruption
 * into a RuntimeException after restoring the interrupt flag, and the constructor turns that back
 * into UnavailableInstanceException. Real and display indexes and domains are the same here, and
 * cursor mapping is left to the adapter.
 */
package fr.pelnenia.civavisu.src.ibst;

import fr.pelnenia.ceaaccess.model.EUnit;
import fr.pelnenia.ceaaccess.model.us.IModelUS;
import fr.pelnenia.ceaaccess.us.IDomainDefinition;
import fr.pelnenia.xtools.dn.UnavailableInstanceException;

public class IbstGridPart implements IIbstGridPart, IIbstCachePart {

	// --------------------------------------------------------------------
	// attributs
	// --------------------------------------------------------------------

	private final IIBSTServiceAdapter serviceAdapter; //adaptateur
	private int nbSequence; //nombre de séquences
	private int nbTir; //nombre de tirs
	private double angMin; //angle minimum
	private double angMax; //angle maximum
	/**
	 * Signed value, (angle of last tir − angle of first tir) / (nbTir − 1), negative when angles
	 * decrease: for example, 90 down to 0 over 10 tirs gives −10.
	 */
	private double angStep; //pas d'angle
	private boolean hasAngle;
	private final EUnit balMecUnit; //unité de balayage
	private final EUnit incMecUnit; //unité d'incrément
	/**
	 * The four steps stay 0 unless their axis has more than one position; otherwise the
	 * constructor sets each to |last − first| / (count − 1).
	 */
	private double pasBalElec; //pas du balayage electronique
	private double pasBalMeca; //pas du balayage mécanique
	private double pasIncElec; //pas de l'incrément electronique
	private double pasIncMeca; //pas de l'incrément mécanique


	// --------------------------------------------------------------------
	// constructeur
	// --------------------------------------------------------------------

	public IbstGridPart(IIBSTServiceAdapter pServiceAdapter) throws UnavailableInstanceException {

		serviceAdapter = pServiceAdapter;

		try {
			nbSequence = pServiceAdapter.getNbSequence();
			nbTir = pServiceAdapter.getNbTir();
			incMecUnit = pServiceAdapter.getIncrementUnite();
			balMecUnit = pServiceAdapter.getBalayageUnite();
			if (hasLignes()) {
				// Average step between the first and last line: increments 10 and 18 over 5 lines
				// give |18−10|/4 = 2. Only those two lines are read, and hasLignes guarantees that
				// nbLigne − 1 is at least 1.
				pasIncMeca = Math.abs((getIncrement(getFirstLigneNum() + pServiceAdapter.getNbLigne() - 1) 
						- getIncrement(getFirstLigneNum())) / (pServiceAdapter.getNbLigne() - 1)); 
			}
			// Measured on line 0 only, from its first to its last rafale, when it has several.
			if (getNbRafale(0) > 1) {
				pasBalMeca = Math.abs((getBalayage(0, getFirstRafaleNum(0) + getNbRafale(0) - 1) 
						- getBalayage(0, getFirstRafaleNum(0))) / (getNbRafale(0) - 1)); 
			}
			// Built from the same adapter, it supplies the electronic offsets: deltaInc for each
			// electronic increment and, within increment 0 only, deltaBal for each electronic
			// balayage.
			TradMapping lObjTradMapping = new TradMapping(pServiceAdapter);
			if (hasSequences()) {
				if (lObjTradMapping.getNbIncElecs() > 1) {
					pasIncElec = Math.abs((lObjTradMapping.getTradIncElec(lObjTradMapping.getNbIncElecs() - 1).getDeltaInc() 
							- lObjTradMapping.getTradIncElec(0).getDeltaInc()) / (lObjTradMapping.getNbIncElecs() - 1));
				}
				TradMapping.TradIncElec lObjTradIncElec0 = lObjTradMapping.getTradIncElec(0);
				if (lObjTradIncElec0.getNbBalElecs() > 1) {
					pasBalElec = Math.abs((lObjTradIncElec0.getTradBalElec(lObjTradIncElec0.getNbBalElecs() - 1).getDeltaBal() 
							- lObjTradIncElec0.getTradBalElec(0).getDeltaBal()) / (lObjTradIncElec0.getNbBalElecs() - 1));
				}
			}
			hasAngle = pServiceAdapter.hasAngle();
			if (hasAngle) {
				// angMin and angMax come only from the two end tirs, whichever is smaller or
				// larger.
				double lDblAngle0 = pServiceAdapter.getModel().getAngle(0);
				double lDblAngleLast = pServiceAdapter.getModel().getAngle (nbTir - 1);
				angMin = lDblAngle0 < lDblAngleLast?lDblAngle0:lDblAngleLast;
				angMax = lDblAngle0 < lDblAngleLast?lDblAngleLast:lDblAngle0;
				angStep = (lDblAngleLast - lDblAngle0) / (nbTir - 1);
			}
		} catch (InterruptedException pExcExp) {
			throw new UnavailableInstanceException(pExcExp);
		} catch (RuntimeException pExcExp) {
			// getNbLigne and getNbRafale, reached above through hasLignes and getNbRafale, wrap an
			// interruption in a RuntimeException whose cause is the InterruptedException. This
			// branch restores the checked form, and any other runtime failure is rethrown
			// unchanged.
			if (pExcExp.getCause() instanceof InterruptedException) {
				throw new UnavailableInstanceException(pExcExp.getCause());
			}
			throw pExcExp;
		}
	}

	// --------------------------------------------------------------------
	// IIBSTCachePart methods
	// --------------------------------------------------------------------

	public synchronized void close() {
		serviceAdapter.close();
	}

	public synchronized boolean isClosed() {
		return serviceAdapter.isClosed();
	}

	// --------------------------------------------------------------------
	// IIbstGridPart methods
	// --------------------------------------------------------------------
	
	@Override
	public final int getNbLigne() {
		try {
			return serviceAdapter.getNbLigne();
		} catch (InterruptedException pException) {
			// These overrides cannot declare InterruptedException, so the flag is set again before
			// wrapping. Callers that need the checked form must unwrap the cause, as the
			// constructor does.
			Thread.currentThread().interrupt();
			throw new RuntimeException(pException);
		}
	}

	@Override
	public final int getNbRafale(int pIntNumLigne) {
		try {
			return serviceAdapter.getNbRafale(pIntNumLigne);
		} catch (InterruptedException pException) {
			Thread.currentThread().interrupt();
			throw new RuntimeException(pException);
		}
	}

	public final int getNbRafaleMax() {
		int lIntNbLignes = getNbLigne();
		int lIntNbRafMax = getNbRafale(0);
		int lIntTmpNbRafMax;
		for (int lIntLigneNum = 1; lIntLigneNum < lIntNbLignes; lIntLigneNum++) {
			lIntTmpNbRafMax = getNbRafale(lIntLigneNum);
			if (lIntTmpNbRafMax > lIntNbRafMax) {
				lIntNbRafMax = lIntTmpNbRafMax;
			}
		}
		return lIntNbRafMax;
	}
	
	@Override
	public final int getNbSequence() {
		return nbSequence;
	}

	@Override
	public final int getNbTir() {
		return nbTir;
	}

	@Override
	public double getIncrement(int numLig) throws InterruptedException {
		return serviceAdapter.getModel().getIncrement(numLig);
	}

	public final EUnit  getUniteIncrement() throws InterruptedException {
		return incMecUnit;
	}

	public final double getIncrementMax() throws InterruptedException {
		return serviceAdapter.getModel().getIncrement(serviceAdapter.getNbLigne() - 1);
	}

	public final double getIncrementMin() throws InterruptedException {
		return serviceAdapter.getModel().getIncrement(0);
	}

	public final int getNumLigne(double pDblIncrement) throws InterruptedException {
		IModelUS ibst = serviceAdapter.getModel();
		// Rounds to the nearest line using the model's nominal step rather than pasIncMeca. With
		// first increment 10 and step 2, the value 15.1 gives 2.55, which rounds to 3. The result
		// is not clamped, so values outside the scan give indexes outside 0..nbLigne−1.
		return (int)Math.round((pDblIncrement - ibst.getIncrement(0)) / ibst.getPasIncrement());
	}

	@Override
	public final double getBalayage(int numLig, int numRaf) throws InterruptedException {
		return serviceAdapter.getModel().getBalayage(numLig, numRaf);
	}

	public final EUnit getUniteBalayage() throws InterruptedException {
		return balMecUnit;
	}

	public final double getBalayageMax() throws InterruptedException {
		return serviceAdapter.getModel().getBalayage(0, serviceAdapter.getModel().getNbBalayages(0) - 1); // Attention hypothèse faite que c'est le même nombre de rafales pour tout
	}

	@Override
	public final double getBalayageMin() throws InterruptedException {
		return serviceAdapter.getModel().getBalayage(0, 0);
	}

	@Override
	public final int getNumRafale(int pIntNumLigne, double pDblBalayage) throws InterruptedException {
		IModelUS ibst = serviceAdapter.getModel();
		// Same nearest-index rounding as getNumLigne, but the origin is rafale 0 of the given line
		// and the step is the model's pasBalayage.
		return (int)Math.round((pDblBalayage - ibst.getBalayage(pIntNumLigne, 0)) / ibst.getPasBalayage());
	}

	public final boolean hasAngle() throws InterruptedException {
		return hasAngle;
	}

	public final double getAngle(int pNumTir) throws InterruptedException {
		return serviceAdapter.getModel().getAngle(pNumTir);
	}

	public final double getAngleMax() throws InterruptedException {
		return angMax;
	}

	public final double getAngleMin() throws InterruptedException {
		return angMin;
	}
	
	/**
	 * Angles from 90 down to 0 over 10 tirs give angStep −10 and origin angMax = 90, so angle 70
	 * maps to (70−90)/−10 = 2.
	 */
	public final int getNumTir(double pAngle) throws InterruptedException {
		// Uses the angles and angStep captured in the constructor; all stay 0 when hasAngle was
		// false. The first tir is at angMin on an increasing scan and at angMax on a decreasing one.
		return (int)Math.round((pAngle - (angStep < 0 ? angMax : angMin)) / angStep);
	}
	
	public final int getFirstLigneNum() throws InterruptedException {
		return 0;
	}

	public final int getFirstRafaleNum(int pNumLigne) throws InterruptedException {
		return 0;
	}

	public final int getFirstSequenceNum() throws InterruptedException {
		return 0;
	}

	public final int getFirstTirNum() throws InterruptedException {
		return 0;
	}

	/**
	 * Each has* test means "more than one position", so an axis with a single line, rafale,
	 * sequence or tir counts as absent. hasRafales uses the largest rafale count of any line.
	 */
	public final  boolean hasLignes() throws InterruptedException {
		return this.getNbLigne()>1;
	}

	public final  boolean hasRafales() throws InterruptedException {
		return this.getNbRafaleMax()>1;
	}

	public final  boolean hasSequences() throws InterruptedException {
		return this.getNbSequence()>1;
	}

	public final  boolean hasTirs() throws InterruptedException {
		return this.getNbTir()>1;
	}
	
	@Override
	public final boolean isConcatenation() {
		return false;
	}
	
	public final int[] getCorrespondingCursors(int[] displayedCursor) throws InterruptedException {
		return serviceAdapter.getCorrespondingCursors(displayedCursor);
	}
		
	public final int[] getCorrespondingCursorsInv(int[] realCursor) throws InterruptedException {
		return serviceAdapter.getCorrespondingCursorsInv(realCursor);
	}
		
	public final boolean hasRealLignes() throws InterruptedException {
		return hasLignes();
	}

	public final  boolean hasRealRafales() throws InterruptedException {
		return hasRafales();
	}

	public final  boolean hasRealSequences() throws InterruptedException {
		return hasSequences();
	}

	public final  boolean hasRealTirs() throws InterruptedException {
		return hasTirs();
	}
		
	@Override
	public int[] getRealIndexes(int[] pTabdisplay, int[] pTabtwin) {
		// When a distinct twin array is given, the display indexes are copied into it, so it must
		// be at least as long. In every case the display array itself is returned, meaning real
		// and display indexes coincide.
		if (pTabtwin != null) {
			if (pTabtwin != pTabdisplay) {
				System.arraycopy(pTabdisplay, 0, pTabtwin, 0, pTabdisplay.length);
			}
			return pTabdisplay;
		}
		return pTabdisplay;
	}

	public int[] getDisplayIndexes(int[] pTabtwin, int[] pTabdisplay) {
		return pTabtwin;
	}
	
	public final double getPasBalayageElectronique() {
		return pasBalElec;
	}
	
	@Override
	public final double getPasBalayageMecanique() {
		return pasBalMeca;
	}
	
	public final double getMaxMecScanningStep() throws InterruptedException {
		return serviceAdapter.getModel().getPasBalayage();
	}

	public final double getMaxMecIncrementStep() throws InterruptedException {
		return serviceAdapter.getModel().getPasIncrement();
	}

	public final double getPasIncrementElectronique() {
		return pasIncElec;
	}

	@Override
	public final double getPasIncrementMecanique() {
		return pasIncMeca;
	}
	
	public final IDomainDefinition getTransferDomaine(IDomainDefinition variable) throws InterruptedException {
		return variable; // no transform
	}

	public final IDomainDefinition getRealDomaine(IDomainDefinition transferVariable) throws InterruptedException {
		return transferVariable; // no transform
	}

	public final double[] getPositionCapteur(int numLig, int numRaf) throws InterruptedException {
		return new double[] {getIncrement(numLig),getBalayage(numLig, numRaf)};
	}

}
