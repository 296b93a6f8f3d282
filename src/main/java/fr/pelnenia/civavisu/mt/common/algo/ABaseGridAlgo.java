package fr.pelnenia.civavisu.mt.common.algo;

import fr.pelnenia.civa.util.IInterruptedIterator;
import fr.pelnenia.civavisu.core.graph.IDataProgress;
import fr.pelnenia.xtools.util.TaskSerializer;

import java.awt.Rectangle;

public abstract class ABaseGridAlgo<R extends IAlgoGridResult, DA extends ISample, CELLDATA> implements IGridAlgo<R>
{

	private boolean isGridReady = false;

	// Projector
	private IProjector<DA> proj;

	// Grid
	private IGrid<DA, CELLDATA> grid;
	// Accessor
	private IAccessor<DA> accessor;

	// Gridded Data
	private R result;

	protected void internalSetResult( R result )
	{
		this.result = result;
	}

	/**
	 * Builds the result lazily. getResult does not build it and may return null.
	 */
	protected final R internalGetAlgoResult()
	{
		if( result == null )
			result = buildAlgoResult();
		return result;
	}

	protected abstract R buildAlgoResult();

	@Override
	public final R getResult()
	{
		return result;
	}

	/**
	 * Remet a zero la grille et, s'il existe, le resultat
	 */
	public final void resetGrid()
	{
		if( null != grid )
		{
			grid.reset();

			if( result != null )
			{
				// RAZ de la matrice
				result.reset();
			}
		}
	}

	public final void build( IDataProgress dp ) throws InterruptedException
	{
		Rectangle gridUpdateROI = updateGrid( dp );

		// TODO supprimer le rasterize sans IAlgoGridResult
		internalSetResult( rasterize( gridUpdateROI ) );
	}

	public final void rebuild() throws InterruptedException
	{
		if( null != getGrid() )
		{
			// The result is dropped first, so rasterize covers the whole grid from scratch.
			// getGrid builds the grid if needed, so this only skips when buildGrid gives null.
			resetResult();
			internalSetResult( rasterize( new Rectangle( getGrid().getWidth(), getGrid().getHeight() ) ) );
		}
	}

	@Override
	public R build( R result, IDataProgress dp ) throws InterruptedException
	{
		Rectangle gridUpdateROI = updateGrid( dp );
		internalSetResult( rasterize( result, gridUpdateROI ) );

		// Returns the argument, while the value from rasterize is the one stored.
		return result;
	}

	public R rebuild( R result ) throws InterruptedException
	{
		internalSetResult( rasterize( result, new Rectangle( getGrid().getWidth(), getGrid().getHeight() ) ) );
		return result;
	}

	public R rebuild( R result, Rectangle roi ) throws InterruptedException
	{
		internalSetResult( rasterize( result, roi ) );
		return result;
	}

	protected final void resetResult()
	{
		result = null;
	}

	/**
	 * Remplit la grille
	 * 
	 * @param dp DataProgress used to notify progress of the process
	 * @throws InterruptedException If the thread is interrupted
	 */
	protected final Rectangle updateGrid( IDataProgress dp ) throws InterruptedException
	{
		IProjector<DA> proj = getProjector();

		// Without a projector, the grid and isGridReady are left as they were and an empty
		// rectangle is returned.
		if( proj == null )
		{
			return new Rectangle( 0, 0, 0, 0 );
		}

		// Stays false while cells are written. An InterruptedException leaves it false, and only a
		// completed pass sets it back to true.
		isGridReady = false;

		// Parcourt les points de mesures
		IInterruptedIterator<DA> dataIt = getAccessor().getDataIterator();
		// Position dans la grille
		int jMin = Integer.MAX_VALUE;
		int iMin = Integer.MAX_VALUE;
		int jMax = Integer.MIN_VALUE;
		int iMax = Integer.MIN_VALUE;

		// rapidite
		IGrid<DA, CELLDATA> grid = getGrid();
		// Both objects are reused for every point. Values read after fonctionProjection are
		// whatever it left for the current point.
		CellCoord projCoord = new CellCoord(); // Evite une allocation a chaque
		// boucle
		Output ret = new Output();
		int cpt = 0;
		while( dataIt.hasNext() )
		{
			// The interrupt check and progress update run once per 10000 points, and only when a
			// progress sink is given. The fraction is NaN because the iterator gives no total
			// count.
			if( null != dp && ++cpt > 10000 )
			{
				TaskSerializer.checkInterrupt();
				dp.setProgressFraction( Double.NaN );
				cpt = 0;
			}

			CELLDATA newDataCell;
			CELLDATA oldDataCell = null;

			// Recuperer les donnees
			DA curData = dataIt.next();
			// Appel de la fonction de projection (donnees, cellule de la grille
			// atteinte, shape autour du point projete)
			proj.fonctionProjection( grid, curData, projCoord, ret );

			// Si le point est dans la zone de la grille
			if( ret.position == Output.EPosition.INSIDE )
			{

				// avant (tour precedents)
				boolean newCellData = false;
				@SuppressWarnings( "unchecked" )
				Cell<CELLDATA> cell = grid.internalGetCellAt( projCoord.i, projCoord.j );
				if( null != cell && cell.isActive() )
				{
					oldDataCell = cell.getData();
					// Mise a jour d'une donnee existante. Appel de la fonction
					newDataCell = fonctionSelection( oldDataCell, curData, ret );
					newCellData = true;
				}
				else if( null != cell && !cell.isActive() )
				{
					oldDataCell = cell.getData();
					// On active une cellule existante mais non utilise fautement (precedente activation dans les zones
					// des donnees mais plus dans le roi
					newDataCell = grid.createData( curData, ret, oldDataCell );
					cell.setKernel( ret.kernel );
					cell.setActive( true );
					newCellData = true;
				}
				else
				{
					// on cree une nouvelle. On ne peut pas la pre-allouer
					newDataCell = grid.createData( curData, ret );
					newCellData = true;
				}

				// Mis a jour de la zone de la grille dans laquelle se trouve
				// des donnees
				if( newCellData )
				{
					iMin = iMin < projCoord.i ? iMin : projCoord.i;
					jMin = jMin < projCoord.j ? jMin : projCoord.j;
					iMax = iMax > projCoord.i ? iMax : projCoord.i;
					jMax = jMax > projCoord.j ? jMax : projCoord.j;

					// on ne remplace la cellule que si la donnee a change
					if( newDataCell != oldDataCell )
						grid.putCell( new Cell<CELLDATA>( projCoord.i, projCoord.j, newDataCell, ret.kernel ) );
				}
			}

			// Si le point est proche de la grille, mais en dehors
			else if( ret.position == Output.EPosition.NEAR )
			{
				oldDataCell = grid.getExternalData( projCoord );
				newDataCell = oldDataCell != null ? fonctionSelection( oldDataCell, curData, ret ) : grid
						.createData( curData, ret );
				// on ne remplace la cellule que si la donnee a change
				if( newDataCell != oldDataCell )
					grid.putExternalCell( new Cell<CELLDATA>( projCoord.i, projCoord.j, newDataCell, ret.kernel ) );
			}

		}
		// No point landed INSIDE (empty iterator, or only FAR/NEAR points), so the bounds collapse
		// to 0 and the rectangle becomes 1x1 at the origin.
		if( iMin == Integer.MAX_VALUE )
		{
			iMin = jMax = iMax = jMin = 0;
		}

		isGridReady = true;

		// Bounds are inclusive, hence the +1. For example, cells i = 3..5 give x = 3, width = 3.
		return new Rectangle( iMin, jMin, iMax - iMin + 1, jMax - jMin + 1 );
	}

	public final boolean isGridReady()
	{
		return isGridReady;
	}

	protected final IProjector<DA> getProjector() throws InterruptedException
	{
		if( proj == null )
			proj = buildProjector();
		return proj;
	}

	public final IGrid<DA, CELLDATA> getGrid()
	{
		if( grid == null )
			grid = buildGrid();
		return grid;
	}

	protected final IAccessor<DA> getAccessor()
	{
		if( accessor == null )
			accessor = buildAccessor();
		return accessor;
	}

	protected abstract IProjector<DA> buildProjector() throws InterruptedException;

	protected abstract IGrid<DA, CELLDATA> buildGrid();

	protected abstract IAccessor<DA> buildAccessor();

	/**
	 * transforms data grid values to element plug values
	 * 
	 * @param roi area of the grid to transform
	 */
	@Deprecated
	protected abstract R rasterize( Rectangle roi )
			throws InterruptedException;

	protected abstract R rasterize( R result, Rectangle roi )
			throws InterruptedException;

	/**
	 * selection data, keep, discard, define
	 * 
	 * @param oldData old Data cell
	 * @param data new Data
	 * @return new Data cell
	 */
	protected abstract CELLDATA fonctionSelection( CELLDATA oldData, DA data, Output position );

	public static class Output
	{
		public enum EPosition
		{
			/**
			 * Data is inside the grid
			 */
			INSIDE,
			/**
			 * Data is too far away
			 */
			FAR,
			/**
			 * Data is near but outside of the grid
			 */
			NEAR;
		}

		/**
		 * Defaults to FAR with no kernel.
		 */
		public EPosition position = EPosition.FAR;

		public IShape kernel = null;

		public Output()
		{
			// Do nothing
		}

		public Output( final EPosition p_position )
		{
			position = p_position;
		}

		public Output( final EPosition p_position, final IShape p_kernel )
		{
			position = p_position;
			kernel = p_kernel;
		}

		public Output( final EPosition p_position, final int p_kernelWidth, final int p_kernelHeight )
		{
			position = p_position;
			// Kernel centred on the cell. Width 5 gives x = -2 (cells -2..2), and width 4 gives x
			// = -2 (cells -2..1).
			kernel = new RectShape( new Rectangle( -p_kernelWidth / 2, -p_kernelHeight / 2, p_kernelWidth, p_kernelHeight ) );
		}

		public void setKernel( final int p_kernelWidth, final int p_kernelHeight )
		{
			kernel = new RectShape( new Rectangle( -p_kernelWidth / 2, -p_kernelHeight / 2, p_kernelWidth, p_kernelHeight ) );
		}
	}

}
