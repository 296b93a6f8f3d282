package fr.pelnenia.civavisu.mt.common.data;

import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMap;
import fr.pelnenia.xtools.geom.g1d.Interval;

import java.awt.image.IndexColorModel;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Classe utilitaire pour les IndexColorModel
 * 
 */
public final class IndexColorModelUtil
{
	// trace
	private static final Logger LOGGER = Logger.getLogger( IndexColorModelUtil.class.getName() );

	/**
	 * constructeur impossible
	 */
	private IndexColorModelUtil()
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Methode permettant de completer une palette de couleur qui sera utlisee pour le rendu de donnees. Selon la rampe
	 * definie, la palette de couleur fera ou non ressortir differentes informations.
	 * 
	 * @param colorMap palette des couleurs vers laquelle retourner une palette en prenant en compte la rampe
	 * @return New IndexColorModel result of modification of default IndexColorModel
	 */
	public static IndexColorModel buildIndexColorModel( final IRampColorMap colorMap )
	{
		// verification de l'integrite de la palette

		if( colorMap == null )
		{
			throw new IllegalArgumentException( "colorMap can't be null." );
		}

		final IndexColorModel colorModel = colorMap.getIndexColorModel();
		// The new tables keep the source palette size.
		final int nbCols = colorModel.getMapSize();

		final byte[] reds = new byte[nbCols];
		final byte[] greens = new byte[nbCols];
		final byte[] blues = new byte[nbCols];

		// recuperation des proprietes de la palette de couleur

		colorModel.getReds( reds );
		colorModel.getGreens( greens );
		colorModel.getBlues( blues );

		final Interval ramp = colorMap.getRamp();
		final Interval domain = colorMap.getDomain();
		final IRampColorMap.RampShape rampShape = colorMap.getRampShape();

		final double rMin = ramp.getMin();
		final double rMax = ramp.getMax();

		final double maxDomain = domain.getMax();

		int minIndex, maxIndex;

		// calcul de la nouvelle table de couleurs a partir de l'ancienne

		final byte[] newReds = new byte[nbCols];
		final byte[] newGreens = new byte[nbCols];
		final byte[] newBlues = new byte[nbCols];

		switch( rampShape )
		{
		case SYMETRIC:

			// calcul des indices de palette

			minIndex = (int)( ( rMin * nbCols ) / maxDomain );
			maxIndex = (int)( ( rMax * nbCols ) / maxDomain );

			// remplissage des bornes de la palette de self

			if( minIndex >= 0 )
			{
				Arrays.fill( newReds, 0, minIndex, reds[0] );
				Arrays.fill( newGreens, 0, minIndex, greens[0] );
				Arrays.fill( newBlues, 0, minIndex, blues[0] );
			}

			if( maxIndex <= nbCols )
			{
				Arrays.fill( newReds, maxIndex, nbCols, reds[nbCols - 1] );
				Arrays.fill( newGreens, maxIndex, nbCols, greens[nbCols - 1] );
				Arrays.fill( newBlues, maxIndex, nbCols, blues[nbCols - 1] );
			}

			// remplissage de la palette

			if( maxIndex > minIndex )
			{
				// indice de la palette considere

				int indexColor;

				// occurence pour le calcul de l'avancement sur la table des
				// couleurs

				final double indexStep = (double)nbCols / (double)( maxIndex - minIndex );

				// avancement sur la palette de self

				indexColor = Math.max( minIndex, 0 );

				// The whole source palette is squeezed into [minIndex, maxIndex). With the numbers
				// above, the step is 256/128 = 2, so every second source colour is used. The colours
				// before index 0 are skipped.
				int ind = 0;
				int i = indexColor - minIndex;

				// Stops at nbCols, so a ramp reaching past the domain is clipped.
				while( ( indexColor < maxIndex ) && ( indexColor < nbCols ) )
				{
					ind = (int)( i * indexStep );
					newReds[indexColor] = reds[ind];
					newGreens[indexColor] = greens[ind];
					newBlues[indexColor] = blues[ind];

					indexColor++;
					i++;
				}
			}
			break;

		case LINEAR:

			final double minDomain = domain.getMin();

			// LINEAR measures the ramp within [minDomain, maxDomain]. With domain -50..50, ramp
			// 0..50 and 256 colours, this gives minIndex 128 and maxIndex 256.
			if( maxDomain >= minDomain )
			{
				// calcul des indices de palette

				minIndex = (int)( nbCols * ( ( rMin - minDomain ) / ( maxDomain - minDomain ) ) );
				maxIndex = (int)( nbCols * ( ( rMax - minDomain ) / ( maxDomain - minDomain ) ) );

				// remplissage des bornes de la palette de self

				if( minIndex >= 0 )
				{
					Arrays.fill( newReds, 0, minIndex, reds[0] );
					Arrays.fill( newGreens, 0, minIndex, greens[0] );
					Arrays.fill( newBlues, 0, minIndex, blues[0] );
				}

				if( maxIndex <= nbCols )
				{
					Arrays.fill( newReds, maxIndex, nbCols, reds[nbCols - 1] );
					Arrays.fill( newGreens, maxIndex, nbCols, greens[nbCols - 1] );
					Arrays.fill( newBlues, maxIndex, nbCols, blues[nbCols - 1] );
				}

				// remplissage de la palette

				if( maxIndex > minIndex )
				{
					// indice de la palette considere

					int indexColor;

					// occurence pour le calcul de l'avancement sur la table
					// des couleurs

					final double indexStep = (double)nbCols / (double)( maxIndex - minIndex );

					// avancement sur la palette de self

					// A ramp starting below the domain is clipped: the colours before index 0 are
					// skipped.
					indexColor = Math.max( minIndex, 0 );

					int ind = 0;
					int i = indexColor - minIndex;

					while( ( indexColor < maxIndex ) && ( indexColor < nbCols ) )
					{
						ind = (int)( i * indexStep );
						newReds[indexColor] = reds[ind];
						newGreens[indexColor] = greens[ind];
						newBlues[indexColor] = blues[ind];

						indexColor++;
						i++;
					}
				}
			}
			else
			{
				// calcul des indices de palette

				minIndex = (int)( nbCols * ( ( rMin - maxDomain ) / ( minDomain - maxDomain ) ) );
				// When the domain is given with max below min, fractions are taken from maxDomain.
				// The first colour fills from minIndex upward, the last colour fills below
				// maxIndex, and the source palette is read backwards.
				maxIndex = (int)( nbCols * ( ( rMax - maxDomain ) / ( minDomain - maxDomain ) ) );

				// remplissage des bornes de la palette de self

				if( minIndex <= nbCols )
				{
					Arrays.fill( newReds, minIndex, nbCols, reds[0] );
					Arrays.fill( newGreens, minIndex, nbCols, greens[0] );
					Arrays.fill( newBlues, minIndex, nbCols, blues[0] );
				}

				if( maxIndex >= 0 )
				{
					Arrays.fill( newReds, 0, maxIndex, reds[nbCols - 1] );
					Arrays.fill( newGreens, 0, maxIndex, greens[nbCols - 1] );
					Arrays.fill( newBlues, 0, maxIndex, blues[nbCols - 1] );
				}

				// remplissage de la palette

				if( minIndex > maxIndex )
				{
					// indice de la palette considere

					int indexColor;

					// occurence pour le calcul de l'avancement sur la table
					// des couleurs

					final double indexStep = (double)nbCols / (double)( minIndex - maxIndex );

					// avancement sur la palette de self

					indexColor = Math.max( maxIndex, 0 );

					int i = indexColor - maxIndex;

					while( ( indexColor < minIndex ) && ( indexColor < nbCols ) )
					{
						newReds[indexColor] = reds[nbCols - 1 - (int)( i * indexStep )];
						newGreens[indexColor] = greens[nbCols - 1 - (int)( i * indexStep )];
						newBlues[indexColor] = blues[nbCols - 1 - (int)( i * indexStep )];

						indexColor++;
						i++;
					}
				}
			}
			break;

		case ANTISYMETRIC:

			// Only even sizes are handled. An odd size, like the default case, leaves every entry
			// at zero.
			if( nbCols % 2 == 0 )
			{
				// moitie de celle de la table de couleurs de self

				final int semiNbCols = (int)( nbCols * 0.5 );

				// calcul des indices de palette

				minIndex = (int)( rMin * ( semiNbCols - 1 ) / maxDomain );
				// The palette is split into two halves around semiNbCols, and the ramp is measured
				// as distance from the centre. With 256 colours, maxDomain 100 and ramp 20..80,
				// this gives minIndex 25 and maxIndex 101.
				maxIndex = (int)( rMax * ( semiNbCols - 1 ) / maxDomain );

				// remplissage des bornes de la palette de self

				if( minIndex >= 0 )
				{
					// Entries within minIndex of the centre take the centre colours:
					// reds[semiNbCols] above the centre, reds[semiNbCols - 1] below it.
					int position = semiNbCols;
					Arrays.fill( newReds, position, Math.min( position + minIndex, nbCols - 1 ), reds[position] );
					Arrays.fill( newGreens, position, Math.min( position + minIndex, nbCols - 1 ), greens[position] );
					Arrays.fill( newBlues, position, Math.min( position + minIndex, nbCols - 1 ), blues[position] );

					position--;
					Arrays.fill( newReds, Math.max( position - minIndex, 0 ), position + 1, reds[position] );
					Arrays.fill( newGreens, Math.max( position - minIndex, 0 ), position + 1, greens[position] );
					Arrays.fill( newBlues, Math.max( position - minIndex, 0 ), position + 1, blues[position] );
				}

				if( maxIndex < semiNbCols )
				{
					int maxPosition = nbCols - 1;
					// Entries farther than maxIndex from the centre take the end colours of the
					// palette.
					int diff = ( semiNbCols - 1 ) - maxIndex;
					Arrays.fill( newReds, Math.max( maxPosition - diff, 0 ), nbCols, reds[maxPosition] );
					Arrays.fill( newGreens, Math.max( maxPosition - diff, 0 ), nbCols, greens[maxPosition] );
					Arrays.fill( newBlues, Math.max( maxPosition - diff, 0 ), nbCols, blues[maxPosition] );

					Arrays.fill( newReds, 0, Math.min( diff, semiNbCols - 1 ), reds[0] );
					Arrays.fill( newGreens, 0, Math.min( diff, semiNbCols - 1 ), greens[0] );
					Arrays.fill( newBlues, 0, Math.min( diff, semiNbCols - 1 ), blues[0] );
				}

				// remplissage de la palette partie negative

				if( maxIndex > minIndex )
				{
					// indice de la palette considere

					int indexColor;

					// occurence pour le calcul de l'avancement sur la table
					// des couleurs

					final double indexStep = (double)( semiNbCols - 1 ) / (double)( maxIndex - minIndex );

					// avancement sur la palette de self

					indexColor = ( semiNbCols - 1 ) - maxIndex;

					int ind = 0;
					int i = 0;

					// The lower half is written from (semi-1)-maxIndex up to (semi-1)-minIndex,
					// reading the source from index 0 upward with the shared step. The upper half
					// mirrors this from semiNbCols.
					while( ( indexColor < ( ( ( semiNbCols - 1 ) - minIndex ) ) ) && ( indexColor < semiNbCols ) )
					{
						ind = (int)( i * indexStep );
						newReds[indexColor] = reds[ind];
						newGreens[indexColor] = greens[ind];
						newBlues[indexColor] = blues[ind];

						indexColor++;
						i++;
					}

					// remplissage de la palette partie positive

					indexColor = semiNbCols + minIndex;

					int j = 0;

					while( ( indexColor < ( semiNbCols + maxIndex ) ) && ( indexColor < nbCols ) )
					{
						ind = (int)( semiNbCols + ( j * indexStep ) );
						newReds[indexColor] = reds[ind];
						newGreens[indexColor] = greens[ind];
						newBlues[indexColor] = blues[ind];

						indexColor++;
						j++;
					}
				}
			}
			break;

		default:
			// Leaves the new palette all zero.
			LOGGER.warning( "Calcul palette non supporté." );
		}

		// Index 0 of the new palette is the fully transparent entry.
		return new IndexColorModel( 8, nbCols, newReds, newGreens, newBlues, 0 );
	}
}
