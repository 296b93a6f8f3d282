/*
 * Exercises the ibst source on the sample file and on edited copies written to a temporary
 * directory. A signal data part saves its amplitude caches to disk, and a part over a file with
 * its signal lines removed reads them back. Specimen unit nodes follow the control offsets of the
 * current source. A domain walk visits cells in a fixed order, with the same values on a second
 * walk. A scan with decreasing angles numbers its tirs from its first angle.
 */
package fr.pelnenia.civavisu.src.ibst;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.pelnenia.ceaaccess.us.IDomainDefinition;
import fr.pelnenia.civa.util.Flags;
import fr.pelnenia.civavisu.src.ibst.dataaccessor.IDataAccessor;
import fr.pelnenia.civavisu.src.ibst.dataaccessor.IDataAccessorIterator;
import fr.pelnenia.civavisu.us.ibst.util.ASpecimenUnitNode;
import fr.pelnenia.common.util.units.IUnitNode;

class IbstSrcTest {

	/**
	 * Relative path, resolved against the working directory, so the tests expect to run from the
	 * project root.
	 */
	private static final Path SAMPLE = Path.of("src/main/resources/fr/pelnenia/civavisu/src/ibst/sample.ibst");

	/**
	 * Builds a grid part and a signal data part over one shared IbstFileAdapter of the file.
	 */
	private static IbstAdapterSignalDataPart part(Path file) throws Exception {
		IbstFileAdapter adapter = new IbstFileAdapter(file);
		return new IbstAdapterSignalDataPart(new IbstGridPart(adapter), adapter);
	}

	@Test
	void theDiskCacheGivesBackTheValuesSaved(@TempDir Path dir) throws Exception {
		IbstAdapterSignalDataPart saved = part(SAMPLE);
		// These calls compute the values asked for later before saveTo writes them under the
		// prefix "s.".
		saved.getAbsMaxTir(1, 2, 0, 0);
		saved.getTimeOfSyncEvt(1, 2, 0, 0);
		saved.getMaxVoie(1, 2, 0, 1, 0);
		saved.saveTo(dir.toFile(), "s.");
		Path blank = dir.resolve("blank.ibst");
		// In multiline mode, blanks every line starting with somme, voie or syncEvt, so the loaded
		// part can get those values only from the files saved in dir.
		Files.writeString(blank, Files.readString(SAMPLE).replaceAll("(?m)^(somme|voie|syncEvt) .*$", ""));
		IbstAdapterSignalDataPart loaded = part(blank);
		loaded.loadFrom(dir.toFile(), "s.");
		// getTpsMaxTir and getTpsMaxVoie were never called on the saved part, yet they come back
		// as 6.5, so the time of each maximum is saved along with it.
		assertEquals(0.9, loaded.getAbsMaxTir(1, 2, 0, 0), 1e-9);
		assertEquals(6.5, loaded.getTpsMaxTir(1, 2, 0, 0), 1e-9);
		assertEquals(6, loaded.getTimeOfSyncEvt(1, 2, 0, 0));
		assertEquals(0.4, loaded.getMaxVoie(1, 2, 0, 1, 0), 1e-9);
		assertEquals(6.5, loaded.getTpsMaxVoie(1, 2, 0, 1, 0), 1e-9);
		// A cell that was never computed or saved reads back as 0.
		assertEquals(0, loaded.getAbsMaxTir(0, 0, 0, 0));
	}

	@Test
	void specimenUnitsFollowTheControlOffsetsOfTheModel(@TempDir Path dir) throws Exception {
		Path moved = dir.resolve("moved.ibst");
		// In the copy, the cartesian x offset moves from 2 to 7 and the cylindrical offset from 90
		// to 0.
		Files.writeString(moved, Files.readString(SAMPLE).replace("cartesianControlOffsets = 2 4 0", "cartesianControlOffsets = 7 4 0")
				.replace("cylindricalControlOffsets = 0 0 90", "cylindricalControlOffsets = 0 0 0"));
		IbstSrc first = new IbstSrc(new IbstFileAdapter(SAMPLE));
		IbstSrc second = new IbstSrc(new IbstFileAdapter(moved));
		SwingUtilities.invokeAndWait(() -> {
			IbstSrcNode node = new IbstSrcNode();
			node.setSource(first);
			IUnitNode x = ASpecimenUnitNode.buildCartesianXUnitNode(node);
			IUnitNode theta = ASpecimenUnitNode.buildCylindricalThetaUnitNode(node);
			// Offset 2: raw 12 is displayed as 10 and back. For theta, pi rad is displayed as 180
			// degrees minus the offset of 90, giving 90.
			assertEquals(10, x.getValue().getDisplayed(12), 1e-9);
			assertEquals(12, x.getValue().getRaw(10), 1e-9);
			assertEquals(90, theta.getValue().getDisplayed(Math.PI), 1e-9);
			assertEquals(Math.PI, theta.getValue().getRaw(90), 1e-9);
			// Switching the node's source updates the same unit nodes: 12 - 7 = 5, and 180 - 0 =
			// 180.
			node.setSource(second);
			assertEquals(5, x.getValue().getDisplayed(12), 1e-9);
			assertEquals(180, theta.getValue().getDisplayed(Math.PI), 1e-9);
		});
	}

	/**
	 * The first walk reads the signals and fills the amplitude caches; the second walks the caches.
	 */
	@Test
	void aDomainIsWalkedChannelFirstThenTirSequenceRafaleAndLine() throws Exception {
		IbstAdapterSignalDataPart part = part(SAMPLE);
		// IncMec 1 and 2, three BalMec each starting at IncMec - 1, one BalElec, two tirs and one
		// channel: 2 × 3 × 2 = 12 cells.
		IDomainDefinition lines1to2 = new IDomainDefinition() {
			public int getStartIncMec() { return 1; }
			public int getNbIncMec() { return 2; }
			public int getStartBalMec(int numIncMec) { return numIncMec - 1; }
			public int getNbBalMec(int numIncMec) { return 3; }
			public int getStartBalElec() { return 0; }
			public int getNbBalElec() { return 1; }
			public int getStartTir() { return 0; }
			public int getNbTir() { return 2; }
			public int getStartChannel() { return 0; }
			public int getNbChannels() { return 1; }
			public int getAllTirsCount() { return 12; }
		};
		// Both passes must give the same cells.
		for (int pass = 0; pass < 2; pass++) {
			List<String> cells = new ArrayList<>();
			IDataAccessorIterator it = part.getDataAccessorIterator(lines1to2, Flags.valueOf(1), 0);
			while (it.hasNext()) {
				IDataAccessor a = it.next();
				// Each cell is written as its IncMec, BalMec and tir numbers, then the two
				// positions, the max value and the time of flight; Locale.ROOT keeps a dot as the
				// decimal mark.
				cells.add(String.format(Locale.ROOT, "%d%d%d@%.1f/%.1f=%.1f,%.1f", a.getNumIncMec(), a.getNumBalMec(), a.getNumTir(),
						a.getPosIncMec(), a.getPosBalMec(), a.getMaxTirValue(), a.getTimeOfFlightValue()));
			}
			assertEquals(12, cells.size());
			// Tir varies fastest, then BalMec: for IncMec 1 the cells run (0,0) (0,1) (1,0) (1,1)
			// (2,0) (2,1), so index 5 is "121", and index 11 is IncMec 2, BalMec 3, tir 1.
			assertEquals("100@2.0/0.0=0.4,7.8", cells.get(0));
			assertEquals("121@2.0/3.0=0.7,6.5", cells.get(5));
			assertEquals("231@4.0/4.5=0.4,7.8", cells.get(11));
		}
	}

	@Test
	void theTirsOfADecreasingAngleScanAreNumberedFromItsFirstAngle(@TempDir Path dir) throws Exception {
		Path decreasing = dir.resolve("decreasing.ibst");
		// With the angles reversed to 10 then 0, tir 0 is the one at angle 10.
		Files.writeString(decreasing, Files.readString(SAMPLE).replace("angle = 0 10", "angle = 10 0"));
		IbstGridPart grid = new IbstGridPart(new IbstFileAdapter(decreasing));
		assertEquals(0, grid.getNumTir(10));
		assertEquals(1, grid.getNumTir(0));
	}
}
