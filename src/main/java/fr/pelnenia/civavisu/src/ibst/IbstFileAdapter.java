/*
 * Parses a text file once, in the constructor, into a header map of raw value text and a data map
 * of number arrays keyed by cell. It then converts and checks the header values into final fields,
 * so a malformed file fails at construction with an IllegalArgumentException naming the line or
 * key. After that the object only answers reads: adapter methods return these fields or look up a
 * cell's data by rebuilding its key, falling back to zeros or NaN for an absent cell. The same
 * object serves as its own model, and close only sets a flag.
 */
package fr.pelnenia.civavisu.src.ibst;

import fr.pelnenia.ceaaccess.model.EUnit;
import fr.pelnenia.ceaaccess.model.us.IModelUS;
import fr.pelnenia.civavisu.core.util.UserFrame3D;
import fr.pelnenia.impact.uimodel.EnumOrientation;
import fr.pelnenia.impact.uimodel.TrajectoryAxis;
import fr.pelnenia.impact.uimodel.TrajectoryEncodedAxis;
import fr.pelnenia.impact.uimodel.TrajectoryTimeAxis;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;

/**
 * Reads an IBST data file and serves it as the adapter and the model of a source. The file is
 * made of "key = values" lines, values separated by spaces, '#' starting a comment: header lines
 * have a one-word key, data lines a kind and the numbers of their cell ("somme l r s t", "voie l r
 * s t v", "peak l r s t", "syncEvt l r s t"). The README describes the keys.
 */
public class IbstFileAdapter implements IIBSTServiceAdapter, IModelUS {

	/**
	 * One-word keys map to their raw value text, which the helpers parse on demand; a repeated key
	 * keeps the value of its last line.
	 */
	private final Map<String, String> header = new HashMap<>();

	/**
	 * Keys are the kind and the cell numbers joined by single spaces, the form cell() rebuilds; a
	 * repeated cell keeps the values of its last line.
	 */
	private final Map<String, double[]> data = new HashMap<>();

	private final double[] increments;

	private final int[] nbRafales;

	/**
	 * One array per line, holding the scan positions of its rafales.
	 */
	private final double[][] balayages;

	private final int nbSequence;

	private final int nbTir;

	private final double[] angles;

	/**
	 * 0 when the header gives no nbVoies, which makes hasVoies false.
	 */
	private final int nbVoies;

	private final int nbEch;

	private final EUnit incrementUnite;

	private final EUnit balayageUnite;

	private final double pasIncrement;

	private final double pasBalayage;

	private final double[] deltaIncElec;

	private final double[] deltaBalElec;

	private final double tpsMin;

	private final double dt;

	private final int firstEchNum;

	private final double ampReference;

	private final double[] cartesianOffsets;

	private final double[] cylindricalOffsets;

	private final double[] repereControle;

	private final GeomCylindr geomCylindr;

	private final UserFrame3D userBounds;

	private final TrajectoryAxis trajectoryAxis;

	private final EnumOrientation orientation;

	/**
	 * Range of the sum samples and peak amplitudes, always including 0.
	 */
	private final double minSig;

	private final double maxSig;

	private final boolean hasSommes;

	private final boolean hasPeaks;

	/**
	 * The only field that changes after construction.
	 */
	private boolean closed = false;

	/**
	 * @throws IOException when the file cannot be read
	 * @throws IllegalArgumentException when its content is malformed, with the reason
	 */
	public IbstFileAdapter(Path file) throws IOException {
		// num counts every file line, blank and comment ones too, so error messages give the
		// line's position in the file.
		int num = 0;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			num++;
			// Everything from the first '#' on is dropped, so a '#' can't appear inside a value.
			String text = line.replaceFirst("#.*", "").trim();
			if (text.isEmpty()) {
				continue;
			}
			int eq = text.indexOf('=');
			if (eq < 0) {
				throw new IllegalArgumentException("line " + num + ": 'key = values' expected");
			}
			// Collapsing inner whitespace makes "somme 0  1 0 2" and "somme 0 1 0 2" the same key,
			// the form cell() builds for lookups.
			String key = String.join(" ", text.substring(0, eq).trim().split("\\s+"));
			String value = text.substring(eq + 1).trim();
			// A key of several words is a data line: its kind and numbers must match the pattern,
			// and its values are parsed at once.
			if (key.contains(" ")) {
				if (!key.matches("(somme|voie|peak|syncEvt)( \\d+)+")) {
					throw new IllegalArgumentException("line " + num + ": unknown key '" + key + "'");
				}
				data.put(key, numbers(key, value));
			} else {
				header.put(key, value);
			}
		}
		// Header keys are read only after the whole file is parsed, so their order in the file
		// doesn't matter.
		increments = numbers("increment", text("increment"));
		nbRafales = ints("nbRafale", increments.length);
		double[] bal = values("balayage", IntStream.of(nbRafales).sum());
		balayages = new double[increments.length][];
		for (int lig = 0, n = 0; lig < increments.length; n += nbRafales[lig++]) {
			balayages[lig] = Arrays.copyOfRange(bal, n, n + nbRafales[lig]);
		}
		nbSequence = header.containsKey("nbSequence") ? ints("nbSequence", 1)[0] : 1;
		nbTir = ints("nbTir", 1)[0];
		angles = header.containsKey("angle") ? values("angle", nbTir) : null;
		nbVoies = header.containsKey("nbVoies") ? ints("nbVoies", 1)[0] : 0;
		// nbEch must be known before the loop below, which checks the sample count of each data
		// line against it.
		nbEch = ints("nbEch", 1)[0];
		// Starting both at 0 keeps 0 inside the range: samples all between 2 and 5 give min 0 and
		// max 5.
		double min = 0;
		double max = 0;
		boolean sommes = false;
		boolean peaks = false;
		for (Map.Entry<String, double[]> e : data.entrySet()) {
			String kind = e.getKey().substring(0, e.getKey().indexOf(' '));
			// size[0] is the key's word count (the kind plus 4 cell numbers, 5 for a voie) and
			// size[1] the value count: nbEch samples, a peak's amplitude and time, or one sync
			// time.
			int[] size = kind.equals("somme") ? new int[] {5, nbEch} : kind.equals("voie") ? new int[] {6, nbEch}
					: kind.equals("peak") ? new int[] {5, 2} : new int[] {5, 1};
			if (e.getKey().split(" ").length != size[0] || e.getValue().length != size[1]) {
				throw new IllegalArgumentException(e.getKey() + ": " + (size[0] - 1) + " numbers and " + size[1] + " value(s) expected");
			}
			sommes |= kind.equals("somme");
			peaks |= kind.equals("peak");
			// Only sum samples and a peak's first value, its amplitude, enter the range; channel
			// samples and sync times don't.
			if (kind.equals("somme") || kind.equals("peak")) {
				for (int i = 0; i < (kind.equals("peak") ? 1 : nbEch); i++) {
					min = Math.min(min, e.getValue()[i]);
					max = Math.max(max, e.getValue()[i]);
				}
			}
		}
		minSig = min;
		maxSig = max;
		hasSommes = sommes;
		hasPeaks = peaks;
		incrementUnite = word("uniteIncrement", 0, EUnit.class, EUnit.Unite_millimetre.name());
		balayageUnite = word("uniteBalayage", 0, EUnit.class, EUnit.Unite_millimetre.name());
		pasIncrement = values("pasIncrement", 1)[0];
		pasBalayage = values("pasBalayage", 1)[0];
		// Absent offsets default to one 0 per sequence; when given, there must be exactly
		// nbSequence of them.
		deltaIncElec = values("deltaIncElec", nbSequence, new double[nbSequence]);
		deltaBalElec = values("deltaBalElec", nbSequence, new double[nbSequence]);
		tpsMin = values("tpsMin", 1)[0];
		dt = values("dt", 1)[0];
		// The cast drops any fraction of firstEch.
		firstEchNum = (int) values("firstEch", 1, 0)[0];
		ampReference = values("ampReference", 1, 1)[0];
		cartesianOffsets = values("cartesianControlOffsets", 3, 0, 0, 0);
		cylindricalOffsets = values("cylindricalControlOffsets", 3, 0, 0, 0);
		// Default frame: origin at 0 followed by the three unit axes.
		repereControle = values("repereControle", 12, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1);
		// An absent geometry means plan; otherwise it is "plan" alone or "cylindre" with the
		// control type as its second word.
		String[] geometry = header.getOrDefault("geometry", "plan").split("\\s+");
		if (geometry[0].equals("cylindre")) {
			geomCylindr = new GeomCylindr(word("geometry", 1, GeomCylindr.TypeControle.class, ""));
		} else if (geometry[0].equals("plan") && geometry.length == 1) {
			geomCylindr = null;
		} else {
			throw new IllegalArgumentException("geometry: 'plan' or 'cylindre EXTERIEUR|INTERIEUR' expected");
		}
		double[] depth = values("depth", 3);
		// radius (2 values) is read only for a cylinder; a plan source gets a null radius whatever
		// the file holds.
		userBounds = new UserFrame3D(values("userBounds", 6), geomCylindr == null ? null : values("radius", 2), depth[0],
				depth[1], depth[2]);
		// trajectory splits into its kind word and the rest, which must hold 2 numbers for encoded
		// (start, end) or 1 for time (duration).
		String[] trajectory = text("trajectory").split("\\s+", 2);
		double[] v = numbers("trajectory", trajectory.length > 1 ? trajectory[1] : "");
		if (trajectory[0].equals("encoded") && v.length == 2) {
			trajectoryAxis = new TrajectoryEncodedAxis(v[0], v[1]);
		} else if (trajectory[0].equals("time") && v.length == 1) {
			trajectoryAxis = new TrajectoryTimeAxis(v[0]);
		} else {
			throw new IllegalArgumentException("trajectory: 'encoded start end' or 'time duration' expected");
		}
		orientation = word("orientation", 0, EnumOrientation.class, "");
	}

	/**
	 * Throws for an absent key, so every key read through this method is required.
	 */
	private String text(String key) {
		String value = header.get(key);
		if (value == null) {
			throw new IllegalArgumentException("missing key '" + key + "'");
		}
		return value;
	}

	private static double[] numbers(String key, String value) {
		// An empty value is caught before splitting and yields no numbers; any word that isn't a
		// number fails with its key named.
		String[] words = value.isEmpty() ? new String[0] : value.split("\\s+");
		double[] res = new double[words.length];
		for (int i = 0; i < words.length; i++) {
			try {
				res[i] = Double.parseDouble(words[i]);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException(key + ": not a number: " + words[i]);
			}
		}
		return res;
	}

	/**
	 * @return the count values of a header key
	 */
	private double[] values(String key, int count) {
		double[] res = numbers(key, text(key));
		// The count must match exactly, so both extra and missing values fail.
		if (res.length != count) {
			throw new IllegalArgumentException(key + ": " + count + " value(s) expected");
		}
		return res;
	}

	private double[] values(String key, int count, double... byDefault) {
		// The default applies only when the key is absent; a present key with the wrong count
		// still fails.
		return header.containsKey(key) ? values(key, count) : byDefault;
	}

	private int[] ints(String key, int count) {
		double[] v = values(key, count);
		int[] res = new int[count];
		for (int i = 0; i < count; i++) {
			res[i] = (int) v[i];
			// Rejects fractions and negatives: 2.5 casts to 2, which differs from 2.5, and -1 is
			// below 0.
			if (res[i] != v[i] || res[i] < 0) {
				throw new IllegalArgumentException(key + ": not a count: " + v[i]);
			}
		}
		return res;
	}

	private <E extends Enum<E>> E word(String key, int index, Class<E> type, String byDefault) {
		// index picks one whitespace-separated word; a missing word and an unknown name give the
		// same error, listing the allowed constants.
		String[] words = header.getOrDefault(key, byDefault).split("\\s+");
		try {
			return Enum.valueOf(type, words[index]);
		} catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
			throw new IllegalArgumentException(key + ": one of " + Arrays.toString(type.getEnumConstants()) + " expected");
		}
	}

	/**
	 * Returns null for a cell the file doesn't hold; the key uses the single-space form the
	 * constructor stores.
	 */
	private double[] cell(String kind, int... nums) {
		StringBuilder key = new StringBuilder(kind);
		for (int num : nums) {
			key.append(' ').append(num);
		}
		return data.get(key.toString());
	}

	/**
	 * @return the first axis of the acquisition trajectory
	 */
	public TrajectoryAxis getTrajectoryAxis() {
		return trajectoryAxis;
	}

	public EnumOrientation getOrientation() {
		return orientation;
	}

	// IIBSTServiceAdapter

	@Override
	public IModelUS getModel() {
		return this;
	}

	@Override
	public int getNbLigne() {
		return increments.length;
	}

	@Override
	public int getNbRafale(int numLig) {
		return nbRafales[numLig];
	}

	@Override
	public int getNbSequence() {
		return nbSequence;
	}

	@Override
	public int getNbTir() {
		return nbTir;
	}

	@Override
	public EUnit getIncrementUnite() {
		return incrementUnite;
	}

	@Override
	public EUnit getBalayageUnite() {
		return balayageUnite;
	}

	@Override
	public boolean hasAngle() {
		return angles != null;
	}

	@Override
	public double getDeltaIncElec(int numSeq) {
		return deltaIncElec[numSeq];
	}

	@Override
	public double getDeltaBalElec(int numSeq) {
		return deltaBalElec[numSeq];
	}

	/**
	 * Displayed cursors are the real ones.
	 */
	@Override
	public int[] getCorrespondingCursors(int[] displayedCursor) {
		// The very array given is returned, in both directions.
		return displayedCursor;
	}

	@Override
	public int[] getCorrespondingCursorsInv(int[] realCursor) {
		return realCursor;
	}

	@Override
	public boolean hasSommes() {
		return hasSommes;
	}

	@Override
	public boolean hasVoies() {
		return nbVoies > 0;
	}

	@Override
	public boolean hasPeaks() {
		return hasPeaks;
	}

	@Override
	public int getNbVoies(int numLig, int numRaf, int numSeq, int numTir) {
		return nbVoies;
	}

	@Override
	public double getTpsMin() {
		return tpsMin;
	}

	@Override
	public double getDt() {
		return dt;
	}

	@Override
	public int getNbEch() {
		return nbEch;
	}

	@Override
	public int getFirstEchNum() {
		return firstEchNum;
	}

	@Override
	public double[] getSomme(int numLig, int numRaf, int numSeq, int numTir) {
		double[] re = cell("somme", numLig, numRaf, numSeq, numTir);
		// An absent sum gives a fresh zero array of nbEch samples; a present one is the stored
		// array itself.
		return re == null ? new double[nbEch] : re;
	}

	@Override
	public double[] getVoie(int numLig, int numRaf, int numSeq, int numTir, int numVoi) {
		double[] re = cell("voie", numLig, numRaf, numSeq, numTir, numVoi);
		return re == null ? new double[nbEch] : re;
	}

	@Override
	public double[] getPeak(int numLig, int numRaf, int numSeq, int numTir) {
		double[] peak = cell("peak", numLig, numRaf, numSeq, numTir);
		// An absent peak gives amplitude 0 and time NaN, as the interface states.
		return peak == null ? new double[] {0, Double.NaN} : peak;
	}

	@Override
	public double getTpsEvtSync(int numLig, int numRaf, int numSeq, int numTir) {
		double[] t = cell("syncEvt", numLig, numRaf, numSeq, numTir);
		return t == null ? Double.NaN : t[0];
	}

	@Override
	public double getMaxSigValue() {
		return maxSig;
	}

	@Override
	public double getMinSigValue() {
		return minSig;
	}

	@Override
	public double getAmpReference() {
		return ampReference;
	}

	@Override
	public UserFrame3D getUserBounds() {
		return userBounds;
	}

	/**
	 * The file gives one control frame, the same at every grid position.
	 */
	@Override
	public double[] getRepereControle(int numLig, int numRaf) {
		// A copy is returned, so a caller changing it leaves the stored frame untouched for later
		// calls.
		return repereControle.clone();
	}

	@Override
	public GeomCylindr getGeomCylindr() {
		return geomCylindr;
	}

	@Override
	public void close() {
		closed = true;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	// IModelUS

	@Override
	public double getIncrement(int numLig) {
		return increments[numLig];
	}

	@Override
	public double getPasIncrement() {
		return pasIncrement;
	}

	@Override
	public double getBalayage(int numLig, int numRaf) {
		return balayages[numLig][numRaf];
	}

	@Override
	public int getNbBalayages(int numLig) {
		return nbRafales[numLig];
	}

	@Override
	public double getPasBalayage() {
		return pasBalayage;
	}

	@Override
	public double getAngle(int numTir) {
		// Valid only when hasAngle is true, since angles is null otherwise.
		return angles[numTir];
	}

	@Override
	public boolean isTOFDModel() {
		// parseBoolean is true only for "true", ignoring case, so an absent key or any other word
		// gives false.
		return Boolean.parseBoolean(header.get("tofd"));
	}

	@Override
	public double[] getCartesianControlOffsets() {
		// Copied like the control frame, so the stored offsets can't be changed through the
		// result.
		return cartesianOffsets.clone();
	}

	@Override
	public double[] getCylindricalControlOffsets() {
		return cylindricalOffsets.clone();
	}
}
