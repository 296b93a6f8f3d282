package fr.pelnenia.civavisu.us.ibst.data.acc;

import fr.pelnenia.ceaaccess.us.IDomainDefinition;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.civavisu.us.ibst.data.domains.EFixedCursorID;
import fr.pelnenia.xtools.dn.AInstanceNode;
import fr.pelnenia.xtools.dn.IDataNode;
import fr.pelnenia.xtools.dn.IInstanceNode;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.dn.intg.IIntegerNode;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.List;

public final class DomainDefinitionNodeProvider {

	private DomainDefinitionNodeProvider() {
	}

	/**
	 * @param curseurs the line, rafale, sequence, tir, sample and voie cursors; the rafale and sample
	 *            ones are not read
	 * @param balayage the balayage cursor: a fixed rafale is the nearest one of each line
	 * @param voie the fixing of the voie, or null for none
	 * @return the domain of the shots of the source, each level fixed to its cursor kept to that
	 *         number, the others whole; null without a source
	 */
	public static IInstanceNode<IDomainDefinition> buildDomainDefNode(final IInstanceNode<IIBSTSrc> srcNode,
			final IIntegerNode[] curseurs, final IROValueNode<Double> balayage, final IValueNode<EFixedCursorID> incMec,
			final IValueNode<EFixedCursorID> balMec, final IValueNode<EFixedCursorID> balElec,
			final IValueNode<EFixedCursorID> tir, final IValueNode<EFixedCursorID> voie) {
		final IDataNode[] cursors = { curseurs[0], balayage, curseurs[2], curseurs[3], curseurs[5] };
		final List<IValueNode<EFixedCursorID>> fixings = Arrays.asList(incMec, balMec, balElec, tir, voie);
		return new AInstanceNode<IDomainDefinition>() {
			{
				for (IDataNode node : cursors) {
					listenTo(node);
				}
				listenTo(srcNode);
				fixings.forEach(this::listenTo);
			}

			/**
			 * A cursor changes the domain only while its level is fixed.
			 */
			@Override
			protected void handlePropertyChangeEvent(PropertyChangeEvent evt) {
				int i = Arrays.asList(cursors).indexOf(evt.getSource());
				if (i < 0 || fixed(fixings.get(i))) {
					super.handlePropertyChangeEvent(evt);
				}
			}

			@Override
			protected IDomainDefinition newInstance() {
				final IIBSTSrc src = srcNode.getInstance();
				return src == null ? null : new IDomainDefinition() {

					@Override
					public int getStartIncMec() throws InterruptedException {
						return fixed(incMec) ? curseurs[0].getValue() : src.getFirstLigneNum();
					}

					@Override
					public int getNbIncMec() {
						return fixed(incMec) ? 1 : src.getNbLigne();
					}

					@Override
					public int getStartBalMec(int numIncMec) throws InterruptedException {
						int first = src.getFirstRafaleNum(numIncMec);
						return fixed(balMec) ? Math.max(first, Math.min(first + src.getNbRafale(numIncMec) - 1, src.getNumRafale(
								numIncMec, balayage.getValue()))) : first;
					}

					@Override
					public int getNbBalMec(int numIncMec) {
						return fixed(balMec) ? 1 : src.getNbRafale(numIncMec);
					}

					@Override
					public int getStartBalElec() throws InterruptedException {
						return fixed(balElec) ? curseurs[2].getValue() : src.getFirstSequenceNum();
					}

					@Override
					public int getNbBalElec() {
						return fixed(balElec) ? 1 : src.getNbSequence();
					}

					@Override
					public int getStartTir() throws InterruptedException {
						return fixed(tir) ? curseurs[3].getValue() : src.getFirstTirNum();
					}

					@Override
					public int getNbTir() {
						return fixed(tir) ? 1 : src.getNbTir();
					}

					@Override
					public int getStartChannel() {
						return fixed(voie) ? curseurs[5].getValue() : 0;
					}

					@Override
					public int getNbChannels() {
						return 1;
					}

					@Override
					public int getAllTirsCount() throws InterruptedException {
						int nb = 0;
						for (int lig = getStartIncMec(); lig < getStartIncMec() + getNbIncMec(); lig++) {
							nb += getNbBalMec(lig) * getNbBalElec() * getNbTir();
						}
						return nb;
					}
				};
			}
		};
	}

	private static boolean fixed(IValueNode<EFixedCursorID> node) {
		return node != null && node.getValue() == EFixedCursorID.CURSOR;
	}
}
