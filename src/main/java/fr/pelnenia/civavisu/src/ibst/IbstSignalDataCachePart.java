/*
 * Caches, for a grid addressed by ligne, rafale, sequence and tir numbers, the peak amplitude,
 * peak time and synchronisation time of each position, plus per-channel peaks, and can also hold
 * an in-memory copy of every summed signal. Each getter turns grid numbers into zero-based offsets
 * and looks in a soft-referenced array under the instance lock. On a miss it computes the value
 * outside the lock, through the signal or the abstract hooks, and stores it back; NaN marks an
 * unfilled slot. The tables can be saved to and loaded from native-order binary files.
 * getDataAccessorIterator and the inner ANext reuse these caches so that whole-domain walks and
 * single-position accessors skip computations already done.
 */
package fr.pelnenia.civavisu.src.ibst;

import fr.pelnenia.ceaaccess.us.IDomainDefinition;
import fr.pelnenia.civa.prefs.CivaPreferences;
import fr.pelnenia.civa.util.Flags;
import fr.pelnenia.civa.util.SignalUtil;
import fr.pelnenia.civa.util.data.MutableAmpMaxTofData;
import fr.pelnenia.civa.util.data.cache.CacheDoubleSignal;
import fr.pelnenia.civa.util.data.cache.CacheMemoryManager;
import fr.pelnenia.civa.util.data.cache.CacheShortSignal;
import fr.pelnenia.civa.util.data.cache.IBalCountAccessor;
import fr.pelnenia.civa.util.data.cache.ICacheMemoryManager;
import fr.pelnenia.civa.util.data.cache.ICacheSignal;
import fr.pelnenia.civa.util.data.signals.EnumNativeType;
import fr.pelnenia.civa.util.data.signals.IDoubleSignal;
import fr.pelnenia.civa.util.data.signals.IShortSignal;
import fr.pelnenia.civa.util.data.signals.ISignal;
import fr.pelnenia.civa.util.data.signals.MutableContiguousDoubleSignal;
import fr.pelnenia.civavisu.core.util.RayPath3D;
import fr.pelnenia.civavisu.src.ibst.dataaccessor.DataAccessor;
import fr.pelnenia.civavisu.src.ibst.dataaccessor.IDataAccessor;
import fr.pelnenia.civavisu.src.ibst.dataaccessor.IDataAccessorIterator;
import fr.pelnenia.tdsalgo.Signal;
import fr.pelnenia.tdsalgo.TdsTools;
import fr.pelnenia.util.IProgressMonitor;
import fr.pelnenia.xtools.util.TaskSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.BitSet;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base for signal data parts that put a lazily filled, memory-sensitive cache in front of abstract
 * signal and peak computations. Subclasses supply the computations, and the grid part supplies the
 * index bases and table sizes. Table access goes through this instance's monitor, while the signal
 * cache field is volatile and is read without it.
 */
public abstract class IbstSignalDataCachePart implements IIbstSignalDataPart, IIbstCachePart { // NOPMD
   	/** The Constant LOG. */
	private static final Logger LOG = Logger.getLogger(IbstSignalDataCachePart.class.getName());
    
    /**
     * Activation of the use of the cache, read from the preferences.
     */
    protected final boolean useCache = CivaPreferences.useCacheForReading();
    
    /** Version 1 of the registration of the data. */
    private static final int VERSION_1 = 1;
    
    /** Version 2 of the registration of the data. */
    private static final int VERSION_2 = 2;
    
    /** Version 3 of the registration of the data. */
    private static final int VERSION_3 = 3;
    
    /** Version 4 of the registration of the data. */
    private static final int VERSION_4 = 4;
    
    /** Version 5 of the registration of the data. */
    private static final int VERSION_5 = 5;
    
    
    /**
     * The file writers below only produce VERSION_7, and the readers only accept that value; a
     * file with an earlier number loads as a null table, which reads as an empty cache.
     */
    private static final int VERSION_6 = 6;
    
    /** Version 7 of the registration of the data. */
    private static final int VERSION_7 = 7;    
    
    /** The Constant cacheMemoryManager. */
    private static final ICacheMemoryManager cacheMemoryManager = CacheMemoryManager.getInstance();
    
    /** Data access layer. */
    private final IIbstGridPart gridPart;

    // These objects are exclusively accessed by methods which are synchronized on the instance
    /** The maximum tir reference. */
    private SoftReference<double[][][][]> refMaxTir = new SoftReference<double[][][][]>(null);
    
    /** The tps max tir reference. */
    private SoftReference<double[][][][]> refTpsMaxTir = new SoftReference<double[][][][]>(null);
    
    /** The tps evt sync reference. */
    private SoftReference<double[][][][]> refTpsEvtSync = new SoftReference<double[][][][]>(null);
    
    /** The maximum Voi reference. */
    private SoftReference<double[][][][][]> refMaxVoi = new SoftReference<double[][][][][]>(null);
    
    /** The tps max Voi reference. */
    private SoftReference<double[][][][][]> refTpsMaxVoi = new SoftReference<double[][][][][]>(null);        
    
    /** The cache ISignal implementation. */
    // This cache is used with/without lock
    private volatile ICacheSignal cacheSignal = null;
    
    // The closed flag is concurently used with the objects maxTir, tpsMaxTir, maxVoi and tpsMaxVoi
    /** The closed. */
    private boolean closed = false;
    
    
    /** Whether the signals contain alternative waves, null while unknown. */
    private Boolean isAlternativeWaves = null;
    
    /**
     * Instantiates a new ibst signal data cache part.
     * 
     * @param gridPart the grid part
     */
    public IbstSignalDataCachePart(IIbstGridPart gridPart) {
        // The grid part is kept for the life of the instance. Index offsets and table dimensions
        // are asked from it on each use, so its first numbers and counts must stay the same while
        // tables are cached, or offsets computed now will not match rows sized earlier.
        this.gridPart = gridPart;
    }

    /**
     * Close.
     */
	public synchronized void close() {
        // Swapping in empty references lets the old tables be collected and makes later lookups
        // see no data. cacheSignal is left as it is; unloadAllDataInMemory is the call that
        // releases it.
        refMaxTir = new SoftReference<double[][][][]>(null);
        refTpsMaxTir = new SoftReference<double[][][][]>(null);
        refTpsEvtSync = new SoftReference<double[][][][]>(null);
        refMaxVoi = new SoftReference<double[][][][][]>(null);
        refTpsMaxVoi = new SoftReference<double[][][][][]>(null);
        // The cached getters and stores test this flag under the same lock and throw
        // InterruptedException once it is set, so a computation still running when close() is
        // called ends with that exception instead of rebuilding a table.
        closed = true;
    }
    
	public synchronized boolean isClosed() {
        // Read under the lock so a caller on another thread sees the value written by close().
        return closed;
    }
    
	/**
	 * Returns the absolute peak amplitude of the summed signal at one grid position, using the
	 * maxTir table as a memo keyed [tir][seq][lig][raf] by zero-based offsets.
	 */
	public double getAbsMaxTir(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException {
        double amplitudeMax = Double.NaN;
        
        if (useCache) {
            // Grid numbers become zero-based offsets: with first tir number 1, numTir 3 gives iTir
            // 2. The rafale base is asked per ligne because each ligne can start its rafales at a
            // different number.
            int iTir = numTir - gridPart.getFirstTirNum();
            int iSeq = numSeq - gridPart.getFirstSequenceNum();
            int iLig = numLig - gridPart.getFirstLigneNum();
            int iRaf = numRaf - gridPart.getFirstRafaleNum(numLig);

            // Only the table read happens under the lock. The signal scan below runs unlocked so
            // other positions can be served meanwhile; two threads that miss on the same slot may
            // both compute it and both store the same value.
            synchronized(this) {
                if(closed) {
                    throw new InterruptedException();
                }

                final double[][][][] maxTir = refMaxTir.get();
                // Any level can be null, since tables are built lazily and the garbage collector
                // may clear the soft reference; a null level and a NaN leaf both count as a miss.
                if(maxTir != null && maxTir[iTir] != null && maxTir[iTir][iSeq] != null && maxTir[iTir][iSeq][iLig] != null) {
                    amplitudeMax = maxTir[iTir][iSeq][iLig][iRaf];
                }
            }

            // NaN is the empty marker, so a position whose computed amplitude is itself NaN is
            // recomputed on every call.
            if(Double.isNaN(amplitudeMax)) {

                double tof = Double.NaN;
                // With signals available, one scan yields both the amplitude and its sample index
                // so both tables are filled at once. The comparison is strict, so among equal
                // magnitudes the earliest sample wins.
                if(hasSignals()) {
                    final double[] signal = getSignal(numLig, numRaf, numSeq, numTir).getRe();
                    // Starting at 0 means an all-zero signal keeps amplitude 0 with index 0, so
                    // its stored time is t0.
                    amplitudeMax = 0;
                    int indexTof = 0;
                    for(int i = 0; i < signal.length; i++) {
                        double absAmplitude = Math.abs(signal[i]);
                        if(absAmplitude > amplitudeMax) {
                            amplitudeMax = absAmplitude;
                            indexTof = i;
                        }
                    }
                    double t0 = getTpsMin();
                    double dt = getDt();
                    // Example: t0 = 2.0, dt = 0.5 and the peak at index 4 give tof = 2.0 + 4 × 0.5
                    // = 4.0.
                    tof = t0 + indexTof * dt;
                }
                else {
                    // Without signals both values come from the subclass hooks; computeAbsMaxTir
                    // returns the absolute value of the peak hook's result, and computeTpsMaxTir
                    // the peak time hook's result.
                    amplitudeMax = computeAbsMaxTir(numLig, numRaf, numSeq, numTir);
                    tof = computeTpsMaxTir(numLig, numRaf, numSeq, numTir);
                }
                // The time is stored as well, so a later getTpsMaxTir for the same position hits
                // the cache without another scan.
                fillCacheAmpMaxTof(numLig, numRaf, numSeq, numTir, iTir, iSeq, iLig, iRaf, amplitudeMax, tof);
            }
        } else {
            // Cache disabled: the value is computed on every call and nothing is stored.
            amplitudeMax = computeAbsMaxTir(numLig, numRaf, numSeq, numTir);            
        }
        return amplitudeMax;
    }
    
	/**
	 * Counterpart of getAbsMaxTir for the time of the absolute peak, backed by the tpsMaxTir table
	 * and filling both tables on a miss.
	 */
	public double getTpsMaxTir(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException {
        double tof = Double.NaN;
        if (useCache) {
            int iTir = numTir - gridPart.getFirstTirNum();
            int iSeq = numSeq - gridPart.getFirstSequenceNum();
            int iLig = numLig - gridPart.getFirstLigneNum();
            int iRaf = numRaf - gridPart.getFirstRafaleNum(numLig);

            synchronized(this) {
                if(closed) {
                    throw new InterruptedException();
                }

                final double[][][][] tpsMaxTir = refTpsMaxTir.get();
                if(tpsMaxTir != null && tpsMaxTir[iTir] != null && tpsMaxTir[iTir][iSeq] != null && tpsMaxTir[iTir][iSeq][iLig] != null) {
                    tof = tpsMaxTir[iTir][iSeq][iLig][iRaf];
                }
            }

            if(Double.isNaN(tof)) {

                // Starting below any magnitude makes index 0 the peak of an all-zero signal; for
                // an empty signal the loop does not run and this starting value is what gets
                // stored as amplitude.
                double amplitudeMax = - Double.MAX_VALUE;
                if(hasSignals()) {
                    final double[] signal = getSignal(numLig, numRaf, numSeq, numTir).getRe();
                    
                    int indexTof = 0;
                    for(int i = 0; i < signal.length; i++) {
                        double absAmplitude = Math.abs(signal[i]);
                        if(absAmplitude > amplitudeMax) {
                            amplitudeMax = absAmplitude;
                            indexTof = i;
                        }
                    }
                    double t0 = getTpsMin();
                    double dt = getDt();
                    tof = t0 + indexTof * dt;
                }
                else {
                    amplitudeMax = computeAbsMaxTir(numLig, numRaf, numSeq, numTir);
                    // Same hook pair as in getAbsMaxTir, so the two tables receive matching values
                    // for this position.
                    tof = computeTpsMaxTir(numLig, numRaf, numSeq, numTir);
                }
                fillCacheAmpMaxTof(numLig, numRaf, numSeq, numTir, iTir, iSeq, iLig, iRaf, amplitudeMax, tof);
            }
        } else {
            tof = computeTpsMaxTir(numLig, numRaf, numSeq, numTir);            
        }
        return tof;
    }
    
    /**
     * Stores an amplitude and time pair at one position, creating any absent level of the two
     * [tir][seq][lig][raf] tables under the lock. New rafale rows are NaN-filled so untouched
     * slots read as misses; slots already filled in a row keep their values. numLig is the grid
     * number, used only because the rafale count depends on the ligne.
     */
    private void fillCacheAmpMaxTof(int numLig, int numRaf, int numSeq, int numTir, int iTir, int iSeq, int iLig,
                              int iRaf, double amplitudeMax, double tof) throws InterruptedException {
        synchronized(this) {
            // A close() between the lookup and this store ends the call here, so a closed part
            // does not get new tables.
            if(closed) {
                throw new InterruptedException();
            }

            double[][][][] maxTir = refMaxTir.get();
            // The soft reference may have been cleared since the lookup; the rebuilt table starts
            // empty, so positions cached before the clearing will be recomputed on their next
            // request.
            if(maxTir == null) {
                int nbTir = gridPart.getNbTir();
                maxTir = new double[nbTir][][][];
                refMaxTir = new SoftReference<double[][][][]>(maxTir);
            }
            if(maxTir[iTir] == null) {
                int nbSeq = gridPart.getNbSequence();
                maxTir[iTir] = new double[nbSeq][][];                         
            }
            if(maxTir[iTir][iSeq] == null) {
                int nbLig = gridPart.getNbLigne();
                maxTir[iTir][iSeq] = new double[nbLig][];                                    
            }
            if(maxTir[iTir][iSeq][iLig] == null) {
                int nbRaf = gridPart.getNbRafale(numLig);
                double[] newArray = new double[nbRaf];
                // NaN rather than the default 0.0 marks unfilled slots, because 0.0 is a real
                // amplitude and would be returned as a hit.
                Arrays.fill(newArray, Double.NaN);
                maxTir[iTir][iSeq][iLig] = newArray;                                    
            }

            maxTir[iTir][iSeq][iLig][iRaf] = amplitudeMax;

            // The time table has its own soft reference and can be cleared independently of the
            // amplitude table, so it is checked and rebuilt separately.
            double[][][][] tpsMaxTir = refTpsMaxTir.get();
            if(tpsMaxTir == null) {
                int nbTir = gridPart.getNbTir();
                tpsMaxTir = new double[nbTir][][][];
                refTpsMaxTir = new SoftReference<double[][][][]>(tpsMaxTir);
            }
            if(tpsMaxTir[iTir] == null) {
                int nbSeq = gridPart.getNbSequence();
                tpsMaxTir[iTir] = new double[nbSeq][][];
            }
            if(tpsMaxTir[iTir][iSeq] == null) {
                int nbLig = gridPart.getNbLigne();
                tpsMaxTir[iTir][iSeq] = new double[nbLig][];
            }
            if(tpsMaxTir[iTir][iSeq][iLig] == null) {
                int nbRaf = gridPart.getNbRafale(numLig);
                double[] newArray = new double[nbRaf];
                Arrays.fill(newArray, Double.NaN);
                tpsMaxTir[iTir][iSeq][iLig] = newArray;
            }

            tpsMaxTir[iTir][iSeq][iLig][iRaf] = tof;
        }

    }

	/**
	 * Returns the peak amplitude of one channel (voie) at a position, backed by the maxVoi table
	 * laid out [lig][raf][seq][tir][voie], an order different from the [tir][seq][lig][raf]
	 * per-position tables.
	 */
	public final double getMaxVoie(int numLig, int numRaf, int numSeq, int numTir, int numVoi) throws InterruptedException {
        double maxVoiValue = Double.NaN;
        if (useCache) {
            int iLig = numLig - gridPart.getFirstLigneNum();
            int iRaf = numRaf - gridPart.getFirstRafaleNum(numLig);
            int iSeq = numSeq - gridPart.getFirstSequenceNum();
            int iTir = numTir - gridPart.getFirstTirNum();

            synchronized(this) {
                if(closed) {
                    throw new InterruptedException();
                }

                final double[][][][][] maxVoi = refMaxVoi.get();
                // A filled [lig][raf][seq] node holds every tir and voie for that triple, because
                // updateVoiCache stores them as one block, so the deeper levels need no null
                // check. The voie index is numVoi itself, not an offset from a first number.
                if(maxVoi != null && maxVoi[iLig] != null && maxVoi[iLig][iRaf] != null && maxVoi[iLig][iRaf][iSeq] != null) {
                    maxVoiValue = maxVoi[iLig][iRaf][iSeq][iTir][numVoi];
                }
            }
            // A miss computes the whole block for this ligne, rafale and sequence, then reads this
            // value from the returned pair, where index 0 is the amplitude table.
            if(Double.isNaN(maxVoiValue)) {
                final double[][][][][][] dataMaxVoi = updateVoiCache(numLig, numRaf, numSeq);
                return dataMaxVoi[0][iLig][iRaf][iSeq][iTir][numVoi];
            }
        } else {
            // Cache disabled: the channel signal is read and scanned on every call.
            maxVoiValue = computeAbsMaxVoi(numLig, numRaf, numSeq, numTir, numVoi);
        }
        return maxVoiValue;
    }

	/**
	 * Same as getMaxVoie for the time of the channel peak; on a miss the value is read from index
	 * 1 of the returned pair, the time table.
	 */
	public final double getTpsMaxVoie(int numLig, int numRaf, int numSeq, int numTir, int numVoi) throws InterruptedException {        
           if (useCache) {
            int iLig = numLig - gridPart.getFirstLigneNum();
            int iRaf = numRaf - gridPart.getFirstRafaleNum(numLig);
            int iSeq = numSeq - gridPart.getFirstSequenceNum();
            int iTir = numTir - gridPart.getFirstTirNum();

            synchronized(this) {
                if(closed) {
                    throw new InterruptedException();
                }

                final double[][][][][] tpsMaxVoi = refTpsMaxVoi.get();
                if(tpsMaxVoi != null && tpsMaxVoi[iLig] != null  && tpsMaxVoi[iLig][iRaf] != null && tpsMaxVoi[iLig][iRaf][iSeq] != null) {                         
                    // A hit returns straight from inside the synchronized block; a miss falls
                    // through and computes with the lock released.
                    return tpsMaxVoi[iLig][iRaf][iSeq][iTir][numVoi];
                }
            }

            final double[][][][][][] dataMaxVoi = updateVoiCache(numLig, numRaf, numSeq);
            return dataMaxVoi[1][iLig][iRaf][iSeq][iTir][numVoi];
        } else {
            return computeTpsMaxVoi(numLig, numRaf, numSeq, numTir, numVoi);
        }
    }

	/**
	 * Returns the summed signal at a position, from the loaded signal cache or from computeSignal,
	 * and uses it to settle isAlternativeWaves the first time a non-empty signal is seen while the
	 * part has sums.
	 */
	public final Signal getSignal(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException {

        Signal signal = internalGetSignal(numLig, numRaf, numSeq, numTir);

        // Mise à jour de la propriété possédant des ondes alternées
        // puisqu'un signal a pu être récupéré.
        if(null == isAlternativeWaves && signal.getLength() > 0 && hasSommes()) {
            double[] re = signal.getRe();
            if (hasStrictNegativesValues(re)) {
                isAlternativeWaves = Boolean.TRUE;
            } else if (hasStrictPositivesValues(re)) {
                isAlternativeWaves = Boolean.FALSE;
            }
        }
        return signal;
    }

    /**
     * Prefers the loaded signal cache and falls back to computeSignal when no cache is loaded.
     */
    private Signal internalGetSignal(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException {
          
        // Use the signal cache when it is loaded.
        Signal res;
        // cacheSignal is volatile and may be set or cleared by another thread at any time. It is
        // read here without the lock, once: a null signal means that no cache is loaded.
        final ISignal mutableSignal = getCacheSignal(numLig, numRaf, numSeq, numTir);
        if(mutableSignal != null) {
            // A cache slot that was never filled still yields a zero signal of getNbEch samples
            // starting at getTpsMin, so callers get a signal of the expected length from a loaded
            // cache.
            if(mutableSignal.isDefined()) {
                res = TdsTools.convertToSignal(mutableSignal, getTpsMin(), getNbEch());
            }
            else {
                double t0 = getTpsMin();
                double dt = getDt();                
                double[] re = new double[getNbEch()];
                double[] im = null;
                res = new Signal(t0, dt, re, im);
            }
        }
        else {
            // No cache loaded: the subclass produces the signal on every call.
            res = computeSignal(numLig, numRaf, numSeq, numTir);
        }  
        return res;        
    }
    
	/**
	 * Returns one channel's signal from computeSignalVoie, with the same one-time alternating-wave
	 * check as getSignal but applied only when the part has channel data.
	 */
	public final Signal getSignalVoie(int numLig, int numRaf, int numSeq, int numTir, int numVoi) throws InterruptedException {

        Signal signal = computeSignalVoie(numLig, numRaf, numSeq, numTir, numVoi);

        // Mise à jour de la propriété possédant des ondes alternées
        // puisqu'un signal a pu être récupéré.
        if(null == isAlternativeWaves && signal.getLength() > 0 && hasVoies()) {
            double[] re = signal.getRe();
            if (hasStrictNegativesValues(re)) {
                isAlternativeWaves = Boolean.TRUE;
            } else if (hasStrictPositivesValues(re)) {
                isAlternativeWaves = Boolean.FALSE;
            }
        }
        return signal;
    }
     
    /**
     * Checks for strict negatives values.
     *
     * @param tab the tab
     * @return true, if successful
     */
    private static boolean hasStrictNegativesValues(double[] tab) {
        // Stops at the first sample below zero; an empty array gives false.
        boolean res = false;
        for (int i = 0; i < tab.length; i++) {
            if (tab[i] < 0) {
                res = true;
                break;
            }
        }
        return res;
    }
        
    /**
     * Checks for strict positive values, ignoring signals made only of values equal to 1.
     *
     * @param tab the tab
     * @return true, if successful
     */
    private static boolean hasStrictPositivesValues(double[] tab) {
        // The first pass rejects arrays whose samples are all exactly 1. Examples: {1,1,1} gives
        // false, {0,1,2} gives true, {0,0} gives false, and an empty array gives false because
        // neither pass finds anything.
        boolean res = false;
        boolean signalValid = false;
        // Cherche une valeur différente de 1.
        for (int i = 0; i < tab.length; i++) {
            if (tab[i] != 1) {
                signalValid = true;
                break;
            }
        }
        if (signalValid) {
            for (int i = 0; i < tab.length; i++) {
                if (tab[i] > 0) {
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Internal compute signal.
     *
     * @param numLig the num lig
     * @param numRaf the num raf
     * @param numSeq the num seq
     * @param numTir the num tir
     * @return the signal
     * @throws InterruptedException the interrupted exception
     */
    protected abstract Signal computeSignal(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException;
    
    /**
     * Compute signal voie.
     *
     * @param numLig the num lig
     * @param numRaf the num raf
     * @param numSeq the num seq
     * @param numTir the num tir
     * @param numVoi the num voi
     * @return the signal
     * @throws InterruptedException the interrupted exception
     */
    protected abstract Signal computeSignalVoie(int numLig, int numRaf, int numSeq, int numTir, int numVoi) throws InterruptedException;

    /**
     * Compute abs max tir.
     *
     * @param numLig the num lig
     * @param numRaf the num raf
     * @param numSeq the num seq
     * @param numTir the num tir
     * @return the double
     * @throws InterruptedException the interrupted exception
     */
    protected double computeAbsMaxTir(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException {        
        
        // Signals present: absolute peak over the real samples via SignalUtil. Otherwise the peak
        // hook's value is made absolute, so a peak of -3.5 yields 3.5.
        double ret;
        if(hasSignals()) {
            final double[] signal = getSignal(numLig, numRaf, numSeq, numTir).getRe();
            ret = SignalUtil.computeAbsAmpMax(signal);
        }
        else {
            ret = Math.abs(internalComputeMaxTirFromPeak(numLig, numRaf, numSeq, numTir));                   
        }
        
        return ret;
    }
    
    /**
     * Compute tps max tir.
     *
     * @param numLig the num lig
     * @param numRaf the num raf
     * @param numSeq the num seq
     * @param numTir the num tir
     * @return the double
     * @throws InterruptedException the interrupted exception
     */
    protected double computeTpsMaxTir(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException {
        
        // Time of the absolute peak, from the sampled signal with the part's start time and step,
        // or from the peak time hook when the part has no signals.
        double ret;
        if(hasSignals()) {
            final double[] signal = getSignal(numLig, numRaf, numSeq, numTir).getRe();
            double t0 = getTpsMin();
            double dt = getDt();
            ret = SignalUtil.computeAbsTof(signal, t0, dt);
        }
        else {
            ret = internalComputeTpsMaxTirFromPeak(numLig, numRaf, numSeq, numTir);                   
        }
        
        return ret;
    }
    
    /**
     * Compute abs max tir from peak.
     *
     * @param numLig the num lig
     * @param numRaf the num raf
     * @param numSeq the num seq
     * @param numTir the num tir
     * @return the double
     * @throws InterruptedException the interrupted exception
     */
    protected abstract double internalComputeMaxTirFromPeak(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException;    

    /**
     * Compute tps max tir from peak.
     *
     * @param numLig the num lig
     * @param numRaf the num raf
     * @param numSeq the num seq
     * @param numTir the num tir
     * @return the double
     * @throws InterruptedException the interrupted exception
     */
    protected abstract double internalComputeTpsMaxTirFromPeak(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException;
    
    /**
     * Compute abs max channel.
     *
     * @param numLig the num lig
     * @param numRaf the num raf
     * @param numSeq the num seq
     * @param numTir the num tir
     * @param numVoi the num voi
     * @return the double
     * @throws InterruptedException the interrupted exception
     */
    protected double computeAbsMaxVoi(int numLig, int numRaf, int numSeq, int numTir, int numVoi) throws InterruptedException {
        // Per-channel amplitude with no caching; getMaxVoie uses it when the cache is disabled.
        double[] signal = getSignalVoie(numLig, numRaf, numSeq, numTir, numVoi).getRe();
        return SignalUtil.computeAbsAmpMax(signal);
    }
    
    /**
     * Compute tps max channel.
     *
     * @param numLig the num lig
     * @param numRaf the num raf
     * @param numSeq the num seq
     * @param numTir the num tir
     * @param numVoi the num voi
     * @return the double
     * @throws InterruptedException the interrupted exception
     */
    protected double computeTpsMaxVoi(int numLig, int numRaf, int numSeq, int numTir, int numVoi) throws InterruptedException {
        // Per-channel peak time, computed from the channel signal with the part's start time and
        // sample step.
        double[] signal = getSignalVoie(numLig, numRaf, numSeq, numTir, numVoi).getRe();
        double t0 = getTpsMin();
        double dt = getDt();        
        return SignalUtil.computeAbsTof(signal, t0, dt);
    }
    
    /**
     * Gets the grid.
     *
     * @return the grid
     */
    protected final IIbstGridPart getGrid() {
        // Exposes the grid part whose first numbers and counts key every table here, so subclasses
        // compute offsets the same way.
        return gridPart;
    }
    
    
    /**
     * Update voi cache.
     *
     * @param numLig the num lig
     * @param numRaf the num raf
     * @param numSeq the num sequence
     * @return the double[][][][][][]
     * @throws InterruptedException the interrupted exception
     */
    private double[][][][][][] updateVoiCache(int numLig, int numRaf, int numSeq) throws InterruptedException {
        // Computes the peak amplitude and time of every channel of every tir for one ligne, rafale
        // and sequence, publishes them into the two channel tables, and returns both tables as
        // {maxVoi, tpsMaxVoi}. The signal reads, the costly part, happen before the lock is taken.
        int nbTir = gridPart.getNbTir();

        double t0 = getTpsMin();
        double dt = getDt();
        final double[][] tmpMaxVoi = new double[nbTir][];
        final double[][] tmpTpsMaxVoi = new double[nbTir][];
        int startTir = gridPart.getFirstTirNum();
        // One holder is reused for every channel; its two values are copied out right after each
        // computation, before the next channel overwrites them.
        final MutableAmpMaxTofData ampMaxTofData = new MutableAmpMaxTofData();
        for(int i = 0; i < nbTir; i++) {
            // The channel count is asked per tir, so rows of the block can differ in length.
            int nbVoi = getNbVoies(numLig, numRaf, numSeq, i + startTir);
            tmpMaxVoi[i] = new double[nbVoi];
            tmpTpsMaxVoi[i] = new double[nbVoi];
            for(int j = 0; j < nbVoi; j++) {
                double[] signal = getSignalVoie(numLig, numRaf, numSeq, i + startTir, j).getRe();
                SignalUtil.computeAbsAmpMaxTof(signal, t0, dt, ampMaxTofData);
                tmpMaxVoi[i][j] = ampMaxTofData.getAmplitudeMax();
                tmpTpsMaxVoi[i][j] = ampMaxTofData.getTof();
            }
        }

        int iLig = numLig - gridPart.getFirstLigneNum();
        int iRaf = numRaf - gridPart.getFirstRafaleNum(numLig);
        int iSeq = numSeq - gridPart.getFirstSequenceNum();

        int nbLig = gridPart.getNbLigne();
        int nbRaf = gridPart.getNbRafale(numLig);
        int nbSeq = gridPart.getNbSequence();
        final double[][][][][][] dataVoi;
        synchronized(this) {
            dataVoi = new double[2][][][][][];
            if(closed) {
                throw new InterruptedException();
            }

            // As in fillCacheAmpMaxTof, a table that is absent or was cleared by the collector is
            // rebuilt from scratch with dimensions from the grid part.
            double[][][][][] maxVoi = refMaxVoi.get();
            if(maxVoi == null) {
                maxVoi = new double[nbLig][][][][];
                refMaxVoi = new SoftReference<double[][][][][]>(maxVoi);
            }
            if(maxVoi[iLig] == null) {
                maxVoi[iLig] = new double[nbRaf][][][];
            }
            if(maxVoi[iLig][iRaf] == null) {
                maxVoi[iLig][iRaf] = new double[nbSeq][][];
            }
            // A block already in place, put there by another thread or by loadFrom, is kept and
            // the fresh one dropped; callers then read from the returned tables, which hold
            // whichever block is in place.
            if(maxVoi[iLig][iRaf][iSeq] == null) {
                maxVoi[iLig][iRaf][iSeq] = tmpMaxVoi;
            }

            double[][][][][] tpsMaxVoi = refTpsMaxVoi.get();
            if(tpsMaxVoi == null) {
                tpsMaxVoi = new double[nbLig][][][][];
                refTpsMaxVoi = new SoftReference<double[][][][][]>(tpsMaxVoi);
            }
            if(tpsMaxVoi[iLig] == null) {
                tpsMaxVoi[iLig] = new double[nbRaf][][][];
            }
            if(tpsMaxVoi[iLig][iRaf] == null) {
                tpsMaxVoi[iLig][iRaf] = new double[nbSeq][][];
            }
            if(tpsMaxVoi[iLig][iRaf][iSeq] == null) {
                tpsMaxVoi[iLig][iRaf][iSeq] = tmpTpsMaxVoi;
            }

            // The returned pair points at the live tables, not copies; getMaxVoie and
            // getTpsMaxVoie index it at once rather than keep it.
            dataVoi[0] = maxVoi;
            dataVoi[1] = tpsMaxVoi;
        }

        return dataVoi;
    }

	/**
	 * Replaces the five tables with the content of files named prefix + table name + ".dat" in the
	 * repository; for example prefix "run1_" reads run1_maxTir.dat. A file that is absent, or
	 * whose version is not VERSION_7, yields a null table, which reads as an empty cache for that
	 * quantity.
	 */
	public void loadFrom(File repository, String prefix) throws IOException {
        if (useCache) {
            File maxTirFile = new File(repository, prefix + "maxTir.dat"); //$NON-NLS-1$
            File tpsMaxTirFile = new File(repository, prefix + "tpsMaxTir.dat"); //$NON-NLS-1$
            File tpsEvtSyncFile = new File(repository, prefix + "tpsEvtSync.dat"); //$NON-NLS-1$
            File maxVoiFile = new File(repository, prefix + "maxVoi.dat"); //$NON-NLS-1$
            File tpsMaxVoiFile = new File(repository, prefix + "tpsMaxVoi.dat"); //$NON-NLS-1$

            // Files are read while holding the lock, so cached lookups on other threads wait until
            // all five new tables are in place and do not see a mix of old and new ones.
            synchronized(this) {
                // Loading data
                final double[][][][] maxTir = internalLoadCacheFrom(maxTirFile);
                final double[][][][] tpsMaxTir = internalLoadCacheFrom(tpsMaxTirFile);
                final double[][][][] tpsEvtSync = internalLoadCacheFrom(tpsEvtSyncFile);
                final double[][][][][] maxVoi = internalLoadChannelCacheFrom(maxVoiFile);
                final double[][][][][] tpsMaxVoi = internalLoadChannelCacheFrom(tpsMaxVoiFile);

                // Keeping data references
                refMaxTir = new SoftReference<double[][][][]>(maxTir);
                refTpsMaxTir = new SoftReference<double[][][][]>(tpsMaxTir);
                refTpsEvtSync = new SoftReference<double[][][][]>(tpsEvtSync);
                refMaxVoi = new SoftReference<double[][][][][]>(maxVoi);
                refTpsMaxVoi = new SoftReference<double[][][][][]>(tpsMaxVoi);
            }
        }
    }

	/**
	 * Writes the five tables to the same file names loadFrom reads. A table never built, or whose
	 * soft reference the collector has cleared, is skipped, and any earlier file for it stays on
	 * disk.
	 */
	public void saveTo(File repository, String prefix) throws IOException {
        if (useCache) {
            File maxTirFile = new File(repository, prefix + "maxTir.dat"); //$NON-NLS-1$
            File tpsMaxTirFile = new File(repository, prefix + "tpsMaxTir.dat"); //$NON-NLS-1$
            File tpsEvtSyncFile = new File(repository, prefix + "tpsEvtSync.dat"); //$NON-NLS-1$
            File maxVoiFile = new File(repository, prefix + "maxVoi.dat"); //$NON-NLS-1$
            File tpsMaxVoiFile = new File(repository, prefix + "tpsMaxVoi.dat"); //$NON-NLS-1$

            // References are taken and the files written while still holding the lock, so no store
            // changes a table during serialisation.
            synchronized(this) {
                // acquisition of data references
                final double[][][][] maxTir = refMaxTir.get();
                final double[][][][] tpsMaxTir = refTpsMaxTir.get();
                final double[][][][] tpsEvtSync = refTpsEvtSync.get();
                final double[][][][][] maxVoi = refMaxVoi.get();
                final double[][][][][] tpsMaxVoi = refTpsMaxVoi.get();

                // Saving data
                internalSaveCacheTo(maxTir, maxTirFile);
                internalSaveCacheTo(tpsMaxTir, tpsMaxTirFile);
                internalSaveCacheTo(tpsEvtSync, tpsEvtSyncFile);
                internalSaveCacheTo(maxVoi, maxVoiFile);
                internalSaveCacheTo(tpsMaxVoi, tpsMaxVoiFile);
            }

        }
    }

    /**
     * Load the cache.
     * @param cacheFile file containing the cache
     * @return the cache data
     * @throws IOException Exception de chargement type {@link IOException}
     */
    private static double[][][][] internalLoadCacheFrom(File cacheFile) throws IOException {
        // Reads a per-position table: version, nbLig, nbSeq, nbTir, one rafale count per ligne,
        // three bit sets marking which tir, tir-sequence and tir-sequence-ligne levels exist, then
        // the doubles of each present rafale row in tir, sequence, ligne order.
        if (!cacheFile.exists()) {
            return null;
        }
        double[][][][] data = null;

        FileInputStream fis = null;

        fis = new FileInputStream(cacheFile);

        FileChannel readerChannel = fis.getChannel();

        try {
            // The whole file goes into one direct buffer in native byte order, the order
            // internalSaveCacheTo writes with, so a file is read back correctly on a platform with
            // the same byte order.
            final ByteBuffer champ = ByteBuffer.allocateDirect((int)readerChannel.size());
            champ.order(ByteOrder.nativeOrder());
            readerChannel.read(champ);
            champ.flip();

            // Any other version leaves data null and the rest of the file is ignored.
            int version = champ.getInt();
            if(version == VERSION_7) {
                int nbLig = champ.getInt();
                int nbSeq = champ.getInt();
                int nbTir = champ.getInt();

                final int[] tabNbRaf = new int[nbLig];
                for(int numLig = 0; numLig < nbLig; numLig++) {
                    int nbRaf = champ.getInt();
                    tabNbRaf[numLig] = nbRaf;
                }

                BitSet bitSetTirInit = readBitSet(champ);
                BitSet bitSetSeqInit = readBitSet(champ);
                BitSet bitSetLigInit = readBitSet(champ);
                
                data = new double[nbTir][][][];
                
                for(int numTir = 0; numTir < nbTir; numTir++) {
                    if(bitSetTirInit.get(numTir)) {
                        data[numTir] = new double[nbSeq][][];
                        for(int numSeq = 0; numSeq < nbSeq; numSeq++) {
                            // Flattened bit index: with nbSeq = 3, tir 1 and sequence 2 give
                            // indSeq = 1 × 3 + 2 = 5.
                            int indSeq = numTir * nbSeq + numSeq;
                            if(bitSetSeqInit.get(indSeq)) {
                                data[numTir][numSeq] = new double[nbLig][];
                                for(int numLig = 0; numLig < nbLig; numLig++) {
                                    // With nbLig = 4, ligne 3 under indSeq 5 gives indLig = 5 × 4
                                    // + 3 = 23, the same formula the writer uses to set the bit.
                                    int indLig = indSeq * nbLig + numLig;
                                    if(bitSetLigInit.get(indLig)) {
                                        // Each row takes the rafale count stored for its ligne, so
                                        // values come back exactly as written, NaN markers for
                                        // unfilled slots included.
                                        int nbRaf = tabNbRaf[numLig];
                                        data[numTir][numSeq][numLig] = new double[nbRaf];
                                        for(int numRaf = 0; numRaf < nbRaf; numRaf++) {
                                            double value = champ.getDouble();
                                            data[numTir][numSeq][numLig][numRaf] = value;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Closing here and nulling the handles keeps the finally block from closing them
            // again; the finally block only acts when an exception skipped these lines.
            readerChannel.close();
            fis.close();
            readerChannel = null;
            fis = null;
        }
        finally {
            if(null != readerChannel) {
                readerChannel.close();
            }
            if(null != fis) {
                fis.close();
            }
        }
        return data;
    }

    /**
     * Load channel cache.
     * @param cacheFile Identifiant de la source du cache
     * @return the cache data
     * @throws IOException Exception de chargement type {@link IOException}
     */
    private static double[][][][][] internalLoadChannelCacheFrom(File cacheFile) throws IOException {
        // Reads a channel table: version, nbLig, nbSeq, nbTir, then per ligne its rafale count
        // followed by a (channel count, present flag) pair for every rafale, sequence and tir, and
        // last the channel values of each present entry in the same order.
        if(!cacheFile.exists()) {
           return null;
        }

        double[][][][][] data = null;

        FileInputStream fis = null;

        fis = new FileInputStream(cacheFile);

        FileChannel readerChannel = fis.getChannel();

        try {
            final ByteBuffer champ = ByteBuffer.allocateDirect((int)readerChannel.size());
            champ.order(ByteOrder.nativeOrder());
            readerChannel.read(champ);
            champ.flip();

            int version = champ.getInt();
            if(version == VERSION_7) {
                int nbLig = champ.getInt();
                int nbSeq = champ.getInt();
                int nbTir = champ.getInt();
                final int[][][][] tabInit = new int[nbLig][][][];
                final int[][][][] tabVoi = new int[nbLig][][][];
                for(int numLig = 0; numLig < nbLig; numLig++) {
                    int nbRaf = champ.getInt();
                    tabInit[numLig] = new int[nbRaf][nbSeq][nbTir];
                    tabVoi[numLig] = new int[nbRaf][nbSeq][nbTir];
                    for(int numRaf = 0; numRaf < nbRaf; numRaf++) {                            
                        for(int numSeq = 0; numSeq < nbSeq; numSeq++) {
                            int[] buf = tabInit[numLig][numRaf][numSeq];
                            int[] bufVoi = tabVoi[numLig][numRaf][numSeq];
                            for(int numTir = 0; numTir < nbTir; numTir++) {
                                // The channel count comes first and the flag second, the order in
                                // which the writer puts them.
                                bufVoi[numTir] = champ.getInt();
                                buf[numTir] = champ.getInt();
                            }
                        }
                    }
                }

                data = new double[nbLig][][][][];
                for(int numLig = 0, maxLig = tabInit.length; numLig < maxLig ; numLig++) {
                    for(int numRaf = 0, maxRaf = tabInit[numLig].length; numRaf < maxRaf; numRaf++) {                            
                        for(int numSeq = 0, maxSeq = tabInit[numLig][numRaf].length; numSeq < maxSeq; numSeq++) {
                            for(int numTir = 0, maxTir = tabInit[numLig][numRaf][numTir].length; numTir < maxTir; numTir++) {
                                // Flag value 1 marks a present entry; absent entries take no
                                // doubles from the stream, so skipping them keeps the buffer
                                // position aligned with the next present entry.
                                if(tabInit[numLig][numRaf][numSeq][numTir] == 1) {
                                    int nbVoi = tabVoi[numLig][numRaf][numSeq][numTir];
                                    final double cache[] = new double[nbVoi];
                                    for(int numVoi = 0, maxVoi = nbVoi; numVoi < maxVoi; numVoi++) {
                                        cache[numVoi] = champ.getDouble();
                                    }

                                    // Levels are created only along present entries, leaving
                                    // absent branches null as the lookups in getMaxVoie expect.
                                    if(data[numLig] == null) {
                                        data[numLig] = new double[tabInit[numLig].length][][][];
                                    }
                                    if(data[numLig][numRaf] == null) {
                                        data[numLig][numRaf] = new double[nbSeq][][];
                                    }
                                    if(data[numLig][numRaf][numSeq] == null) {
                                        data[numLig][numRaf][numSeq] = new double[nbTir][];
                                    }
                                    if(data[numLig][numRaf][numSeq][numTir] == null) {
                                        data[numLig][numRaf][numSeq][numTir] = cache;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            readerChannel.close();
            fis.close();
            readerChannel = null;
            fis = null;
        }
        finally {
            if(null != readerChannel) {
                readerChannel.close();
            }
            if(null != fis) {
                fis.close();
            }
        }
        return data;
    }

    /**
     * Save the cache.
     * @param tab Data generales du cache
     * @param file reference to the local cache
     * @throws IOException Exception de sauvegarde type {@link IOException}
     */
    private void internalSaveCacheTo(double[][][][] tab, File file) throws IOException {
        IbstSignalDataCachePart.internalSaveCacheTo(tab, gridPart, file);
    }

    /**
     * Save the cache.
     * @param tab Data generales du cache
     * @param gridPart the grid part
     * @param file reference to the local cache
     * @throws IOException Exception de sauvegarde type {@link IOException}
     */
    private static void internalSaveCacheTo(double[][][][] tab, IIbstGridPart gridPart, File file) throws IOException {
        // Writes a per-position table in the format internalLoadCacheFrom reads; a null table
        // writes nothing. A first pass fills the bit sets and counts the doubles, so the buffer
        // can be allocated at its exact size before any write.
        if(tab == null) {
            return;
        }
        FileChannel writerChannel = null;
        FileOutputStream fos = null;
        try {
            int version = VERSION_7;
            ByteBuffer bb = null;
            
            int nbTir = gridPart.getNbTir();
            int nbSeq = gridPart.getNbSequence();
            int nbLig = gridPart.getNbLigne();
            int firstLig = gridPart.getFirstLigneNum();
            int[] tabNbRaf = new int[nbLig];
            for(int numLig = 0; numLig < nbLig; numLig++) {
                int nbRaf = gridPart.getNbRafale(firstLig + numLig);
                tabNbRaf[numLig] = nbRaf;
            }

            // Create the arrays of bits (0 = not initialysed; 1 = initialized)
            BitSet bitSetTirInit = new BitSet(nbTir);
            // These sizes are only initial capacities; toByteArray later emits bytes up to the
            // highest set bit, so the lengths stored in the file can be shorter.
            BitSet bitSetSeqInit = new BitSet(nbTir * nbSeq);
            BitSet bitSetLigInit = new BitSet(nbTir * nbSeq * nbLig);
            
            int cacheSize = 0;
            for(int numTir = 0; numTir < nbTir; numTir++) {
                if(tab[numTir] != null) {
                    bitSetTirInit.set(numTir);
                    for(int numSeq = 0; numSeq < nbSeq; numSeq++ ) {
                        if(tab[numTir][numSeq] != null) {
                            int indSeq = numTir * nbSeq + numSeq;
                            bitSetSeqInit.set(indSeq);
                            for(int numLig = 0; numLig < nbLig; numLig++) {
                                if(tab[numTir][numSeq][numLig] != null) {
                                    int indLig = indSeq * nbLig + numLig;
                                    bitSetLigInit.set(indLig);
                                    // Each present rafale row adds its ligne's rafale count to the
                                    // number of doubles to write.
                                    cacheSize += tabNbRaf[numLig];
                                }
                            }
                        }
                    }
                }
            }
            
            byte[] byteArrayTirInit = bitSetTirInit.toByteArray();
            byte[] byteArraySeqInit = bitSetSeqInit.toByteArray();
            byte[] byteArrayLigInit = bitSetLigInit.toByteArray();
            
            // Size in bytes: 4 header ints, one int per ligne and 3 length ints at 4 bytes each,
            // then the bit set bytes and 8 bytes per double. Example: 2 lignes, bit sets of 1, 1
            // and 2 bytes and 10 doubles give (4 + 2 + 3) × 4 + 4 + 80 = 120 bytes.
            int sizeInByte = (4/*header*/ + tabNbRaf.length + 3/*Length of byteArrays*/) * 4  + byteArrayTirInit.length + byteArraySeqInit.length + byteArrayLigInit.length + cacheSize * 8;
            bb = ByteBuffer.allocateDirect(sizeInByte);
            bb.order(ByteOrder.nativeOrder());

            // Fields go in the exact order the reader consumes them; moving any put makes files
            // unreadable by internalLoadCacheFrom.
            bb.putInt(version);
            bb.putInt(nbLig);
            bb.putInt(nbSeq);
            bb.putInt(nbTir);
            for(int numLig = 0; numLig < nbLig; numLig++) {
                int nbRaf = tabNbRaf[numLig];
                bb.putInt(nbRaf);
            }

            bb.putInt(byteArrayTirInit.length);
            bb.put(byteArrayTirInit);
            
            bb.putInt(byteArraySeqInit.length);
            bb.put(byteArraySeqInit);
            
            bb.putInt(byteArrayLigInit.length);
            bb.put(byteArrayLigInit);
            
            // Same traversal and null tests as the counting pass, so exactly cacheSize doubles
            // follow the bit sets.
            for(int numTir = 0; numTir < nbTir; numTir++) {
                if(tab[numTir] != null) {
                    for(int numSeq = 0; numSeq < nbSeq; numSeq++ ) {
                        if(tab[numTir][numSeq] != null) {
                            for(int numLig = 0; numLig < nbLig; numLig++) {
                                if(tab[numTir][numSeq][numLig] != null) {
                                    int nbRaf = tabNbRaf[numLig];
                                    for(int numRaf = 0; numRaf < nbRaf; numRaf++) {
                                        double  value = tab[numTir][numSeq][numLig][numRaf];
                                        bb.putDouble(value);   
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The file is created or truncated only after the buffer is complete, so a failure
            // while building it leaves the old file intact.
            fos = new FileOutputStream(file.getAbsolutePath());
            writerChannel = fos.getChannel();
            // rewind moves the position back to 0 after the puts so the channel writes the whole
            // buffer.
            bb.rewind();
            writerChannel.write(bb);
            
            writerChannel.close();
            fos.close();
            writerChannel = null;
            fos = null;
        }
        catch(FileNotFoundException e) {
            e.printStackTrace(); // TODO Gérer l'exception                    
        } catch (InterruptedException e) {
            e.printStackTrace(); // TODO Gérer l'exception
        }
        finally {
            if(writerChannel != null) {
                writerChannel.close();
            }
            if(fos != null) {
                fos.close();
            }
        }
    }
    
    /**
     * Save the channel cache.
     * @param tab Data générales du cache
     * @param file Identifiant du vers le fichier cache local
     * @throws IOException Exception de sauvegarde type {@link IOException}
     */
    private void internalSaveCacheTo(double[][][][][] tab, File file) throws IOException {
        // Writes a channel table in the format internalLoadChannelCacheFrom reads. The ligne count
        // comes from the table itself; rafale, sequence and tir counts come from the grid part and
        // channel counts from getNbVoies.
        if(null == tab) {
            return;
        }

        FileChannel writerChannel = null;
        FileOutputStream fos = null;
        try {
            ByteBuffer bb = null;

            int nbLig = tab.length;
            final int[][][][] desc = new int[nbLig][][][];
            int nbSeq = gridPart.getNbSequence();
            int nbTir = gridPart.getNbTir();
            int firstLig = gridPart.getFirstLigneNum();
            int firstTir = gridPart.getFirstTirNum();
            int firstSeq = gridPart.getFirstSequenceNum();

            int cacheSize = 0;
            int tabInitSize = 0;
            for(int numLig = 0; numLig < nbLig; numLig++) {
                int nbRaf = gridPart.getNbRafale(firstLig + numLig);
                int firstRaf = gridPart.getFirstRafaleNum(firstLig + numLig);
                desc[numLig] = new int[nbRaf][nbSeq][nbTir];
                tabInitSize += nbRaf * nbSeq * nbTir;
                for(int numRaf = 0; numRaf < nbRaf; numRaf++) {
                    for(int numSeq = 0; numSeq < nbSeq; numSeq++ ) {
                          for(int numTir = 0; numTir < nbTir; numTir++) {
                              int nbVoi = getNbVoies(numLig + firstLig, numRaf + firstRaf, numSeq + firstSeq, numTir + firstTir);
                              // An entry counts as present only when every level down to its tir
                              // row exists; its channel count is added to the number of doubles.
                              if(null != tab[numLig] && null != tab[numLig][numRaf] && null != tab[numLig][numRaf][numSeq] && null != tab[numLig][numRaf][numSeq][numTir]) {
                                // VERSION_1 has value 1, the value the reader tests as the present
                                // flag.
                                desc[numLig][numRaf][numSeq][numTir] = VERSION_1;
                                cacheSize += nbVoi;
                              }
                              else {
                                desc[numLig][numRaf][numSeq][numTir] = 0;
                              }
                          }
                    }
                }
            }

            // Counted in bits, then divided by 8: 32-bit ints for the 4 header fields, two per
            // entry and one rafale count per ligne, plus 64 bits per double. Example: 1 ligne with
            // 2 rafales, 1 sequence and 1 tir gives tabInitSize 2 and (4 + 4 + 1) × 4 = 36 bytes
            // before the doubles.
            int taille = ((4 /*header*/ + 2 * tabInitSize + nbLig/*nbRaf per line*/)*32)/8 +(cacheSize*64) / 8 ;
            bb = ByteBuffer.allocateDirect(taille);
            bb.order(ByteOrder.nativeOrder());

            int version = VERSION_7;
            bb.putInt(version);
            bb.putInt(nbLig);
            bb.putInt(nbSeq);
            bb.putInt(nbTir);

            for(int numLig = 0; numLig < nbLig; numLig++) {
                int nbRaf = gridPart.getNbRafale(firstLig + numLig);
                int firstRaf = gridPart.getFirstRafaleNum(firstLig + numLig);
                bb.putInt(nbRaf);

                for(int numRaf = 0; numRaf < nbRaf; numRaf++) {
                    for(int numSeq = 0; numSeq < nbSeq; numSeq++ ) {
                        int[] buf = desc[numLig][numRaf][numSeq];

                        for(int numTir = 0; numTir < nbTir; numTir++) {
                            // getNbVoies is asked again in each pass, so it must return the same
                            // counts as during sizing or the buffer size no longer matches what is
                            // put.
                            int nbVoi = getNbVoies(numLig + firstLig, numRaf + firstRaf, numSeq + firstSeq, numTir + firstTir);
                            bb.putInt(nbVoi);
                            bb.putInt(buf[numTir]);
                        }
                    }
                }
            }

            for(int numLig = 0; numLig < nbLig; numLig++) {
                int nbRaf = gridPart.getNbRafale(firstLig + numLig);
                int firstRaf = gridPart.getFirstRafaleNum(firstLig + numLig);

                // Absent branches are skipped so only the values of present entries follow the
                // descriptor block, as the reader expects.
                if(null == tab[numLig]) {
                    continue;
                }

                for(int numRaf = 0; numRaf < nbRaf; numRaf++) {
                    if(null == tab[numLig][numRaf]) {
                        continue;
                    }

                    for(int numSeq = 0; numSeq < nbSeq; numSeq++ ) {
                        if(null == tab[numLig][numRaf][numSeq]) {
                            continue;
                        }
                        for(int numTir = 0; numTir < nbTir; numTir++) {
                            double[] buf = tab[numLig][numRaf][numSeq][numTir];

                            int nbVoi = getNbVoies(numLig + firstLig, numRaf + firstRaf, numSeq + firstSeq, numTir + firstTir);
                            for(int numVoi = 0; numVoi < nbVoi; numVoi++) {
                                bb.putDouble(buf[numVoi]);
                            }
                        }
                    }
                }
            }

            fos = new FileOutputStream(file.getAbsolutePath());
            writerChannel = fos.getChannel();
            bb.rewind();
            writerChannel.write(bb);

            writerChannel.close();
            fos.close();
            writerChannel = null;
            fos = null;
        }
        catch(FileNotFoundException e) {
            e.printStackTrace(); // TODO Gérer l'exception
        } catch (InterruptedException e) {
            e.printStackTrace(); // TODO Gérer l'exception
        }
        finally {
            if(writerChannel != null) {
                writerChannel.close();
            }
            if(fos != null) {
                fos.close();
            }
        }
    }
        
	/**
	 * Reports the value settled by the signal getters; while no signal has decided it, the answer
	 * is true.
	 */
	public boolean isAlternativesWaves() throws InterruptedException {
        if(null != isAlternativeWaves) {
            return isAlternativeWaves;
        }

        return true;
    }

	/**
	 * Chooses the cheapest iterator: first one served from the amplitude and time tables when they
	 * cover the whole domain, then one over the loaded signal cache, otherwise the subclass
	 * iterator. A null domain or flags value is rejected with IllegalArgumentException before any
	 * of these is tried.
	 */
	public final IDataAccessorIterator getDataAccessorIterator(IDomainDefinition domaine, Flags flags, int typeOnde) throws InterruptedException {

        if(domaine == null) {
            throw new IllegalArgumentException("domaine can't be null."); //$NON-NLS-1$
        }       
        if(flags == null) {
            throw new IllegalArgumentException("flags can't be null."); //$NON-NLS-1$
        }
        
        IDataAccessorIterator proxy = canUseProxyIterator(domaine, flags);
        // cacheSignal is read without the lock here; the signal-cache iterators read it again for
        // each position through getCacheSignal.
        if(null == proxy && null != cacheSignal) {
            proxy = canUseProxyIteratorWithSignalCache(domaine, flags);
        }
        
        return null != proxy ? proxy : newDataAccessorIterator(domaine, flags, typeOnde);
    }
    
    /**
     * Creates an iterator over the signal cache, either an {@link AmpMaxFromSignalCacheDataAccessorIterator}
     * or a {@link SignalCacheDataAccessorIterator}, or returns null when the flags do not allow it.
     * 
     * @param domaine domaine
     * @param flags flags
     * @return an iterator or null
     * @throws InterruptedException the interrupted exception
     */
    private IDataAccessorIterator canUseProxyIteratorWithSignalCache(IDomainDefinition domaine, Flags flags) throws InterruptedException {
        // For Flags.valueOf(1) the returned iterator derives amplitude and time from each cached
        // signal; for Flags.valueOf(2) it hands out the cached signals themselves, but only for
        // domains with at most one channel. Any other flags give null.
        if(flags.equals(Flags.valueOf(1))) {
            return new AmpMaxFromSignalCacheDataAccessorIterator(domaine);
        }
        else if(domaine.getNbChannels() <= 1 && flags.equals(Flags.valueOf(2))) {
            return new SignalCacheDataAccessorIterator(domaine);
        }
  
        return null;
    }
    
    /**
     * Can use proxy iterator.
     *
     * @param domaine domaine
     * @param flags flags
     * @return an iterator
     * @throws InterruptedException the thread has been interrupted while trying to access the CacheSignal instance.
     */
    private IDataAccessorIterator canUseProxyIterator(IDomainDefinition domaine, Flags flags) throws InterruptedException {
        assert domaine != null;
        assert flags != null;
        
        // Only Flags.valueOf(1) can be served from the tables, and only when every position of the
        // domain has a non-NaN amplitude and time; the first gap returns null so the caller falls
        // back to another iterator.
        if(flags.equals(Flags.valueOf(1))) {
            // The scan holds the lock, so no store or load can change the tables while they are
            // checked.
            synchronized(this) {
                int nbTir = domaine.getNbTir(); 
                int maxIncMec = domaine.getNbIncMec();
                int maxBalElec = domaine.getNbBalElec();
                final double[][][][] maxTir = refMaxTir.get();
                if(maxTir == null) {
                    return null;
                }

                final double[][][][] maxTof = refTpsMaxTir.get();
                if(maxTof == null) {
                    return null;
                }

                int cpt = 0;

                for(int tir = 0; tir < nbTir; tir++) {
                    final int numTir = domaine.getStartTir() + tir;
                    final int iTir = numTir - gridPart.getFirstTirNum();
                    if(maxTir[iTir] == null) {
                        return null;
                    }
                        
                    for(int balelec = 0; balelec < maxBalElec; balelec++) {
                        final int numBalElec = domaine.getStartBalElec() + balelec;
                        final int iSeq = numBalElec - gridPart.getFirstSequenceNum();

                        if(maxTir[iTir][iSeq] == null) {
                            return null;
                        }

                        for(int incmec = 0; incmec < maxIncMec; incmec++) {
                            final int numIncMec = domaine.getStartIncMec() + incmec;
                            final int iLig = numIncMec - gridPart.getFirstLigneNum();
                            if(maxTir[iTir][iSeq][iLig] == null) {
                                return null;
                            }
                            final int maxBalMec = domaine.getNbBalMec(numIncMec);

                            for(int balmec = 0; balmec < maxBalMec; balmec++) {
                                // Every 1000 positions the task serializer gets a chance to abort
                                // the scan by throwing InterruptedException.
                                if(cpt % 1000 == 0) {
                                    TaskSerializer.checkInterrupt();
                                }

                                final int numBalMec = domaine.getStartBalMec(numIncMec) + balmec;
                                final int iRaf = numBalMec - gridPart.getFirstRafaleNum(numIncMec);
                                double ampMax = maxTir[iTir][iSeq][iLig][iRaf];

                                if(Double.isNaN(ampMax)) {
                                    return null;
                                }
                                cpt++;
                            }
                        }
                    }
                }

                // Same walk over the time table; both must be complete because the proxy iterator
                // reads both for every element.
                for(int tir = 0; tir < nbTir; tir++) {
                    final int numTir = domaine.getStartTir() + tir;
                    final int iTir = numTir - gridPart.getFirstTirNum();
                    if(maxTof[iTir] == null) {
                        return null;
                    }
                        
                    for(int balelec = 0; balelec < maxBalElec; balelec++) {
                        final int numBalElec = domaine.getStartBalElec() + balelec;
                        final int iSeq = numBalElec - gridPart.getFirstSequenceNum();

                        if(maxTof[iTir][iSeq] == null) {
                            return null;
                        }

                        for(int incmec = 0; incmec < maxIncMec; incmec++) {
                            final int numIncMec = domaine.getStartIncMec() + incmec;
                            final int iLig = numIncMec - gridPart.getFirstLigneNum();
                            if(maxTof[iTir][iSeq][iLig] == null) {
                                return null;
                            }
                                
                            final int maxBalMec = domaine.getNbBalMec(numIncMec);
                            for(int balmec = 0; balmec < maxBalMec; balmec++) {
                                final int numBalMec = domaine.getStartBalMec(numIncMec) + balmec;
                                final int iRaf = numBalMec - gridPart.getFirstRafaleNum(numIncMec);
                                final double tofMax = maxTof[iTir][iSeq][iLig][iRaf];
                                
                                if(Double.isNaN(tofMax)) {
                                    return null;
                                }
                            }
                        }
                    }
                }
                // The iterator keeps strong references to both arrays, so the garbage collector
                // cannot clear them while it is reachable.
                return new ProxyDataAccessorIterator(domaine, maxTir, maxTof);
            }
        }
        
        return null;
    }
    
    /**
     * New data accessor iterator.
     *
     * @param domaine the domaine
     * @param flags the flags
     * @param typeOnde the type onde
     * @return the data accessor iterator
     * @throws InterruptedException the interrupted exception
     */
    protected abstract IDataAccessorIterator newDataAccessorIterator(IDomainDefinition domaine, Flags flags, int typeOnde)  throws InterruptedException;
    
    
    /**
     * Gets the signal at <code>numLig</code>, <code>numRaf</code>,
     * <code>numSeq</code> and <code>numTir</code> coordinates.
     * 
     * @param numLig number of ligne (height)
     * @param numRaf number of rafale (width)
     * @param numSeq number of sequence (time)
     * @param numTir tir number
     * @return the signal
     * @throws InterruptedException the interrupted exception
     */
    private ISignal getCacheSignal(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException {       
        // Turns grid numbers into offsets and asks the loaded signal cache; the volatile field is
        // copied into a local once, so a concurrent unload cannot make it null between the test
        // and the call.
        final int iLig = numLig - gridPart.getFirstLigneNum();
        final int iRaf = numRaf - gridPart.getFirstRafaleNum(numLig);
        final int iSeq = numSeq - gridPart.getFirstSequenceNum();
        final int iTir = numTir - gridPart.getFirstTirNum();
        
        ISignal res;
        final ICacheSignal cache = cacheSignal;
        if(cache != null) {
            res = cache.getSignal(iLig, iRaf, iSeq, iTir);
        }
        else {
            res = null;
        }
        return res;
    }

    /**
     * Abstract class throwing {@link NoSuchElementException} when no element is left.
     * 
     * @param <T> {@link ANext}
     */
    public abstract class ADataAccessorIterator<T extends ANext> implements IDataAccessorIterator  {
        
        /** {@inheritDoc} */
        @Override
        public final T next() throws InterruptedException, NoSuchElementException {
            // Subclasses only implement internalNext, which is reached only when hasNext is true;
            // otherwise NoSuchElementException is thrown.
            if(!hasNext()) {
                throw new NoSuchElementException("EOF"); //$NON-NLS-1$
            }
            
            return internalNext();
        }
        
        /**
         * Returns the next element.
         *
         * @return the next element
         * @throws InterruptedException the interrupted exception
         */
        protected abstract T internalNext() throws InterruptedException;
    }
    
    /**
     * Abstract class walking through a domain and throwing {@link NoSuchElementException} when no element is left.
     */
    private abstract class ALocalDataAccessorIterator implements IDataAccessorIterator  {
        
        /** Indicates whether the last data has been reached. */
        private boolean eof;
        
        /** Total pointed elements. */
        private int index = -1;
        
        /** Total of avaibale elements. */
        private final int size;
        
        
        /** Current elements. */
        protected int numIncMec = -1;                

        /** The num bal mec. */
        protected int numBalMec = -1;
        
        /** The num bal elec. */
        protected int numBalElec = -1;
        
        /** The num tir. */
        protected int numTir = -1;
        
        /** The num channel. */
        protected int numChannel = -1;
        
        /** The max amp value. */
        protected double maxAmpValue = 0.0;
        
        /** The max tof value. */
        protected double maxTofValue = 0.0;
        
        /** The signal. */
        protected ISignal signal = null;
        
        /** The pos inc mec. */
        private double posIncMec = Double.NaN;
        
        /** The pos bal mec. */
        private double posBalMec = Double.NaN;
        
        /** The object associated to n (assimilated to returned object). */
        private final Next next = new Next();

        /** The domaine. */
        private final IDomainDefinition domaine;
         
        /**
         * Instantiates a new local data accessor iterator.
         */
        public ALocalDataAccessorIterator(IDomainDefinition domaine) throws InterruptedException {
            // The element count is taken from domaine.getAllTirsCount() up front; an empty domain
            // starts at end of data.
            this.domaine = domaine;
            size= domaine.getAllTirsCount();
            eof = (size == 0);
        }
        
        /** {@inheritDoc} */
        @Override
        public boolean hasNext() throws InterruptedException {
            return !eof;
        }

        /** {@inheritDoc} */
        @Override
        public IDataAccessor next() throws InterruptedException, NoSuchElementException {
            // Each call advances to the following position and copies the current values into the
            // one Next instance that every call returns, so a caller must read what it needs
            // before calling next again.
            if(!hasNext()) {
                throw new NoSuchElementException("EOF"); //$NON-NLS-1$
            }

            findNext();            

            next.numIncMec = numIncMec;
            next.numBalMec = numBalMec;
            next.numBalElec = numBalElec;
            next.numTir = numTir;
            next.numChannel = numChannel;
            next.maxAmpValue = maxAmpValue;
            next.maxTofValue = maxTofValue;
            next.signal = signal;
            next.posIncMec = posIncMec;
            next.posBalMec = posBalMec;

            return next;
        }
        
        /**
         * Finds the next element and initialise the fields <code>current[BalMec, BalElec or Tir by type].</code>
         * @throws InterruptedException Exception type {@link InterruptedException}
         */
        private void findNext() throws InterruptedException {
            
            // Reaching the last index ends iteration. The index starts at -1, so with size 3 the
            // calls see indexes 0, 1 and 2.
            if(size == 0 || index + 1 > size - 1) {
                eof = true;
            }
            
            if(!eof) {
                boolean isTermined = false ;
                do {                                        
                    // First call: start at the first value of every dimension.
                    if(index == -1) {
                        numIncMec = domaine.getStartIncMec();
                        numBalMec = domaine.getStartBalMec(numIncMec);
                        numBalElec = domaine.getStartBalElec();
                        numTir = domaine.getStartTir();
                        numChannel = domaine.getStartChannel();
                    }
                    else {
                        // Advance order: channel fastest, then tir, then sequence (balElec), then
                        // rafale (balMec), then ligne (incMec). Example with 2 channels and 2
                        // tirs: (c0,t0), (c1,t0), (c0,t1), (c1,t1), then the next sequence starts
                        // again at c0,t0.
                        numChannel++;
                        
                        if(numChannel > domaine.getStartChannel() + domaine.getNbChannels() - 1) {
                            numChannel = domaine.getStartChannel();
                            numTir++;
                        }
    
                        if(numTir > domaine.getStartTir() + domaine.getNbTir() - 1) {
                            numTir = domaine.getStartTir();
                            numBalElec++;
                        }
    
                        if(numBalElec > domaine.getStartBalElec() + domaine.getNbBalElec() - 1) {
                            numBalMec++;
                            numBalElec = domaine.getStartBalElec();                            
                        }
    
                        // The rafale range depends on the ligne, so on moving to a new ligne the
                        // rafale restarts at that ligne's own first number.
                        if(numBalMec > domaine.getStartBalMec(numIncMec) + domaine.getNbBalMec(numIncMec) - 1) {      
                            numIncMec++;

                            if(numIncMec < domaine.getStartIncMec() + domaine.getNbIncMec()) {
                                numBalElec = domaine.getStartBalElec();
                                numBalMec = domaine.getStartBalMec(numIncMec);
                            }
                            else {
                                isTermined = true;
                            }
                        }                  
                    }
                    index++;
                } while(isTermined);
                
                // Positions for the new ligne and rafale come from the grid part before the
                // subclass fills its values for the element.
                posIncMec = gridPart.getIncrement(numIncMec);
                posBalMec = gridPart.getBalayage(numIncMec,numBalMec);
                computeCacheValue();
                // End of data is set as soon as the last element is produced, so hasNext turns
                // false without an extra call.
                eof = (index == (size - 1));
            }
        }
        
        /**
         * Computes the values of the current element.
         * @throws InterruptedException Exception type {@link InterruptedException}
         */
        protected abstract void computeCacheValue() throws InterruptedException;
    }
    
    /**
     * Iterator computing amp max and TOF from the signal cache.
     */
    private class AmpMaxFromSignalCacheDataAccessorIterator extends ALocalDataAccessorIterator {
        
        /** The data. */
        private final MutableAmpMaxTofData data = new MutableAmpMaxTofData();

        /**
         * Instantiates a new amp max from signal cache data accessor iterator.
         *
         * @throws InterruptedException the interrupted exception
         */
        public AmpMaxFromSignalCacheDataAccessorIterator(IDomainDefinition domaine) throws InterruptedException {
            super(domaine);
        }

        @Override
        protected void computeCacheValue() throws InterruptedException {
            // Amplitude and time come from the cached signal at the current position; the holder
            // is reused for each element and its values copied into the fields.
            ISignal signal = getCacheSignal(numIncMec, numBalMec, numBalElec, numTir);
            SignalUtil.getAbsAmpMaxTof(signal, data);
            maxAmpValue = data.getAmplitudeMax();
            maxTofValue = data.getTof();
        }
    }
    
    /**
     * Iterator returning the signals of the signal cache.
     */
    private class SignalCacheDataAccessorIterator extends ALocalDataAccessorIterator {
        
        /**
         * Instantiates a new signal cache data accessor iterator.
         *
         * @throws InterruptedException the interrupted exception
         */
        public SignalCacheDataAccessorIterator(IDomainDefinition domaine) throws InterruptedException {
            super(domaine);
        }
        
        @Override
        protected void computeCacheValue() throws InterruptedException {
            // Only the signal is set; amplitude and time fields stay at 0.0 for this iterator.
            this.signal = getCacheSignal(numIncMec, numBalMec, numBalElec, numTir);
        }
    }
    
    /**
     * Proxy data accessor iterator.
     */
    private class ProxyDataAccessorIterator extends ALocalDataAccessorIterator {
        
        /** The max tir. */
        private final double[][][][] maxTir;
        
        /** The max tof. */
        private final double[][][][] maxTof;

        /**
         * Instantiates a new proxy data accessor iterator.
         *
         * @param maxTir the max tir
         * @param maxTof the max tof
         */
        public ProxyDataAccessorIterator(IDomainDefinition domaine, double[][][][] maxTir, double[][][][] maxTof) throws InterruptedException {
            super(domaine);
            this.maxTir = maxTir;
            this.maxTof = maxTof;
        }

        @Override
        protected void computeCacheValue() throws InterruptedException {
            // Reads both values from the arrays checked by canUseProxyIterator, using the same
            // grid offsets as the getters, without taking the lock.
            final int iTir = numTir - gridPart.getFirstTirNum();
            final int iBalElec = numBalElec - gridPart.getFirstSequenceNum();
            final int iLig = numIncMec - gridPart.getFirstLigneNum();
            final int iRaf = numBalMec - gridPart.getFirstRafaleNum(numIncMec);
            maxAmpValue = maxTir[iTir][iBalElec][iLig][iRaf];
            maxTofValue = maxTof[iTir][iBalElec][iLig][iRaf];
        }
    }
 
    /**
     * Local-class to move through the grid.
     */
    private class Next implements IDataAccessor {
        
        /** Number of IncMec current. */
        public int numIncMec = -1;                

        /** Number of balMec current. */
        public int numBalMec = -1;
        
        /** Number of balElec current. */
        public int numBalElec = -1;
        
        /** Tir number current. */
        public int numTir = -1;
        
        /** The num channel. */
        public int numChannel = -1;
        
        /** The pos inc mec. */
        public double posIncMec = Double.NaN;        
        
        /** The pos bal mec. */
        public double posBalMec = Double.NaN;        
        
        /** The max amp value. */
        public double maxAmpValue = 0.0;
        
        /** The max tof value. */
        public double maxTofValue = 0.0;
        
        /** The signal. */
        public ISignal signal = null;
        
        public Signal getSumSignal() throws InterruptedException {
            // Converts the stored signal with the part's start time and sample count.
            return TdsTools.convertToSignal(signal, getTpsMin(), getNbEch());
        }
               
        /** {@inheritDoc} */
        @Override
        public ISignal getMutableSumSignal() throws InterruptedException {
            return signal;
        }
        
        public Signal getChannelSignal() throws InterruptedException {
            // Next only carries the values set by the local iterators; channel signals and ray
            // paths are not available from it.
            throw new UnsupportedOperationException();
        }

        /** {@inheritDoc} */
        @Override
        public ISignal getMutableChannelSignal() throws InterruptedException {
            throw new UnsupportedOperationException();
        }

        /** {@inheritDoc} */
        @Override
        public RayPath3D getRayPath3D() throws InterruptedException {
            throw new UnsupportedOperationException();
        }
        
        public RayPath3D getRayPath3D(int maskOnde) throws InterruptedException {
            throw new UnsupportedOperationException();
        }
        
        public double getMaxTirValue() throws InterruptedException {
            return maxAmpValue;
        }

        public double getTimeOfFlightValue() throws InterruptedException {
            return maxTofValue;
        }
        
        public void getAmpMaxTofValue(MutableAmpMaxTofData data) throws InterruptedException {
            assert data != null;
            
            data.setAmplitudeMax(maxAmpValue);
            data.setTof(maxTofValue);

        }
        
        /** {@inheritDoc} */
        @Override
        public int getNumIncMec() {
            return numIncMec;
        }
        
        /** {@inheritDoc} */
        @Override
        public int getNumBalMec() {
            return  numBalMec;
        }
        
        /** {@inheritDoc} */
        @Override
        public int getNumBalElec() {
            return numBalElec;
        }
        
        /** {@inheritDoc} */
        @Override
        public int getNumTir() {
            return numTir;
        }
        
        /** {@inheritDoc} */
        @Override
        public int getNumChannel() {
            return numChannel;
        }
        
        /** {@inheritDoc} */
        @Override
        public double getPosIncMec() {
            return posIncMec;
        }

        /** {@inheritDoc} */
        @Override
        public double getPosBalMec() {
            return posBalMec;
        }
    }    
    
    /**
     * Layer class to help the realization of implementing the dataAccessor per IncMec number.
     */
    public abstract class ANext extends DataAccessor {
    

        /** The mutable double signal for conversion. */
        private final MutableContiguousDoubleSignal mutableDoubleSignalForConversion = new MutableContiguousDoubleSignal();
        
        /**
         * Delegates to internalGetMaxTir, which picks the signal or the peak source for this
         * accessor's position.
         */
        public final double getMaxTirValue() throws InterruptedException {
            
            return internalGetMaxTir();
        }
 
        public final double getTimeOfFlightValue() throws InterruptedException {
            return internalGetTpsMaxTir();
        }
        
        public void getAmpMaxTofValue(MutableAmpMaxTofData data) throws InterruptedException {
            assert data != null;
            
            internalGetAmpMaxTof(data);
        }
        
        public final Signal getSumSignal() throws InterruptedException {
            return internalGetSignal();
        }
               
        public ISignal getMutableSumSignal() throws InterruptedException {
            return internalGetMutableSignal();
        }
        
        public Signal getChannelSignal() throws InterruptedException {
            return internalGetSignalVoie();
        }

        public ISignal getMutableChannelSignal() throws InterruptedException {
            return internalGetMutableSignalVoie();
        }        
        
        /**
         * Gets the sum signal.
         * 
         * This method does not acquire any lock.
         * @return Signal
         * @throws InterruptedException Exception type {@link InterruptedException}
         */
        private Signal internalGetSignal() throws InterruptedException {        
            
            // Use the signal cache when it is loaded.
            Signal signal;
            // Same source choice as the outer internalGetSignal, except that a cached signal is
            // converted as is, with no zero-signal substitute for an undefined slot.
            final ISignal mutableSignal = getCacheSignal(getNumIncMec(), getNumBalMec(), getNumBalElec(), getNumTir());
            if(mutableSignal != null) {
                signal = TdsTools.convertToSignal(mutableSignal, getTpsMin(), getNbEch());
            }
            else {
                signal =  internalComputeSignal();
            }  
            
            // Mise à jour de la propriété possédant des ondes alternées
            // puisqu'un signal a pu être récupéré.
            if(null == isAlternativeWaves && signal.getLength() > 0 && hasSommes()) {
                // The alternating-wave property is settled here with the same rules as getSignal,
                // since accessors fetch signals without going through it.
                double[] re = signal.getRe();
                if (hasStrictNegativesValues(re)) {
                    isAlternativeWaves = Boolean.TRUE;
                }
                else if (hasStrictPositivesValues(re)) {
                    isAlternativeWaves = Boolean.FALSE;
                }
            }
            
            return signal;            
        }
               
        /**
         * Gets the sum signal.
         * 
         * This method does not acquire any lock.
         * @return Signal
         * @throws InterruptedException Exception type {@link InterruptedException}
         */
        private ISignal internalGetMutableSignal() throws InterruptedException {        
            
            // Use the signal cache when it is loaded.
            ISignal signal;
            // Returns the cached signal object itself when a cache is loaded, otherwise the
            // conversion holder of this ANext, which the next conversion call overwrites.
            signal = getCacheSignal(getNumIncMec(), getNumBalMec(), getNumBalElec(), getNumTir());
            if(signal == null) {
                signal =  internalComputeMutableSignal();
            }
            
            // Mise à jour de la propriété possédant des ondes alternées
            // puisqu'un signal a pu être récupéré.
            if(null == isAlternativeWaves && signal.getLength() > 0 && hasSommes()) {                
                // SignalUtil's ISignal variants apply the same negative and positive tests
                // directly to the mutable signal.
                if (SignalUtil.hasStrictNegativesValues(signal)) {
                    isAlternativeWaves = Boolean.TRUE;
                }
                else if (SignalUtil.hasStrictPositivesValues(signal)) {
                    isAlternativeWaves = Boolean.FALSE;
                }
            }
            
            return signal;            
        }
        

        /**
         * Gets the channel signal.
         * 
         * This method does not acquire any lock.
         * @return Signal
         * @throws InterruptedException Exception type {@link InterruptedException}
         */
        private ISignal internalGetMutableSignalVoie() throws InterruptedException {
           
            // Channel signals do not come from the signal cache, so they are computed on every
            // call; the wave check here is applied only when the part has channel data.
            ISignal signal =  internalComputeMutableSignalVoie();
            
            // Mise à jour de la propriété possédant des ondes alternées
            // puisqu'un signal a pu être récupéré.
            if(null == isAlternativeWaves && signal.getLength() > 0 && hasVoies()) {
                if (SignalUtil.hasStrictNegativesValues(signal)) {
                    isAlternativeWaves = Boolean.TRUE;
                }
                else if (SignalUtil.hasStrictPositivesValues(signal)) {
                    isAlternativeWaves = Boolean.FALSE;
                }
            }
            
            return signal;
        }
               
        /**
         * Gets the channel signal.
         * 
         * This method does not acquire any lock.
         * @return Signal
         * @throws InterruptedException Exception type {@link InterruptedException}
         */
        private Signal internalGetSignalVoie() throws InterruptedException {
           
            Signal signal =  internalComputeSignalVoie();
            
            // Mise à jour de la propriété possédant des ondes alternées
            // puisqu'un signal a pu être récupéré.
            if(null == isAlternativeWaves && signal.getLength() > 0 && hasVoies()) {
                double[] re = signal.getRe();
                if (hasStrictNegativesValues(re)) {
                    isAlternativeWaves = Boolean.TRUE;
                }
                else if (hasStrictPositivesValues(re)) {
                    isAlternativeWaves = Boolean.FALSE;
                }
            }
            
            return signal;
        }
        
        /**
         * Computes the sum signal.
         * 
         * This method does not acquire any lock.
         * @return Signal
         * @throws InterruptedException Exception type {@link InterruptedException}
         */        
        protected abstract Signal internalComputeSignal() throws InterruptedException;
        
        /**
         * Computes the sum signal.
         * 
         * This method does not acquire any lock.
         * @return the mutable implementation of ISIgnal
         * @throws InterruptedException Exception type {@link InterruptedException}
         */        
        protected ISignal internalComputeMutableSignal() throws InterruptedException {            
            // Wraps the computed Signal in the one holder owned by this ANext: start time, first
            // sample number, step and amplitudes are set on it, so an object returned earlier
            // changes on the next sum or channel conversion.
            Signal signal = internalComputeSignal();            
            mutableDoubleSignalForConversion.setTStart(signal.getT0());
            mutableDoubleSignalForConversion.setEchNumStart(getFirstEchNum());
            mutableDoubleSignalForConversion.setDt(signal.getDt());
            mutableDoubleSignalForConversion.setAmplitudes(signal.getRe());            
            return mutableDoubleSignalForConversion;
        }
        
        /**
         * Computes the channel signal.
         * 
         * This method does not acquire any lock.
         * @return Signal
         * @throws InterruptedException Exception type {@link InterruptedException}
         */        
        protected abstract Signal internalComputeSignalVoie() throws InterruptedException;
        
        /**
         * Computes the channel signal.
         * 
         * This method does not acquire any lock.
         * @return Signal
         * @throws InterruptedException Exception type {@link InterruptedException}
         */        
        protected ISignal internalComputeMutableSignalVoie() throws InterruptedException {            
            // Shares the holder with the sum conversion, so a channel conversion overwrites a sum
            // signal returned earlier by internalComputeMutableSignal.
            Signal signal = internalComputeSignalVoie();            
            mutableDoubleSignalForConversion.setTStart(signal.getT0());
            mutableDoubleSignalForConversion.setEchNumStart(getFirstEchNum());
            mutableDoubleSignalForConversion.setDt(signal.getDt());
            mutableDoubleSignalForConversion.setAmplitudes(signal.getRe());            
            return mutableDoubleSignalForConversion;
        }
        
        /**
         * Internal get max tir.
         * 
         * This method does not acquire any lock.
         * @return Double
         * @throws InterruptedException Exception type {@link InterruptedException}
         */
        protected final double internalGetMaxTir() throws InterruptedException {
            final double res;
            // Signal data is used only when signals exist and no peaks are present; whenever
            // hasPeaks is true the peak source is used.
            if(hasSignals() && !hasPeaks()) {
                res =  internalGetMaxTirFromSignal();
            }
            else {
                res =  internalGetMaxTirFromPeak();
            }
            return res;
        }
        
        /**
         * Internal get tps max tir.
         * 
         * This method does not acquire any lock.
         * @return the double
         * @throws InterruptedException Exception type {@link InterruptedException}
         */
        protected final double internalGetTpsMaxTir() throws InterruptedException {     
            final double res;
            if(hasSignals() && !hasPeaks()) {
                res =  internalGetTpsMaxTirFromSignal();
            }
            else {
                res =  internalGetTpsMaxTirFromPeak();
            }
            return res;
        }
        
        /**
         * Gets the max tir using peak from.
         *
         * This method does not acquire any lock.
         * @return double
         * @throws InterruptedException Exception type {@link InterruptedException}
         */
        private double internalGetMaxTirFromPeak() throws InterruptedException {
            double amplitudeMax = Double.NaN;

            // Same memo scheme as the outer getAbsMaxTir, keyed by this accessor's position; the
            // lookup locks the enclosing part, the peak computation runs unlocked.
            if (IbstSignalDataCachePart.this.useCache) {
                final int numLig = getNumIncMec();
                final int numRaf = getNumBalMec();
                final int numSeq = getNumBalElec();
                final int numTir = getNumTir();

                final int iTir = numTir - IbstSignalDataCachePart.this.gridPart.getFirstTirNum();
                final int iSeq = numSeq - IbstSignalDataCachePart.this.gridPart.getFirstSequenceNum();
                final int iLig = numLig - IbstSignalDataCachePart.this.gridPart.getFirstLigneNum();
                final int iRaf = numRaf - IbstSignalDataCachePart.this.gridPart.getFirstRafaleNum(numLig);

                synchronized (IbstSignalDataCachePart.this) {
                    if (closed) {
                        throw new InterruptedException();
                    }

                    final double[][][][] maxTir = refMaxTir.get();
                    if (maxTir != null && maxTir[iTir] != null
                            && maxTir[iTir][iSeq] != null
                            && maxTir[iTir][iSeq][iLig] != null) {
                        amplitudeMax = maxTir[iTir][iSeq][iLig][iRaf];
                    }
                }

                if (Double.isNaN(amplitudeMax)) {
                    // The peak hook's value is cached and returned as it comes, sign included, and
                    // the time is computed with it so both tables are filled together.
                    amplitudeMax = internalComputeMaxTirFromPeak();
                    
                    double tof = internalComputeTpsMaxTirFromPeak();
                    // Storing the pair lets the matching time lookup for this position hit next.
                    fillCacheAmpMaxTof(numLig, iTir, iSeq, iLig, iRaf, amplitudeMax, tof);
                    
                }
            } else {
                // Pas de gestion du cache
                amplitudeMax = internalComputeMaxTirFromPeak();
            }
            return amplitudeMax;
        }
        
        /**
         * Internal get tps max tir using peak from.
         *
         * This method does not acquire any lock.
         * @return double
         * @throws InterruptedException Exception type {@link InterruptedException}
         */
        private double internalGetTpsMaxTirFromPeak() throws InterruptedException {
            // Peak time memo; a miss recomputes the amplitude too, so both tables receive the
            // pair.
            double tof = Double.NaN;
            if (IbstSignalDataCachePart.this.useCache) {
                final int numLig = getNumIncMec();
                final int numRaf = getNumBalMec();
                final int numSeq = getNumBalElec();
                final int numTir = getNumTir();

                final int iTir = numTir - IbstSignalDataCachePart.this.gridPart.getFirstTirNum();
                final int iSeq = numSeq - IbstSignalDataCachePart.this.gridPart.getFirstSequenceNum();
                final int iLig = numLig - IbstSignalDataCachePart.this.gridPart.getFirstLigneNum();
                final int iRaf = numRaf - IbstSignalDataCachePart.this.gridPart.getFirstRafaleNum(numLig);

                synchronized (IbstSignalDataCachePart.this) {
                    if (closed) {
                        throw new InterruptedException();
                    }

                    final double[][][][] tpsMaxTir = refTpsMaxTir.get();
                    if (tpsMaxTir != null && tpsMaxTir[iTir] != null
                            && tpsMaxTir[iTir][iSeq] != null
                            && tpsMaxTir[iTir][iSeq][iLig] != null) {
                        tof = tpsMaxTir[iTir][iSeq][iLig][iRaf];
                    }
                }

                if (Double.isNaN(tof)) {
                    final double amplitudeMax = internalComputeMaxTirFromPeak();
                    tof = internalComputeTpsMaxTirFromPeak();
                    fillCacheAmpMaxTof(numLig, iTir, iSeq, iLig, iRaf, amplitudeMax, tof);
                }

            } else {
                tof = internalComputeTpsMaxTirFromPeak();
            }
            return tof;
        }
        
        /**
         * Internal use for peak cache.
         *
         * This method does not acquire any lock.
         * @param data the amp max and TOF value
         * @throws InterruptedException Exception type {@link InterruptedException}
         */
        protected final void internalGetAmpMaxTof(MutableAmpMaxTofData data) throws InterruptedException {
            assert data != null;
            
            // Same source rule as internalGetMaxTir: signals without peaks, otherwise peaks.
            if(hasSignals() && !hasPeaks()) {
                internalGetAmpMaxTofFromSignal(data);
            }
            else {
                internalGetAmpMaxTofTirFromPeak(data);
            }
        }

        private void internalGetAmpMaxTofTirFromPeak(MutableAmpMaxTofData data) throws InterruptedException {
            assert data != null;
                
            // Two cached lookups; on a cold cache the first one fills both tables, so the second
            // one hits.
            double amplitudeMax = internalGetMaxTirFromPeak();
            double tof = internalGetTpsMaxTirFromPeak();
            data.setAmplitudeMax(amplitudeMax);
            data.setTof(tof);           
        }
        
        /**
         * Gets the max tir using signal from.
         * @return double
         * @throws InterruptedException Exception type {@link InterruptedException}
         */
        protected final double internalGetMaxTirFromSignal() throws InterruptedException {
            // Cache
            double amplitudeMax = Double.NaN;
            // Cache-first amplitude from the sum signal; a miss scans getSumSignal, which may come
            // from the signal cache, and stores amplitude and time together.
            if(IbstSignalDataCachePart.this.useCache) {
                final int numLig = getNumIncMec();
                final int numRaf = getNumBalMec();
                final int numSeq = getNumBalElec();
                final int numTir = getNumTir();

                final int iTir = numTir - IbstSignalDataCachePart.this.gridPart.getFirstTirNum();
                final int iSeq = numSeq - IbstSignalDataCachePart.this.gridPart.getFirstSequenceNum();
                final int iLig = numLig - IbstSignalDataCachePart.this.gridPart.getFirstLigneNum();
                final int iRaf = numRaf - IbstSignalDataCachePart.this.gridPart.getFirstRafaleNum(numLig);

                synchronized(IbstSignalDataCachePart.this) {
                    if(closed) {
                        throw new InterruptedException();
                    }

                    final double[][][][] maxTir = refMaxTir.get();
                    if(maxTir != null && maxTir[iTir] != null && maxTir[iTir][iSeq] != null && maxTir[iTir][iSeq][iLig] != null) {
                        amplitudeMax = maxTir[iTir][iSeq][iLig][iRaf];
                    }
                }

                if(Double.isNaN(amplitudeMax)) {
                    final double[] signal = getSumSignal().getRe();
                    // Starting at 0, an all-zero or empty signal records amplitude 0 with time t0.
                    amplitudeMax = 0;
                    int indexTof = 0;
                    for(int i = 0; i < signal.length; i++) {
                        double absAmplitude = Math.abs(signal[i]);
                        if(absAmplitude > amplitudeMax) {
                            amplitudeMax = absAmplitude;
                            indexTof = i;
                        }
                    }
                    double t0 = getTpsMin();
                    double dt = getDt();
                    // Example: t0 = 10, dt = 0.1 and the peak at index 25 give 10 + 25 × 0.1 =
                    // 12.5.
                    double tof = t0 + indexTof * dt;
                    fillCacheAmpMaxTof(numLig, iTir, iSeq, iLig, iRaf, amplitudeMax, tof);
                }
            }
            else {
                // No cache.
                amplitudeMax = internalComputeMaxTirFromSignal();                       
            }
            return amplitudeMax;
        }
        
        /**
         * Internal get tps max tir using signal from.
         * @return the double
         * @throws InterruptedException Exception type {@link InterruptedException}
         */
        protected final double internalGetTpsMaxTirFromSignal() throws InterruptedException {
            double tof;
            // Peak time from the sum signal with the same scan; the amplitude found on the way is
            // cached as well.
            if(IbstSignalDataCachePart.this.useCache) {
            	// Cache
                final int numLig = getNumIncMec();
                final int numRaf = getNumBalMec();
                final int numSeq = getNumBalElec();
                final int numTir = getNumTir();

                final int iTir = numTir - IbstSignalDataCachePart.this.gridPart.getFirstTirNum();
                final int iSeq = numSeq - IbstSignalDataCachePart.this.gridPart.getFirstSequenceNum();
                final int iLig = numLig - IbstSignalDataCachePart.this.gridPart.getFirstLigneNum();
                final int iRaf = numRaf - IbstSignalDataCachePart.this.gridPart.getFirstRafaleNum(numLig);

                synchronized(IbstSignalDataCachePart.this) {
                    if(closed) {
                        throw new InterruptedException();
                    }

                    final double[][][][] tpsMaxTir = refTpsMaxTir.get();
                    if(tpsMaxTir != null && tpsMaxTir[iTir] != null && tpsMaxTir[iTir][iSeq] != null && tpsMaxTir[iTir][iSeq][iLig] != null) {
                        tof = tpsMaxTir[iTir][iSeq][iLig][iRaf];
                    }
                    else {
                    	tof = Double.NaN;
                    }
                }

                if(Double.isNaN(tof)) {
                    final double[] signal = getSumSignal().getRe();
                    double amplitudeMax = 0;
                    int indexTof = 0;
                    for(int i = 0; i < signal.length; i++) {
                        double absAmplitude = Math.abs(signal[i]);
                        if(absAmplitude > amplitudeMax) {
                            amplitudeMax = absAmplitude;
                            indexTof = i;
                        }
                    }
                    double t0 = getTpsMin();
                    double dt = getDt();
                    double tof2 = t0 + indexTof * dt;
                   	fillCacheAmpMaxTof(numLig, iTir, iSeq, iLig, iRaf, amplitudeMax, tof2);
                   	tof = tof2;
                }
            }
            else {
                // No cache.
                tof = internalComputeTpsMaxTirFromSignal();
            }
            return tof;
        }

        
        
        /**
         * Fill cache for Amp Max TOF.
         *
         * @param numLig the num lig
         * @param iTir the i tir
         * @param iSeq the i sequence
         * @param iLig the i lig
         * @param iRaf the i raf
         * @param amplitudeMax the amplitude max
         * @param tof the tof
         * @throws InterruptedException Exception type {@link InterruptedException}
         */
        private final void fillCacheAmpMaxTof(int numLig, int iTir, int iSeq, int iLig, int iRaf, double amplitudeMax, double tof) throws InterruptedException {
            // Same store as the outer fillCacheAmpMaxTof; the grid ligne number only sizes a new
            // rafale row. The lock is the enclosing part's, so stores from accessors and from the
            // outer getters exclude each other.
            synchronized(IbstSignalDataCachePart.this) {
                if(closed) {
                    throw new InterruptedException();
                }

                double[][][][] maxTir = refMaxTir.get();
                
                if(maxTir == null) {
                    int nbTir = gridPart.getNbTir();
                    maxTir = new double[nbTir][][][];
                    refMaxTir = new SoftReference<double[][][][]>(maxTir);
                }
                if(maxTir[iTir] == null) {
                    int nbSeq = gridPart.getNbSequence();
                    maxTir[iTir] = new double[nbSeq][][];
                }
                if(maxTir[iTir][iSeq] == null) {
                    int nbLig = gridPart.getNbLigne();
                    maxTir[iTir][iSeq] = new double[nbLig][];
                }
                if(maxTir[iTir][iSeq][iLig] == null) {
                    int nbRaf = gridPart.getNbRafale(numLig);
                    double[] newArray = new double[nbRaf];
                    Arrays.fill(newArray, Double.NaN);
                    maxTir[iTir][iSeq][iLig] = newArray;
                }

                maxTir[iTir][iSeq][iLig][iRaf] = amplitudeMax;

                double[][][][] tpsMaxTir = refTpsMaxTir.get();
                
                if(tpsMaxTir == null) {
                    int nbTir = gridPart.getNbTir();
                    tpsMaxTir = new double[nbTir][][][];
                    refTpsMaxTir = new SoftReference<double[][][][]>(tpsMaxTir);
                }
                if(tpsMaxTir[iTir] == null) {
                    int nbSeq = gridPart.getNbSequence();
                    tpsMaxTir[iTir] = new double[nbSeq][][];
                }
                if(tpsMaxTir[iTir][iSeq] == null) {
                    int nbLig = gridPart.getNbLigne();
                    tpsMaxTir[iTir][iSeq] = new double[nbLig][];
                }
                if(tpsMaxTir[iTir][iSeq][iLig] == null) {
                    int nbRaf = gridPart.getNbRafale(numLig);
                    double[] newArray = new double[nbRaf];
                    Arrays.fill(newArray, Double.NaN);
                    tpsMaxTir[iTir][iSeq][iLig] = newArray;
                }
                tpsMaxTir[iTir][iSeq][iLig][iRaf] = tof;
            }
            
        }
        
        /**
         * Internal use for signal cache.
         *
         * This method acquires a lock on the enclosing instance.
         * @param data the amp max and TOF value
         * @throws InterruptedException Exception type {@link InterruptedException}
         */
        protected final void internalGetAmpMaxTofFromSignal(MutableAmpMaxTofData data) throws InterruptedException {
            // Both values are fetched under one lock hold; if either is absent both are recomputed
            // in one pass, but only the absent one is written back, and an existing value stays
            // untouched.
            assert data != null;
            
            // Cache
            if(IbstSignalDataCachePart.this.useCache) {
                final int numLig = getNumIncMec();
                final int numRaf = getNumBalMec();
                final int numSeq = getNumBalElec();
                final int numTir = getNumTir();
                
                final int iTir = numTir - IbstSignalDataCachePart.this.gridPart.getFirstTirNum();
                final int iSeq = numSeq - IbstSignalDataCachePart.this.gridPart.getFirstSequenceNum();
                final int iLig = numLig - IbstSignalDataCachePart.this.gridPart.getFirstLigneNum();
                final int iRaf = numRaf - IbstSignalDataCachePart.this.gridPart.getFirstRafaleNum(numLig);
                
                double amplitudeMax = Double.NaN;
                double tof = Double.NaN;
                
                synchronized(IbstSignalDataCachePart.this) {
                    if(closed) {
                        throw new InterruptedException();
                    }

                    final double[][][][] maxTir = refMaxTir.get();
                    if(maxTir != null && maxTir[iTir] != null && maxTir[iTir][iSeq] != null && maxTir[iTir][iSeq][iLig] != null) {
                        amplitudeMax = maxTir[iTir][iSeq][iLig][iRaf];
                    }
                    
                    final double[][][][] tpsMaxTir = refTpsMaxTir.get();
                    if(tpsMaxTir != null && tpsMaxTir[iTir] != null && tpsMaxTir[iTir][iSeq] != null && tpsMaxTir[iTir][iSeq][iLig] != null) {
                        tof = tpsMaxTir[iTir][iSeq][iLig][iRaf];
                    }
                }                

                boolean amplitudeMaxComputed = !Double.isNaN(amplitudeMax);
                boolean tofComputed = !Double.isNaN(tof);

                if(amplitudeMaxComputed && tofComputed) {
                    data.setAmplitudeMax(amplitudeMax);
                    data.setTof(tof);
                }
                else {
                    // With a signal cache loaded, the cached signal is scanned directly; otherwise
                    // the overridable computation from the sum signal runs.
                    if(cacheSignal != null) {
                        final ISignal signal = internalGetMutableSignal();
                        SignalUtil.getAbsAmpMaxTof(signal, data);
                    }
                    else {
                        internalComputeAmpMaxTofTirFromSignal(data);
                    }

                    // Relocked for the store, with a fresh closed check since the computation ran
                    // unlocked.
                    synchronized(IbstSignalDataCachePart.this) {
                        if(closed) {
                            throw new InterruptedException();
                        }

                        // Dimensions are fetched once for both tables; nbRaf is asked again when a
                        // new row is created.
                        int nbTir = gridPart.getNbTir();
                        int nbSeq = gridPart.getNbSequence();
                        int nbLig = gridPart.getNbLigne();
                        int nbRaf = gridPart.getNbRafale(numLig);

                        if(!amplitudeMaxComputed) {
                            double[][][][] maxTir = refMaxTir.get();
                            
                            if(maxTir == null) {
                                if(LOG.isLoggable(Level.INFO)) {
                                    LOG.log(Level.INFO, "Construction of cache maxTir"); //$NON-NLS-1$
                                }

                                maxTir = new double[nbTir][][][];
                                refMaxTir = new SoftReference<double[][][][]>(maxTir);
                            }
                            if(maxTir[iTir] == null) {
                                maxTir[iTir] = new double[nbSeq][][];
                            }
                            if(maxTir[iTir][iSeq] == null) {
                                maxTir[iTir][iSeq] = new double[nbLig][];
                            }
                            if(maxTir[iTir][iSeq][iLig] == null) {
                                maxTir[iTir][iSeq][iLig] = new double[nbRaf];
                                nbRaf = gridPart.getNbRafale(numLig);
                                double[] newArray = new double[nbRaf];
                                Arrays.fill(newArray, Double.NaN);
                                maxTir[iTir][iSeq][iLig] = newArray;
                            }
                            maxTir[iTir][iSeq][iLig][iRaf] = data.getAmplitudeMax();
                        }
                                                
                        if(!tofComputed) {
                            double[][][][] tpsMaxTir = refTpsMaxTir.get();
                            
                            if(tpsMaxTir == null) {
                                if(LOG.isLoggable(Level.INFO)) {
                                    LOG.log(Level.INFO, "Construction of cache tpsMaxTir"); //$NON-NLS-1$
                                }

                                tpsMaxTir = new double[nbTir][][][];
                                refTpsMaxTir = new SoftReference<double[][][][]>(tpsMaxTir);
                            }
                            if(tpsMaxTir[iTir] == null) {
                                tpsMaxTir[iTir] = new double[nbSeq][][];
                            }
                            if(tpsMaxTir[iTir][iSeq] == null) {
                                tpsMaxTir[iTir][iSeq] = new double[nbLig][];
                            }
                            if(tpsMaxTir[iTir][iSeq][iLig] == null) {
                                nbRaf = gridPart.getNbRafale(numLig);
                                double[] newArray = new double[nbRaf];
                                Arrays.fill(newArray, Double.NaN);
                                tpsMaxTir[iTir][iSeq][iLig] = newArray;
                            }
                            tpsMaxTir[iTir][iSeq][iLig][iRaf] = data.getTof();
                        }
                    }
                }                
            }
            else {
            	// Cache disabled: values are computed on each call and nothing is stored.
            	if(cacheSignal != null) {
                    ISignal signal = internalGetMutableSignal();
                    SignalUtil.getAbsAmpMaxTof(signal, data);
                }
                else {
                    internalComputeAmpMaxTofTirFromSignal(data);
                }
            }             
        } 
        
        /**
         * Compute maximum TIR.
         * @return double
         * @throws InterruptedException Exception type {@link InterruptedException}
         */
        protected double internalComputeMaxTirFromSignal() throws InterruptedException {
            // Absolute peak of the sum signal, uncached; reached when the cache is disabled.
            final Signal signal = getSumSignal();
            final double[] sig = signal.getRe();
            return SignalUtil.computeAbsAmpMax(sig);
        }

        /**
         * Compute Amp time TOF TIR.
         * @return double
         * @throws InterruptedException Exception type {@link InterruptedException}
         */
        protected double internalComputeTpsMaxTirFromSignal() throws InterruptedException {
        	// Asserts hasSignals, so with assertions enabled a part without signals fails here.
        	assert hasSignals();

        	Signal signal = getSumSignal();
        	double[] sig = signal.getRe();
        	double t0 = getTpsMin();
        	double dt = getDt();
        	return SignalUtil.computeAbsTof(sig, t0, dt);
        }
        
        /**
         * Internal Amp max, TOF, signal computation (used in absence of cache).
         * @param data the amp max and TOF value
         * @throws InterruptedException Exception type {@link InterruptedException}
         */
        protected void internalComputeAmpMaxTofTirFromSignal(MutableAmpMaxTofData data) throws InterruptedException {
            // Scans the mutable sum signal, which may be the cached signal object or this
            // accessor's conversion holder.
            assert data != null;
            assert hasSignals();
        
            ISignal signal = getMutableSumSignal();
            SignalUtil.getAbsAmpMaxTof(signal, data);
        }

        /**
         * Compute maximum TIR.
         *  
         * Calculation based on computing the maximum amplitude.
         * 
         * @return double
         * @throws InterruptedException Exception type {@link InterruptedException}
         * 
         */
        protected abstract double internalComputeMaxTirFromPeak() throws InterruptedException;
              

        /**
         * Compute Amp time TOF TIR.
         * @return double
         * @throws InterruptedException Exception type {@link InterruptedException}
         */
        protected abstract double internalComputeTpsMaxTirFromPeak() throws InterruptedException;

        /**
         * Internal Amp max, TOF computation (used in absence of cache).
         * @param data the amp max and TOF value
         * @throws InterruptedException Exception type {@link InterruptedException}
         */
        protected void internalComputeAmpMaxTofTirFromPeak(MutableAmpMaxTofData data) throws InterruptedException {
            // Fills the holder from the two peak hooks without reading or writing the cache.
            assert data != null;
        
            double amplitudeMax = internalComputeMaxTirFromPeak();
            double tof = internalComputeTpsMaxTirFromPeak();
            
            data.setAmplitudeMax(amplitudeMax);
            data.setTof(tof);           
        }
    }
    

	public double getTimeDifference(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException {
        // Returns 0 here; subclasses can override it.
        return 0;
    }

	/**
	 * Synchronisation-event time at a position, memoised in the tpsEvtSync table with the same
	 * [tir][seq][lig][raf] layout; on a miss computeTpsEvtSync runs outside the lock.
	 */
	public final double getTimeOfSyncEvt(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException {
        double tpsEvtSyncValue = Double.NaN;
        if (useCache) {
            int iTir = numTir - gridPart.getFirstTirNum();
            int iSeq = numSeq - gridPart.getFirstSequenceNum();
            int iLig = numLig - gridPart.getFirstLigneNum();
            int iRaf = numRaf - gridPart.getFirstRafaleNum(numLig);

            synchronized(this) {
                if(closed) {
                    throw new InterruptedException();
                }

                final double[][][][] tpsEvtSync = refTpsEvtSync.get();
                if(tpsEvtSync != null && tpsEvtSync[iTir] != null && tpsEvtSync[iTir][iSeq] != null && tpsEvtSync[iTir][iSeq][iLig] != null) {
                    tpsEvtSyncValue = tpsEvtSync[iTir][iSeq][iLig][iRaf];
                }
            }

            if(!Double.isNaN(tpsEvtSyncValue)) {
                return tpsEvtSyncValue;
            }
                    
            tpsEvtSyncValue = computeTpsEvtSync(numLig, numRaf, numSeq, numTir);
            // Relocked to store, with the closed check repeated because close() may have run
            // during the computation.
            synchronized(this) {
                if(closed) {
                    throw new InterruptedException();
                }

                double[][][][] tpsEvtSync = refTpsEvtSync.get();
                // A table cleared by the garbage collector is rebuilt empty, with NaN-filled rows
                // as in the other tables.
                if(tpsEvtSync == null) {
                    int nbTir = gridPart.getNbTir();
                    tpsEvtSync = new double[nbTir][][][];
                    refTpsEvtSync = new SoftReference<double[][][][]>(tpsEvtSync);
                }
                if(tpsEvtSync[iTir] == null) {
                    int nbSeq = gridPart.getNbSequence();
                    tpsEvtSync[iTir] = new double[nbSeq][][];
                }
                if(tpsEvtSync[iTir][iSeq] == null) {
                    int nbLig = gridPart.getNbLigne();
                    tpsEvtSync[iTir][iSeq] = new double[nbLig][];
                }
                if(tpsEvtSync[iTir][iSeq][iLig] == null) {
                    int nbRaf = gridPart.getNbRafale(numLig);
                    double[] newArray = new double[nbRaf];
                    Arrays.fill(newArray, Double.NaN);
                    tpsEvtSync[iTir][iSeq][iLig] = newArray;
                }

                tpsEvtSync[iTir][iSeq][iLig][iRaf] = tpsEvtSyncValue;
                return tpsEvtSyncValue;
            }
        } else {
            tpsEvtSyncValue = computeTpsEvtSync(numLig, numRaf, numSeq, numTir);            
        }
        return tpsEvtSyncValue;
    }
    
    /**
     * Compute tps synchro event.
     *
     * @param numLig the num lig
     * @param numRaf the num raf
     * @param numSeq the num seq
     * @param numTir the num tir
     * @return the double
     * @throws InterruptedException the interrupted exception
     */
    protected abstract double computeTpsEvtSync(int numLig, int numRaf, int numSeq, int numTir) throws InterruptedException;

	public boolean isAllDataInMemoryAvailable() {
        // True when the part has signals that loadAllDataInMemory could copy.
        return hasSignals();
    }

	public boolean isAllDataLoaded() {
        // True while a signal cache is installed, from a successful loadAllDataInMemory until
        // unloadAllDataInMemory.
        return cacheSignal != null;
    }

	/**
	 * Estimates the bytes a full signal cache would need and compares them with the memory
	 * manager's free amount. The sample type of the domain's first signal sets the bytes per
	 * sample; an empty domain gives false.
	 */
	public boolean checkLoadAllDataInMemory(IDomainDefinition domaine, int typeOnde) throws InterruptedException {
        assert domaine != null;

        Flags flags = Flags.valueOf(2);
        IDataAccessorIterator dataAccessorIterator = newDataAccessorIterator(domaine, flags, typeOnde);
        if(dataAccessorIterator.hasNext()) {
            IDataAccessor currentDataAccessor = dataAccessorIterator.next();
            
            ISignal signal = currentDataAccessor.getMutableSumSignal();
            EnumNativeType nativeType = signal.getNativeType();
            long dataWeight_bytes = 0;
            switch (nativeType) {
                case SHORT:
                    // Short.SIZE / 8 = 2 bytes and Double.SIZE / 8 = 8 bytes per sample.
                    dataWeight_bytes = Short.SIZE / 8;
                    break;
                case DOUBLE:
                    dataWeight_bytes = Double.SIZE / 8;
                    break;
                default:
                    throw new UnsupportedOperationException("Unable to process nativeType : " + nativeType + "."); //$NON-NLS-1$ //$NON-NLS-2$
            }            
            
            int cpt = 0;
            // The count covers the whole grid, not just the domain. Example: 2 lignes of 10
            // rafales, 1 sequence and 3 tirs give 60 signals; with short samples and 1000 samples
            // each, 2 × 60 × 1000 = 120000 bytes.
            int imax = gridPart.getNbLigne();
            
            for (int i = 0; i < imax; i++) {
                int numIncMec = gridPart.getFirstLigneNum() + i;
                int jmax = gridPart.getNbRafale(numIncMec);
                for (int j = 0; j < jmax; j++) {
                    int kmax = gridPart.getNbSequence();
                    for (int k = 0; k < kmax; k++) {
                        cpt += gridPart.getNbTir();
                    }
                }
            }
            dataWeight_bytes *= cpt;
            dataWeight_bytes *= getNbEch();

            // Only an estimate strictly below the available amount counts as fitting.
            return dataWeight_bytes < cacheMemoryManager.available();
        }
        return false;
    }

	/**
	 * Copies the summed signal of every position in the domain into a new short or double cache,
	 * chosen from the first signal's native type, and installs it in cacheSignal only when all
	 * signals were added. Memory is reserved per signal from the shared memory manager, and the
	 * cache's estimate is freed if loading fails.
	 */
	public void loadAllDataInMemory(IDomainDefinition domaine, final int typeOnde, IProgressMonitor progressMonitor, String srcNodeName) throws InterruptedException {
        
        assert domaine != null;       
        assert progressMonitor != null;
               
        ISignal signal;
        CacheShortSignal cacheShortSignal;
        CacheDoubleSignal cacheDoubleSignal;
        
        final Flags flags = Flags.valueOf(2);
        final IDataAccessorIterator dataAccessorIterator = newDataAccessorIterator(domaine, flags, typeOnde);
                
        // Balayage count for each increment.
        final int incCount = domaine.getNbIncMec();
        // Rafale counts per ligne, indexed from 0 relative to the domain's first ligne; the
        // anonymous accessor gives the cache its ragged second dimension.
        final int[] balCounts = new int[incCount];
        final int startIncMec = domaine.getStartIncMec();
        for(int i = 0; i < incCount; i++) {
            balCounts[i] = domaine.getNbBalMec(startIncMec + i);
        }
        final IBalCountAccessor balCountAccessor = new IBalCountAccessor() {                
            public int getBalCount(int iInc) {
                return balCounts[iInc];
            }
        };
        
        final int seqCount = domaine.getNbBalElec();
        final int tirCount = domaine.getNbTir();
        
        try {
            if(dataAccessorIterator.hasNext()) {
                IDataAccessor currentDataAccessor = dataAccessorIterator.next();

                signal = currentDataAccessor.getMutableSumSignal();
                // The step of the first signal is used for the whole cache.
                double dt = signal.getDt();
                
                EnumNativeType nativeType = signal.getNativeType();
                switch (nativeType) {
                    case SHORT:
                        cacheShortSignal = new CacheShortSignal("Cache for " + srcNodeName, incCount, balCountAccessor, seqCount, tirCount, dt); //$NON-NLS-1$
                        final int signalCount = cacheShortSignal.getSignalCount();
                        int signalIndex = 0;
                        boolean isSuccess = false;
                        try {
                            addToCacheShort(cacheShortSignal, currentDataAccessor, domaine);
                            signalIndex++;
                            // Progress is in percent: with 2000 signals, 100 loaded gives 5.
                            progressMonitor.setProgress(signalIndex * 100 / signalCount);

                            while(dataAccessorIterator.hasNext()) {
                                currentDataAccessor = dataAccessorIterator.next();
                                addToCacheShort(cacheShortSignal, currentDataAccessor, domaine);

                                signalIndex++;

                                // The progress monitor reports interruption requests
                                if(signalIndex % 100 == 0) {
                                    checkLoadProgress(progressMonitor, signalIndex, signalCount);
                                }
                            }
                            isSuccess = true;
                            // Installed only after the last signal, so readers see either no cache
                            // or a complete one; the volatile write publishes it to other threads.
                            cacheSignal = cacheShortSignal;
                            // break leaves the switch after success; on an exception the finally
                            // block runs and the exception propagates, so control does not reach
                            // the DOUBLE case.
                            break;
                        }
                        finally {
                            // On failure the memory estimate for the cache object is returned to
                            // the shared manager.
                            if(!isSuccess) {
                                long estimatedMemoryUsage = SignalUtil.estimateCacheMemoryUsage(cacheShortSignal);
                                cacheMemoryManager.free(estimatedMemoryUsage);
                            }
                        }

                    case DOUBLE:
                        cacheDoubleSignal = new CacheDoubleSignal("Cache for " + srcNodeName, incCount, balCountAccessor, seqCount, tirCount, dt); //$NON-NLS-1$
                        final int signalCount2 = cacheDoubleSignal.getSignalCount();
                        int signalIndex2 = 0;
                        boolean isSuccess2 = false;
                        try {
                            addToCacheDouble(cacheDoubleSignal, currentDataAccessor, domaine);
                            signalIndex2++;
                            progressMonitor.setProgress(signalIndex2 * 100 / signalCount2);

                            while (dataAccessorIterator.hasNext()) {
                                currentDataAccessor = dataAccessorIterator.next();
                                addToCacheDouble(cacheDoubleSignal, currentDataAccessor, domaine);

                                signalIndex2++;

                                // The progress monitor reports interruption requests
                                if (signalIndex2 % 100 == 0) {
                                    checkLoadProgress(progressMonitor, signalIndex2, signalCount2);
                                }
                            }
                            isSuccess2 = true;
                            cacheSignal = cacheDoubleSignal;
                            break;
                        }
                        finally {
                            if(!isSuccess2) {
                                long estimatedMemoryUsage = SignalUtil.estimateCacheMemoryUsage(cacheDoubleSignal);
                                cacheMemoryManager.free(estimatedMemoryUsage);
                            }
                        }                        
                    default:
                        throw new UnsupportedOperationException("Unable to process nativeType : " + nativeType + "."); //$NON-NLS-1$ //$NON-NLS-2$
                }                
            }
        }
        catch (OutOfMemoryError e) {
            // Heap exhaustion while building the cache surfaces as InterruptedException with the
            // error as its cause, the same shape as a refused reservation.
            InterruptedException interruptedException = new InterruptedException("Not enough memory to load cache."); //$NON-NLS-1$
            interruptedException.initCause(e);
            throw interruptedException;
        }
    }

	public void unloadAllDataInMemory() {
        // Frees the estimated footprint and drops the reference; callers that already read the
        // field keep using the old cache until they finish.
        long estimatedMemoryUsage = SignalUtil.estimateCacheMemoryUsage(cacheSignal);
        cacheMemoryManager.free(estimatedMemoryUsage);
        cacheSignal = null;
    }
    
    /**
     * Adds a signal to the cache.
     * @param cacheShortSignal Cache de signaux
     * @param dataAccessor Data Accessor (proxy)
     * @param domaine the domain giving the start indices
     * 
     * @throws InterruptedException Exception lancee si la memoire physique est epuisee faisant suite a l interruption de la tache
     */
    private static void addToCacheShort(CacheShortSignal cacheShortSignal, IDataAccessor dataAccessor, IDomainDefinition domaine) throws InterruptedException {
        
        assert cacheShortSignal != null;
        assert dataAccessor != null;        
        assert domaine != null;
        
        // Cache slots are relative to the domain's start numbers, with the rafale start taken for
        // the ligne; the assertions check that the position lies inside the domain.
        final int numInc = dataAccessor.getNumIncMec();
        final int numBal = dataAccessor.getNumBalMec();
        final int numSeq = dataAccessor.getNumBalElec();
        final int numTir = dataAccessor.getNumTir();
        
        final int iLig = numInc - domaine.getStartIncMec();
        final int iRaf = numBal - domaine.getStartBalMec(numInc);
        final int iSeq = numSeq - domaine.getStartBalElec();
        final int iTir = numTir - domaine.getStartTir();
        
        assert 0 <= iLig && iLig < domaine.getNbIncMec();
        assert 0 <= iRaf && iRaf < domaine.getNbBalMec(numInc);
        assert 0 <= iSeq && iSeq < domaine.getNbBalElec();
        assert 0 <= iTir && iTir < domaine.getNbTir();
        
        ISignal signal = dataAccessor.getMutableSumSignal();
        
        // The cast requires the signal to be short-typed like the first one; any other type throws
        // ClassCastException.
        final IShortSignal shortSignal = (IShortSignal) signal;
        long estimatedMemoryUsage = SignalUtil.estimateCacheMemoryUsage(shortSignal);
        // Memory is reserved before the amplitudes are copied, so a refusal stops the load before
        // the cache grows.
        tryToAcquireMemory(estimatedMemoryUsage);
        
        final short[] amplitudes = SignalUtil.getShortAmplitudes(shortSignal);
        final double tStart = shortSignal.getTStart();
        final int echNumStart = shortSignal.getEchNumStart();
        cacheShortSignal.setSignal(iLig, iRaf, iSeq, iTir, amplitudes, tStart, echNumStart);
    }
 
    /**
     * Adds a signal to the cache.
     * @param cacheDoubleSignal Cache de signaux
     * @param dataAccessor Data Accessor (proxy)
     * @param domaine the domain giving the start indices
     * 
     * @throws InterruptedException Exception lancee si la memoire physique est epuisee faisant suite a l interruption de la tache
     */
    private static void addToCacheDouble(CacheDoubleSignal cacheDoubleSignal, IDataAccessor dataAccessor, IDomainDefinition domaine) throws InterruptedException {
        
        assert cacheDoubleSignal != null;
        assert dataAccessor != null;        
        assert domaine != null;
        
        // Double-typed counterpart of addToCacheShort with the same offsets, reservation and slot
        // layout.
        final int numInc = dataAccessor.getNumIncMec();
        final int numBal = dataAccessor.getNumBalMec();
        final int numSeq = dataAccessor.getNumBalElec();
        final int numTir = dataAccessor.getNumTir();
        
        final int iLig = numInc - domaine.getStartIncMec();
        final int iRaf = numBal - domaine.getStartBalMec(numInc);
        final int iSeq = numSeq - domaine.getStartBalElec();
        final int iTir = numTir - domaine.getStartTir();
        
        assert 0 <= iLig && iLig < domaine.getNbIncMec();
        assert 0 <= iRaf && iRaf < domaine.getNbBalMec(numInc);
        assert 0 <= iSeq && iSeq < domaine.getNbBalElec();
        assert 0 <= iTir && iTir < domaine.getNbTir();
        
        ISignal signal = dataAccessor.getMutableSumSignal();
        
        final IDoubleSignal doubleSignal = (IDoubleSignal) signal;
        long estimatedMemoryUsage = SignalUtil.estimateCacheMemoryUsage(doubleSignal);
        tryToAcquireMemory(estimatedMemoryUsage);
        
        final double[] amplitudes = SignalUtil.getDoubleAmplitudes(doubleSignal);
        final double tStart = doubleSignal.getTStart();
        final int echNumStart = doubleSignal.getEchNumStart();
        cacheDoubleSignal.setSignal(iLig, iRaf, iSeq, iTir, amplitudes, tStart, echNumStart);
    }

    /**
     * Check load progress.
     *
     * @param progressMonitor the progress monitor
     * @param signalIndex the signal index
     * @param signalCount the signal count
     * @throws InterruptedException Exception de chargement type {@link InterruptedException}
     */
    private static void checkLoadProgress(IProgressMonitor progressMonitor, int signalIndex, int signalCount) throws InterruptedException {
        assert progressMonitor != null;
        
        // The monitor's return value is the cancellation request; true aborts the load with
        // InterruptedException.
        boolean interrupted = progressMonitor.setProgress(signalIndex * 100 / signalCount);
        if(interrupted) {
            throw new InterruptedException();
        }
    }

    /**
     * Try to acquire specified number of bytes.
     *
     * @param estimatedMemoryUsage Le nombre d octets a reserver
     * @throws InterruptedException Exception de chargement type {@link InterruptedException}
     */
    private static void tryToAcquireMemory(long estimatedMemoryUsage) throws InterruptedException {
        // A refused reservation becomes an InterruptedException whose cause is an
        // OutOfMemoryError, matching what loadAllDataInMemory throws for real heap exhaustion.
        boolean success = cacheMemoryManager.acquire(estimatedMemoryUsage);
        if(! success) {
            OutOfMemoryError outOfMemoryError = new OutOfMemoryError("Not enough memory available in cache."); //$NON-NLS-1$
            InterruptedException interruptedException = new InterruptedException("Unable to load all signals in memory."); //$NON-NLS-1$
            interruptedException.initCause(outOfMemoryError);
            throw interruptedException;
        }
    }       
    
    /**
     * Read a bitSet from byte buffer.
     *
     * @param byteBuffer the byte buffer
     * @return a bit set
     */
    private static BitSet readBitSet(ByteBuffer byteBuffer) {
        if(byteBuffer == null) {
            throw new IllegalArgumentException("byteBuffer can't be null."); //$NON-NLS-1$
        }

        // Reads an int byte count, then that many bytes; BitSet.valueOf uses the same
        // little-endian bit layout that BitSet.toByteArray wrote, so bit i comes back at index i.
        int byteLength = byteBuffer.getInt();
        final byte[] array = new byte[byteLength];
        byteBuffer.get(array);        
        return BitSet.valueOf(array);
    }
}
