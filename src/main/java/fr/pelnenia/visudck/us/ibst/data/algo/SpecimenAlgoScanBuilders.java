/*
 * Maps a projection-plane choice to a builder whose scan projects each 3D acquisition point onto a
 * 2D plot point. getBuilder picks one of five builders. Each build call returns an AAlgoScan
 * subclass, and its buildProjector reads the source's depth reference and returns an
 * ASimplifiedTrueProjector. That projector caches the two shear terms of the context transform
 * once. For each point it writes the two plane coordinates into pt, swaps them when both shear
 * terms are non-zero, and for some planes also sets the acquisition depth; every getProjection
 * here returns true.
 */
package fr.pelnenia.visudck.us.ibst.data.algo;

import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMap;
import fr.pelnenia.civavisu.mt.common.algo.IAccessor;
import fr.pelnenia.civavisu.mt.common.algo.IProjector;
import fr.pelnenia.civavisu.mt.common.filling.FillingProcessor;
import fr.pelnenia.civavisu.src.ibst.GeomCylindr;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.civavisu.us.common.algo.AGridAlgo;
import fr.pelnenia.civavisu.us.common.algo.ASimplifiedTrueProjector;
import fr.pelnenia.civavisu.us.common.algo.CellData;
import fr.pelnenia.civavisu.us.common.scan.cscan.DataAcquisition;
import fr.pelnenia.visudck.core.ui.serv.IDisplayedDataService;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public final class SpecimenAlgoScanBuilders
{

	/**
	 * Any value other than the five listed reaches the default and throws
	 * UnsupportedOperationException. A null planProj throws NullPointerException at the switch
	 * itself.
	 */
	public static final IAlgoBuilder getBuilder(final IAlgoScan.PLANPROJ planProj)
	{
		switch (planProj)
		{
			case XY:
				return getXYBuilder();
			case YZ:
				return getYZBuilder();
			case XZ:
				return getXZBuilder();
			case YR:
				return getYRBuilder();
			case YTheta:
				return getYThetaBuilder();
			default:
				throw new UnsupportedOperationException();
		}
	}

	/**
	 * XY plane: plots x against y and records depth as z measured from the depth reference.
	 */
	private static final IAlgoBuilder getXYBuilder()
	{
		return new IAlgoBuilder()
		{
			@Override
			public IAlgoScan<CellData> build(final IProjectorFactory projectorFactory, final IIBSTSrc ibstSrc, final IAccessor<DataAcquisition> accessor, final CoordContext ctx, final IDisplayedDataService.DisplayedData displayedData, final IRampColorMap.RampShape rampShape, final FillingProcessor.FillingAlgo fillingAlgo, final AGridAlgo.CritereCumul critereCumul)
			{
				// The scan gets every build argument except projectorFactory; buildProjector below
				// supplies this plane's projection.
				return new AAlgoScan(ibstSrc, ctx, displayedData, rampShape, fillingAlgo, accessor, critereCumul)
				{
					@Override
					protected IProjector<DataAcquisition> buildProjector() throws InterruptedException
					{
						final IIBSTSrc src = getSrc();

						// Read from the source's user bounds each time a projector is built, then
						// passed to the projector constructor.
						final double tmpDepthRef = src.getUserBoundsReference().getDepthRef();

						return new ASimplifiedTrueProjector(tmpDepthRef, ctx)
						{

							// Performance Opt
							private final double ctxShearX;
							// Both shear terms are copied once from the context's local transform
							// when the projector is created, so later changes to that transform do
							// not reach this projector.
							private final double ctxShearY;
							{
								final AffineTransform ctxTransform = ctx.getLocalTransform();
								ctxShearX = ctxTransform.getShearX();
								ctxShearY = ctxTransform.getShearY();
							}

							@Override
							protected boolean getProjection(final double x, final double y, final double z, final DataAcquisition dataAcq, final double depthRef, final Point2D pt)
							{
								// The coordinates are swapped only when both shear terms are
								// non-zero. A quarter-turn rotation has shear terms -1 and 1 and
								// plots (y, x). A pure scale has both terms at zero and plots (x,
								// y), and a transform with only one non-zero shear term also keeps
								// the plain order.
								if ((ctxShearX != 0) && (ctxShearY != 0))
								{
									// Special process rotation image
									pt.setLocation((float) y, (float) x);
								}
								else
								{
									// Affiche projection
									pt.setLocation((float) x, (float) y);
								}

								if (dataAcq != null)
								{
									// Depth is z minus the reference, e.g. z = 12 and depthRef =
									// 10 give 2, and it is negative when z is below the reference.
									// If no acquisition is passed, the depth is skipped and only
									// pt is filled.
									dataAcq.setDepth((float) (z - depthRef));
								}
								return true;
							}

						};
					};
				};
			}
		};
	}

	/**
	 * YZ plane: plots y against z and uses the same z-based depth as the XY builder.
	 */
	private static final IAlgoBuilder getYZBuilder()
	{
		return new IAlgoBuilder()
		{
			@Override
			public IAlgoScan<CellData> build(final IProjectorFactory projectorFactory, final IIBSTSrc ibstSrc, final IAccessor<DataAcquisition> accessor, final CoordContext ctx, final IDisplayedDataService.DisplayedData displayedData, final IRampColorMap.RampShape rampShape, final FillingProcessor.FillingAlgo fillingAlgo, final AGridAlgo.CritereCumul critereCumul)
			{
				return new AAlgoScan(ibstSrc, ctx, displayedData, rampShape, fillingAlgo, accessor, critereCumul)
				{
					@Override
					protected IProjector<DataAcquisition> buildProjector() throws InterruptedException
					{
						final IIBSTSrc src = getSrc();

						final double tmpDepthRef = src.getUserBoundsReference().getDepthRef();

						return new ASimplifiedTrueProjector(tmpDepthRef, ctx)
						{

							// Performance Opt
							private final double ctxShearX;
							private final double ctxShearY;
							{
								final AffineTransform ctxTransform = ctx.getLocalTransform();
								ctxShearX = ctxTransform.getShearX();
								ctxShearY = ctxTransform.getShearY();
							}

							@Override
							protected boolean getProjection(final double x, final double y, final double z, final DataAcquisition dataAcq, final double depthRef, final Point2D pt)
							{
								// Same swap rule as the XY projector: (z, y) when both shear terms
								// are non-zero, otherwise (y, z).
								if ((ctxShearX != 0) && (ctxShearY != 0))
								{
									// Special process for rotation image
									pt.setLocation((float) z, (float) y);
								}
								else
								{
									// Affiche projection
									pt.setLocation((float) y, (float) z);
								}

								if (dataAcq != null)
								{
									dataAcq.setDepth((float) (z - depthRef));
								}
								return true;
							}

						};
					};
				};
			}
		};
	}

	/**
	 * XZ plane: plots x against z and, unlike the XY and YZ projectors, never writes a depth into
	 * the acquisition.
	 */
	private static final IAlgoBuilder getXZBuilder()
	{
		return new IAlgoBuilder()
		{
			@Override
			public IAlgoScan<CellData> build(final IProjectorFactory projectorFactory, final IIBSTSrc ibstSrc, final IAccessor<DataAcquisition> accessor, final CoordContext ctx, final IDisplayedDataService.DisplayedData displayedData, final IRampColorMap.RampShape rampShape, final FillingProcessor.FillingAlgo fillingAlgo, final AGridAlgo.CritereCumul critereCumul)
			{
				return new AAlgoScan(ibstSrc, ctx, displayedData, rampShape, fillingAlgo, accessor, critereCumul)
				{
					final boolean isCylindric = getSrc().isCylindricGeometry();
					final boolean isExternal = isCylindric && (getSrc().getGeomCylindr().getTypeControle() == GeomCylindr.TypeControle.EXTERIEUR);

					@Override
					protected IProjector<DataAcquisition> buildProjector() throws InterruptedException
					{
						final IIBSTSrc src = getSrc();

						final double tmpDepthRef = src.getUserBoundsReference().getDepthRef();

						return new ASimplifiedTrueProjector(tmpDepthRef, ctx)
						{
							// Performance Opt
							private final double ctxShearX;
							private final double ctxShearY;
							{
								final AffineTransform ctxTransform = ctx.getLocalTransform();
								ctxShearX = ctxTransform.getShearX();
								ctxShearY = ctxTransform.getShearY();
							}

							@Override
							protected boolean getProjection(final double x, final double y, final double z, final DataAcquisition dataAcq, final double depthRef, final Point2D pt)
							{
								if ((ctxShearX != 0) && (ctxShearY != 0))
								{
									// Special process rotation image
									pt.setLocation((float) z, (float) x);
								}
								else
								{
									// Affiche projection
									pt.setLocation((float) x, (float) z);
								}

								return true;
							}

						};
					};
				};
			}
		};
	}

	/**
	 * YR plane: plots y against the distance from the y axis, and sets depth from that radius with
	 * a sign chosen by the cylindrical control type.
	 */
	private static final IAlgoBuilder getYRBuilder()
	{
		return new IAlgoBuilder()
		{
			@Override
			public IAlgoScan<CellData> build(final IProjectorFactory projectorFactory, final IIBSTSrc ibstSrc, final IAccessor<DataAcquisition> accessor, final CoordContext ctx, final IDisplayedDataService.DisplayedData displayedData, final IRampColorMap.RampShape rampShape, final FillingProcessor.FillingAlgo fillingAlgo, final AGridAlgo.CritereCumul critereCumul)
			{
				return new AAlgoScan(ibstSrc, ctx, displayedData, rampShape, fillingAlgo, accessor, critereCumul)
				{
					// True only for a cylindric geometry whose control type is EXTERIEUR. For a
					// non-cylindric source the short-circuit && gives false without calling
					// getGeomCylindr.
					final boolean isCylindric = getSrc().isCylindricGeometry();
					final boolean isExternal = isCylindric && (getSrc().getGeomCylindr().getTypeControle() == GeomCylindr.TypeControle.EXTERIEUR);

					@Override
					protected IProjector<DataAcquisition> buildProjector() throws InterruptedException
					{
						final IIBSTSrc src = getSrc();

						final double tmpDepthRef = src.getUserBoundsReference().getDepthRef();

						return new ASimplifiedTrueProjector(tmpDepthRef, ctx)
						{
							// Performance Opt
							private final double ctxShearX;
							private final double ctxShearY;
							{
								final AffineTransform ctxTransform = ctx.getLocalTransform();
								ctxShearX = ctxTransform.getShearX();
								ctxShearY = ctxTransform.getShearY();
							}

							@Override
							protected boolean getProjection(final double x, final double y, final double z, final DataAcquisition dataAcq, final double depthRef, final Point2D pt)
							{
								// Radius in the x-z plane, e.g. x = 3 and z = 4 give rprime = 5; y
								// plays no part.
								final double rprime = Math.sqrt((z * z) + (x * x));

								if ((ctxShearX != 0) && (ctxShearY != 0))
								{
									// Special process rotation image
									pt.setLocation((float) rprime, (float) y);
								}
								else
								{
									// Affiche projection
									pt.setLocation((float) y, (float) rprime);
								}

								if (dataAcq != null)
								{
									// With depthRef = 10 and rprime = 5, external control gives
									// depth 5 (reference minus radius) and every other case gives
									// -5. Depth therefore grows as the radius shrinks under
									// external control, and grows as the radius grows otherwise.
									if (isExternal)
									{
										dataAcq.setDepth((float) (depthRef - rprime));
									}
									else
									{
										dataAcq.setDepth((float) (rprime - depthRef));
									}
								}

								return true;
							}
						};
					};
				};
			}
		};
	}

	/**
	 * YTheta plane: plots y against an angle around the y axis and, like the XZ projector, leaves
	 * depth unset.
	 */
	private static final IAlgoBuilder getYThetaBuilder()
	{
		return new IAlgoBuilder()
		{
			@Override
			public IAlgoScan<CellData> build(final IProjectorFactory projectorFactory, final IIBSTSrc ibstSrc, final IAccessor<DataAcquisition> accessor, final CoordContext ctx, final IDisplayedDataService.DisplayedData displayedData, final IRampColorMap.RampShape rampShape, final FillingProcessor.FillingAlgo fillingAlgo, final AGridAlgo.CritereCumul critereCumul)
			{
				return new AAlgoScan(ibstSrc, ctx, displayedData, rampShape, fillingAlgo, accessor, critereCumul)
				{
					final boolean isCylindric = getSrc().isCylindricGeometry();
					final boolean isExternal = isCylindric && (getSrc().getGeomCylindr().getTypeControle() == GeomCylindr.TypeControle.EXTERIEUR);

					@Override
					protected IProjector<DataAcquisition> buildProjector() throws InterruptedException
					{
						final IIBSTSrc src = getSrc();

						final double tmpDepthRef = src.getUserBoundsReference().getDepthRef();

						return new ASimplifiedTrueProjector(tmpDepthRef, ctx)
						{
							// Performance Opt
							private final double ctxShearX;
							private final double ctxShearY;
							{
								final AffineTransform ctxTransform = ctx.getLocalTransform();
								ctxShearX = ctxTransform.getShearX();
								ctxShearY = ctxTransform.getShearY();
							}

							@Override
							protected boolean getProjection(final double x, final double y, final double z, final DataAcquisition dataAcq, final double depthRef, final Point2D pt)
							{
								// Angle in radians from atan2(x, -z), between -π and π, then cast
								// to float. x = 0, z = -1 gives 0; x = 1, z = 0 gives π/2; x = 0,
								// z = 1 gives π.
								final float theta = (float) Math.atan2(x, -z);

								if ((ctxShearX != 0) && (ctxShearY != 0))
								{
									// Special process rotation image
									pt.setLocation(theta, (float) y);
								}
								else
								{
									// Affiche projection
									pt.setLocation((float) y, theta);
								}

								return true;
							}
						};
					};
				};
			}
		};
	}

}
