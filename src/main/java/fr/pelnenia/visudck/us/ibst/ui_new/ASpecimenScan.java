/*
 * Provides the shared base for 2D scan views drawn in specimen coordinates. It builds the scan
 * graphic, the ProfilCao profile overlay, the cell-data nodes under the cursors and the tool-box
 * panels. It also registers services for switching the displayed data, exporting an image plus
 * grid, synchronising cursors and, when the axes allow it, the orthogonal view. createScan stores
 * the ScanGrObj that getCellDataNode, getRefAlgoResultNode, configureMultiView and the export all
 * read later, so it must run before them. Changes to displayedDataNode reach
 * DisplayDataNodeListener, which swaps the colour ramp and unit. Cell or source changes reach
 * CursorDataNodeListener, which calls SynchronizeCursorsService while cursors are linked.
 */
package fr.pelnenia.visudck.us.ibst.ui_new;

import fr.pelnenia.ceaaccess.us.IDomainDefinition;
import fr.pelnenia.civa.ApplicationManager;
import fr.pelnenia.civa.math.CoordSystemImm;
import fr.pelnenia.civa.prefs.DefaultRoiColorNode;
import fr.pelnenia.civa.swing.EasyDialog;
import fr.pelnenia.civavisu.core.graph.CoordContext;
import fr.pelnenia.civavisu.core.graph.GrObj;
import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMap;
import fr.pelnenia.civavisu.core.graph.ctbl.IRampColorMapNode;
import fr.pelnenia.civavisu.core.graph.curseur.serv.ABiStandardCursor;
import fr.pelnenia.civavisu.core.roi.data.ERoi;
import fr.pelnenia.civavisu.core.roi.data.IQtyContext;
import fr.pelnenia.civavisu.core.util.Arrays;
import fr.pelnenia.civavisu.mt.common.algo.IAccessor;
import fr.pelnenia.civavisu.mt.common.algo.IGrid;
import fr.pelnenia.civavisu.mt.common.filling.FillingProcessor;
import fr.pelnenia.civavisu.mt.common.graph.BkgGrObjCtrlFactory;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrc;
import fr.pelnenia.civavisu.src.ibst.IIBSTSrcNode;
import fr.pelnenia.civavisu.src.ibst.util.IBSTIndices;
import fr.pelnenia.civavisu.us.common.algo.AGridAlgo;
import fr.pelnenia.civavisu.us.common.algo.ICellData;
import fr.pelnenia.civavisu.us.common.scan.cscan.DataAcquisition;
import fr.pelnenia.civavisu.us.data.roi.IbstQtiesGlobalContext;
import fr.pelnenia.civavisu.us.data.roi.USQtyContextProvider;
import fr.pelnenia.civavisu.us.ibst.data.FilterNode;
import fr.pelnenia.civavisu.us.ibst.data.acc.DomainDefinitionNodeProvider;
import fr.pelnenia.civavisu.us.ibst.data.axis.EIbstAxis;
import fr.pelnenia.civavisu.us.ibst.data.axis.IbstAxisHelper;
import fr.pelnenia.civavisu.us.ibst.data.domains.EFixedCursorID;
import fr.pelnenia.civavisu.us.ibst.data.echody.EchoDynAlgoResult;
import fr.pelnenia.civavisu.us.ibst.data.echody.EchoDynAlgoResultNode;
import fr.pelnenia.civavisu.us.ibst.graph.ProfilCao;
import fr.pelnenia.civavisu.us.ibst.roi.session.IIbstRoiContext;
import fr.pelnenia.civavisu.us.ibst.roi.session.SpecimenRoiContextFactory;
import fr.pelnenia.civavisu.us.ibst.session.IIbstViewContext;
import fr.pelnenia.common.util.units.IUnitNode;
import fr.pelnenia.math.geom3d.AxeOrientation3D;
import fr.pelnenia.math.geom3d.Orientation3D;
import fr.pelnenia.math.geom3d.Permutation3D;
import fr.pelnenia.math.geom3d.Point3D;
import fr.pelnenia.math.geom3d.Repere3D;
import fr.pelnenia.math.geom3d.Transformation3D;
import fr.pelnenia.math.geom3d.Vecteur3D;
import fr.pelnenia.ui.GraphicTools;
import fr.pelnenia.util.Outils;
import fr.pelnenia.util.filechooser.ExportImageFilter;
import fr.pelnenia.visudck.core.data.IIndexationTool;
import fr.pelnenia.visudck.core.graph.roi.IRoiInstance;
import fr.pelnenia.visudck.core.graph.roi.IRoiNodeAccessor;
import fr.pelnenia.visudck.core.graph.roi.contrib.DefaultRenderingMenuContributor;
import fr.pelnenia.visudck.core.graph.roi.contrib.RoiMenuContributor;
import fr.pelnenia.visudck.core.graph.roi.roigrobj.RoiGrObjFactory;
import fr.pelnenia.visudck.core.graph.scale.ABasicScaleGrObj;
import fr.pelnenia.visudck.core.graph.scale.BottomLinearScaleGrObj;
import fr.pelnenia.visudck.core.graph.scale.DynLeftScaleGrObj;
import fr.pelnenia.visudck.core.graph.scale.LeftLinearScaleGrObj;
import fr.pelnenia.visudck.core.ui.ACvMultiViewControl2D;
import fr.pelnenia.visudck.core.ui.AViewControl;
import fr.pelnenia.visudck.core.ui.CtbPanelControle;
import fr.pelnenia.visudck.core.ui.ToolBoxDescFactory;
import fr.pelnenia.visudck.core.ui.serv.IDisplayedDataService;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.parameters.SignalForm;
import fr.pelnenia.visudck.core.ui.serv.parameteredservices.stateservice.linkedstate.AVueOrthoService;
import fr.pelnenia.visudck.core.ui.serv.runnable.export.AImageExportService;
import fr.pelnenia.visudck.us.ibst.data.CellDataNode;
import fr.pelnenia.visudck.us.ibst.data.DataAccessorNode;
import fr.pelnenia.visudck.us.ibst.data.algo.IAlgoScan;
import fr.pelnenia.visudck.us.ibst.data.algo.tools.EnvelopeComputerFactoryProvider;
import fr.pelnenia.visudck.us.ibst.data.algo.tools.IBSTGridExporter;
import fr.pelnenia.visudck.us.ibst.data.algo.tools.IEnvelopeComputerFactory;
import fr.pelnenia.visudck.us.ibst.data.iterators.signals.DataAccessorBuilder;
import fr.pelnenia.visudck.us.ibst.dnd.SpecimenViewScanTransferable;
import fr.pelnenia.visudck.us.ibst.dnd.SpecimenViewVolumeTransferable;
import fr.pelnenia.visudck.us.ibst.graph.IAlgoResult;
import fr.pelnenia.visudck.us.ibst.graph.ScanGrObj;
import fr.pelnenia.visudck.us.ibst.graph.ScanGrPartProviderFactory;
import fr.pelnenia.visudck.us.ibst.oper.roi.max.AmpMeasureOperator;
import fr.pelnenia.visudck.us.ibst.ui.ABasicScan;
import fr.pelnenia.visudck.us.ibst.ui.AScan2D;
import fr.pelnenia.visudck.us.ibst.ui.AmplitudeContext;
import fr.pelnenia.visudck.us.ibst.ui.BundleTool;
import fr.pelnenia.visudck.us.ibst.ui.EIbstTypeView;
import fr.pelnenia.visudck.us.ibst.ui.FilterNodeProvider;
import fr.pelnenia.visudck.us.ibst.ui.ProjPlanUtil;
import fr.pelnenia.visudck.us.ibst.ui.factories.IBiStandardCursorFactory;
import fr.pelnenia.visudck.us.ibst.ui.factories.IScalesFactory;
import fr.pelnenia.visudck.us.ibst.ui.support.INodesSupport;
import fr.pelnenia.visudck.us.ibst.ui.visitors.IGlobalViewVisitor;
import fr.pelnenia.visudck.us.ibst.ui_new.editor.AcquisitionControlUI;
import fr.pelnenia.visudck.us.ibst.ui_new.editor.ColorRampControlUI;
import fr.pelnenia.visudck.us.ibst.ui_new.editor.DisplayedDataOnlyControlUI;
import fr.pelnenia.visudck.us.ibst.ui_new.editor.DomainDefControlUI;
import fr.pelnenia.visudck.us.ibst.ui_new.editor.SpecimenPositionControlUI;
import fr.pelnenia.visudck.us.ibst.ui_new.editor.SynchronizeControlUI;
import fr.pelnenia.visudck.us.ibst.ui_new.editor.TimeAmplitudeControlUI;
import fr.pelnenia.visudck.us.ibst.ui_new.serv.ISynchronizeCursorsService;
import fr.pelnenia.xtools.dn.AInstanceNode;
import fr.pelnenia.xtools.dn.ANodeListener;
import fr.pelnenia.xtools.dn.ConstInstanceNode;
import fr.pelnenia.xtools.dn.ConstValueNode;
import fr.pelnenia.xtools.dn.IInstanceNode;
import fr.pelnenia.xtools.dn.IROValueNode;
import fr.pelnenia.xtools.dn.IValueNode;
import fr.pelnenia.xtools.dn.IValuedInstance;
import fr.pelnenia.xtools.dn.RefROValueNode;
import fr.pelnenia.xtools.dn.UnavailableInstanceException;
import fr.pelnenia.xtools.dn.ValueNode;
import fr.pelnenia.xtools.dn.ValuedInstance;
import fr.pelnenia.xtools.dn.dbl.IDoubleNode;
import fr.pelnenia.xtools.dn.intg.IIntegerNode;
import fr.pelnenia.xtools.geom.g1d.Interval;
import fr.pelnenia.xtools.geom.g2d.RectangularArea;
import fr.pelnenia.xtools.util.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.beans.PropertyChangeEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class ASpecimenScan extends ABasicScan {
    private static final long serialVersionUID = 613267141754741589L;

    /**
     * Twelve constructor values: the first three are zero and the remaining nine form a 3×3
     * identity in row order. Every view reading specimenCoordSystemNode gets this same object.
     */
    public static final CoordSystemImm COORD_SYSTEM_IMM = new CoordSystemImm(0., 0., 0., 1., 0., 0., 0., 1., 0., 0., 0.,
            1.);
    
    /**
     * A single static node shared by all specimen views. Its instance never computes anything; it
     * just hands back COORD_SYSTEM_IMM each time.
     */
    public final static IInstanceNode<IValuedInstance<CoordSystemImm>> specimenCoordSystemNode = new ConstInstanceNode<>(
            new ASpecimenScanCoordSystemImmInstance());    

    /**
     * Resolves keys from the "UiLabels" bundle of this class. The keys used here are cursor labels
     * (x, y, z, r, theta), the section thickness label and the export dialog texts.
     */
    private static final Messages UI_LABELS = new Messages(ASpecimenScan.class, "UiLabels");
    protected static final Logger LOGGER = Logger.getLogger(ASpecimenScan.class.getName());
    protected static final Messages ERRORS = new Messages(ASpecimenScan.class, "ErrorMessages");

    protected final ValueNode<Integer> tofRangeNode = new ValueNode<>(1);
    protected final ValueNode<Double> maxWideningDistNode = new ValueNode<>(15.);
    /**
     * Assigned only in createScan and null until then. getRefAlgoResultNode, getCellDataNode,
     * getCellDataNode2 and the export read it, and the first three dereference it without a check.
     */
    private ScanGrObj scanGrObj = null;
    /**
     * Starts at AMPLITUDE. The same node is handed to the scan, the part provider factory, the
     * transferable, the tool panels and the multi-view controller, so one setValue updates all of
     * them.
     */
    protected final ValueNode<IDisplayedDataService.DisplayedData> displayedDataNode = new ValueNode<>(IDisplayedDataService.DisplayedData.AMPLITUDE);
    protected final IValueNode<FillingProcessor.FillingAlgo> fillingAlgoNode = new ValueNode<>(FillingProcessor.FillingAlgo.KERNEL_SHAPE);
    /**
     * Starts at HF and is passed by node to the scan, the part provider factory and the data
     * accessor.
     */
    protected final ValueNode<SignalForm> signalFormNode = new ValueNode<>(SignalForm.HF);
    protected static final FillingProcessor.FillingAlgo[] lstFillingAlgoType =
            { FillingProcessor.FillingAlgo.KERNEL_SHAPE };


    /**
     * Liste des types de données à afficher sur la vue
     */
    private static final IDisplayedDataService.DisplayedData[] lstPhysicalDataType =
    { IDisplayedDataService.DisplayedData.AMPLITUDE, IDisplayedDataService.DisplayedData.PROFONDEUR,
            IDisplayedDataService.DisplayedData.TEMPS_VOL };
    /**
     * Cached by getLimitedDomainDefNode on first call; every later call returns this same node.
     */
    private IInstanceNode<IDomainDefinition> domainDefNode = null;
    /**
     * Cell under the first cursor set, built lazily from the scan's algo result node.
     * cellDataNode2 below plays the same role for the second cursor set.
     */
    private CellDataNode cellDataNode = null;
    private CellDataNode cellDataNode2 = null;
    /**
     * Created by configureMultiView only when a scan exists. releaseResources releases it and sets
     * it back to null.
     */
    private MultiViewSpecimenScanController multiViewSpecimenScanController = null;
    private final DisplayDataNodeListener displayDataNodeListener = new DisplayDataNodeListener();

    /**
     * Final and always KERNEL_SHAPE, so the conditionals in both buildAccessorNode methods always
     * pass the envelope computer factory.
     */
    protected final FillingProcessor.FillingAlgo fillingAlgo = FillingProcessor.FillingAlgo.KERNEL_SHAPE;
    /**
     * Created in the constructor. CursorDataNodeListener also calls it directly, not through the
     * service provider.
     */
    private final ISynchronizeCursorsService synchronizeCursorsService;
    /**
     * Created in postConfigUI rather than in the constructor. Its constructor calls
     * getCellDataNode, which dereferences scanGrObj, so the scan must exist by then.
     */
    private CursorDataNodeListener cursorDataListener;

    
    public ASpecimenScan(final EIbstTypeView typeView, IIbstViewContext srcCtx) {
        super(typeView, srcCtx, true);
        AVueOrthoService orthoServ = null;
        // The orthogonal-view service is added only when isIsometricScanAvailable finds a matching
        // pair of physical axes. It is registered both on this view and on its service
        // contributor.
        if (isIsometricScanAvailable()) {
            orthoServ = new VueOrthoService(this);
            addService(AVueOrthoService.class, orthoServ);
            getServiceContributor().addService(AVueOrthoService.class, orthoServ);
        }
        addService(IDisplayedDataService.class, new DisplayedDataService());

        // getImageExportServiceImpl returns a separate new SpecimenViewImageExport each time it is
        // called; this one is the registered service instance.
        addService(AImageExportService.class, new SpecimenViewImageExport());
        // Kept in a field as well as registered, because CursorDataNodeListener calls it directly.
        this.synchronizeCursorsService = new SynchronizeCursorsService();
        addService(ISynchronizeCursorsService.class, this.synchronizeCursorsService);
        // From here on, each change of displayedDataNode runs
        // DisplayDataNodeListener.postProcessTransaction, which picks the matching colour map and
        // unit.
        displayDataNodeListener.listenTo(this.displayedDataNode);
    }

    @Override
    protected AmplitudeContext[] buildAmplitudeContexts() {
        return null; // Should not occur in specimen views.
    }
    
    @Override
    protected AImageExportService getImageExportServiceImpl() {
        return new SpecimenViewImageExport();
    }

    /**
     * Retourne l'axe de la vue
     * 
     * @return EIbstAxis
     */
    protected abstract EIbstAxis internalGetAxis();

    /**
     * Accepter un visiteur
     * 
     * @param visitor
     */
    @Override
    public void accept(IGlobalViewVisitor visitor) {
        // Double dispatch: base specimen views land in visitSpecimenScan, while Section overrides
        // this to call visitSectionScan.
        visitor.visitSpecimenScan(this);
    }


    /**
     * ValueNode de l'ID de curseur fixe en Incidence mécanique
     * 
     * @return IValueNode<EFixedCursorID>
     */
    protected IValueNode<EFixedCursorID> getIncMecFixed() {
        return this.internalGetCurrentViewContext().getIncMecFixedNode();
    }
    
    /**
     * ValueNode de l'ID de curseur fixe en Balyage Electronique
     * 
     * @return IValueNode<EFixedCursorID>
     */
    protected IValueNode<EFixedCursorID> getBalElecFixed() {
        return this.internalGetCurrentViewContext().getBalElecFixedNode();
    }
    
    /**
     * ValueNode de l'ID de curseur fixe en Tir
     * 
     * @return IValueNode<EFixedCursorID>
     */
    protected IValueNode<EFixedCursorID> getTirFixed() {
        return this.internalGetCurrentViewContext().getTirFixedNode();
    }
    
    /**
     * ValueNode de l'ID de curseur fixe en Balayage Mécanique
     * 
     * @return IValueNode<EFixedCursorID>
     */
    protected IValueNode<EFixedCursorID> getBalMecFixed() {
        return this.internalGetCurrentViewContext().getBalMecFixedNode();
    }

    protected abstract IDoubleNode getSeuilNode();

    /**
     * Le noeud de l'enum à utiliser pour l'itération
     * 
     * @return IValueNode<ITERATE_POLICY>
     */
    protected abstract IValueNode<DataAccessorBuilder.ITERATE_POLICY> getIterateDataNode();


    /**
     * @return un noeud en lecture seule sur le dernier résultat de l'algorithme de scan
     */
    public RefROValueNode<IAlgoResult> getRefAlgoResultNode() {
        // Builds a new read-only wrapper on every call, referencing the scan's current algo result
        // node. createScan must already have run, since scanGrObj is read without a check.
        RefROValueNode<IAlgoResult> refAlgoResultNode = new RefROValueNode<>();
        refAlgoResultNode.setReferenceNode(this.scanGrObj.getAlgoResultNode());
        return refAlgoResultNode;
    }

    /**
     * Créé le noeuds instance de la définition du domaine limité par les noeuds.
     * 
     * @return IInstanceNode<IDomainDefinition>
     */
    @Override
    public IInstanceNode<IDomainDefinition> getLimitedDomainDefNode() {
        // Built once, on first request. The fixed-cursor ID nodes are passed as nodes, not values,
        // so the domain definition can follow their later changes. Quantity cursor 7 and the final
        // null argument are passed as they stand.
        if (null == this.domainDefNode) {
            this.domainDefNode = DomainDefinitionNodeProvider.buildDomainDefNode(
                this.internalGetLimitedNodesSupport().getSourceNode(),
                    this.internalGetLimitedNodesSupport().getCurseurs(),
                    this.internalGetLimitedNodesSupport().getQteCurseur(7),
                    this.getIncMecFixed(),
                    this.getBalMecFixed(),
                    this.getBalElecFixed(),
                    this.getTirFixed(), null);
        }
        return this.domainDefNode;
    }

    /**
     * Noeud des données de la cellule sous les curseurs, construit à la demande.<br>
     * 
     * @return Un CellDataNode
     */
    public CellDataNode getCellDataNode() {
        if (null == this.cellDataNode) {
            // Lazily built from the scan's algo result node. Later calls reuse it, so a scan
            // recreated afterwards would not be picked up by this cached node.
            this.cellDataNode = this.buildCellDataNode(this.scanGrObj.getAlgoResultNode());
        }
        return this.cellDataNode;
    }

    /**
     * Recherche l'instance de l'EnveloppeComputerFactory en cours en fonction de la vue.<br>
     * 
     * @return L'instance de l'EnveloppeComputerFactory
     */
    public final IEnvelopeComputerFactory getEnvelopeComputerFactory() {
        return EnvelopeComputerFactoryProvider.buildEnvelopeComputerFactory(this.internalGetCurrentViewContext(), this.getTypeView());
    }

    /**
     * Construction d'un CellDataNode à partir du résultat de l'algorithme d'Enveloppe et des
     * curseurs courants.<br>
     * Les coordonnées cartésiennes (x,y) des curseurs seront peuvent être different des coordonnées
     * cartésiennes des cellules de cette vue si le type de vue n'a pas une correspondance
     * biunivoque avec le champ de donnée (par exemple une vue dans les coupes ou le Envelope a été
     * réduite a une instance au seuil de ce champ).
     * 
     * @param algoResultNode
     *            noeud du résultat de l'algorithme d'Enveloppe
     * @return Un CellDataNode
     */
    protected CellDataNode buildCellDataNode(IROValueNode<IAlgoResult> algoResultNode) {
        // The first two axis quantities of the view select which quantity cursors give x and y.
        // For example, a view with quantities {17, 18} reads cursors 17 and 18 to locate the cell.
        int [] axisQtes = getAxisQuantities();
        IROValueNode<Double> xCursorNode = this.getNodesSupport().getQteCurseur(axisQtes[0]);
        IROValueNode<Double> yCursorNode = this.getNodesSupport().getQteCurseur(axisQtes[1]);
        return CellDataNode.buildCartesianCellDataNode(algoResultNode, xCursorNode, yCursorNode);
    }

    /**
     * Noeud des données de la cellule sous les seconds curseurs, construit à la demande.<br>
     * 
     * @return Un CellDataNode
     */
    private CellDataNode getCellDataNode2() {
        if (null == this.cellDataNode2) {
            // Same lazy build as getCellDataNode, but for the second cursor set. Only the
            // "TempsAmplitudeMesure_2" and "CursorsScanMesure_2" panels use it.
            this.cellDataNode2 = this.buildCellDataNode2(this.scanGrObj.getAlgoResultNode());
        }
        return this.cellDataNode2;
    }
    
    /**
     * Construction d'un CellDataNode à partir du résultat de l'algorithme d'Enveloppe et des curseurs
     * courants.<br>
     * Les coordonnées cartésiennes (x,y) se basent sur la quantité physique des curseurs pour les 
     * deux axes de controle avec lesquels le scan a été accédé.
     * 
     * @param algoResultNode
     *            noeud du résultat de l'algorithme d'enveloppe
     * @return Un CellDataNode
     */
    protected CellDataNode buildCellDataNode2(IROValueNode<IAlgoResult> algoResultNode) {
        int [] axisQtes = getAxisQuantities();
        // Identical to buildCellDataNode except that getQte2Curseur supplies the cursors, so the
        // resulting cell follows the second cursor pair.
        IROValueNode<Double> xCursorNode = this.getNodesSupport().getQte2Curseur(axisQtes[0]);
        IROValueNode<Double> yCursorNode = this.getNodesSupport().getQte2Curseur(axisQtes[1]);
        return CellDataNode.buildCartesianCellDataNode(algoResultNode, xCursorNode, yCursorNode);
    }

    /**
     * Mettre en place l'interface utilisateur
     */
    @Override
    public void configUI() {
        super.configUI();
        if (this.scanGrObj != null) {
        }
        // Views whose axes form a physical pair start in isometric zoom, so both axes share one
        // scale.
        if (this.isIsometricScanAvailable()) {
            this.stdZoomMgr.setIsometric(true);
        }
    }

    
    
    /**
     * Méthode appelée après le configUI
     */
    @Override
    public void postConfigUI() {
        super.postConfigUI();
        // Building the listener subscribes it to the link flag, the cell data and the source. If
        // cursors are already linked, it synchronises them right away.
        this.cursorDataListener = new CursorDataNodeListener();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean isMultiViewAvailable() {
        // Specimen views always declare multi-view support, and subclasses cannot change that
        // because the method is final.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("synthetic-access")
    @Override
    protected final void configureMultiView() {
        // Without a scan nothing is set up, and multiViewSpecimenScanController stays null;
        // releaseResources then skips it.
        if (scanGrObj != null) {
            // Wraps the same algo result node that feeds the main scan, so the multi-view panels
            // reflect the same computation as the main view.
            final EchoDynAlgoResultNode echoDynAlgoResultNode = new EchoDynAlgoResultNode(this.scanGrObj.getAlgoResultNode());
            // Anonymous adapter that forwards each call to this view, giving the controller only
            // the node accessors and graphic, service and bounds operations it needs.
            this.multiViewSpecimenScanController = new MultiViewSpecimenScanController(new MultiViewSpecimenScanController.ISpecimenScanAccessor() {

                @SuppressWarnings({ "synthetic-access", "unchecked", "rawtypes" })
                @Override
                public IInstanceNode<EchoDynAlgoResult> getEchoDynAlgoResultNode() {
                    // Raw cast bridging EchoDynAlgoResultNode to the
                    // IInstanceNode<EchoDynAlgoResult> type the accessor interface declares; hence
                    // the unchecked and rawtypes suppressions.
                    return (IInstanceNode) echoDynAlgoResultNode;
                }

                public INodesSupport getNodesSupport() {
                    return ASpecimenScan.this.getNodesSupport();
                }

                public int[] getAxisQuantities() {
                    return ASpecimenScan.this.getAxisQuantities();
                }

                public IIbstViewContext getCurrentViewContext() {
                    return internalGetCurrentViewContext();
                }

                public void addService(GrObj grObj, ACvMultiViewControl2D.ETypeView typeView) {
                    ASpecimenScan.this.addService(grObj, typeView);
                }

                public void addGraphic(GrObj grObj, ACvMultiViewControl2D.ETypeView typeView) {
                    ASpecimenScan.this.addGraphic(grObj, typeView);
                }

                public IROValueNode<CoordContext> getCoordContextNode() {
                    return ASpecimenScan.this.getCoordContextNode();
                }

                public IROValueNode<IDisplayedDataService.DisplayedData> getDisplayedDataNode() {
                    // Exposes the mutable displayed-data node through its read-only interface.
                    return ASpecimenScan.this.displayedDataNode;
                }

                public void removeService(GrObj grObj, ACvMultiViewControl2D.ETypeView typeView) {
                    ASpecimenScan.this.removeService(grObj, typeView);
                }

                public void setExternalUserBounds(RectangularArea zoomedBounds, ACvMultiViewControl2D.ETypeView typeView) {
                    ASpecimenScan.this.setExternalUserBounds(zoomedBounds, typeView);
                }

                public void setZoomedUserBounds(RectangularArea zoomedBounds, ACvMultiViewControl2D.ETypeView typeView) {
                    ASpecimenScan.this.setZoomedUserBounds(zoomedBounds, typeView);
                }

                public Interval getRange(int axisQte) {
                    return ASpecimenScan.this.getRange(axisQte);
                }
            });
            // Called after the controller is fully constructed with the accessor, so populate can
            // already use every forwarded method.
            this.multiViewSpecimenScanController.populate();

        }
    }

    @Override
    protected IScalesFactory internalGetScaleFactory() {
        // The concatenation flag is read once, when the factory is built. It is stored as a plain
        // boolean, so later source changes do not alter labels for this factory.
        boolean isConc = this.internalGetCurrentViewContext().getSourceNode().getInstance().isConcatenation();
        return new ASpecimenScanScalesFactory(this.getNodesSupport(), isConc, this.internalGetMultiViewEnableNode());
    }
    
    private static class ASpecimenScanScalesFactory implements IScalesFactory {
        private final boolean isConc;
        private final INodesSupport nodesLibrary;
        private final IROValueNode<Boolean> multiViewEnableNode;

        public ASpecimenScanScalesFactory(INodesSupport nodesLibrary, boolean isConc, IROValueNode<Boolean> multiViewEnableNode) {
            this.nodesLibrary = nodesLibrary;
            this.isConc = isConc;
            this.multiViewEnableNode = multiViewEnableNode;
        }
        
        @Override
        public ABasicScaleGrObj buildScaleAxisH(int axisQte) {
            ABasicScaleGrObj hScale = null;
            // BundleTool supplies the axis label; when it returns null no horizontal scale is
            // built and the method returns null.
            String s = BundleTool.getAxisName(axisQte, this.isConc);
            if (null != s) {
                // Quantity 22 (theta) and every other quantity currently build the same bottom
                // linear scale.
                switch (axisQte) {
                // Theta
                case 22:
                    hScale = BottomLinearScaleGrObj.build(s, AScan2D.getUnitNode(this.nodesLibrary, axisQte), multiViewEnableNode);
                    break;

                // Autres quantités
                default:
                    hScale = BottomLinearScaleGrObj.build(s, AScan2D.getUnitNode(this.nodesLibrary, axisQte), multiViewEnableNode);
                    break;
                }
                hScale.setUnitVisible(true);
            }
            return hScale;
        }

        @Override
        public ABasicScaleGrObj buildScaleAxisV(int axisQte) {
            ABasicScaleGrObj vScale = null;
            // Unlike the horizontal scale, there is no null check on the name here, so a vertical
            // scale is always built.
            String s = BundleTool.getAxisName(axisQte, this.isConc);

            switch (axisQte) {
            // Scale dynamique
            case 12:
            // Quantities 12 and 13 get a DynLeftScaleGrObj; 22 and all other quantities get a
            // linear left scale.
            case 13:
                vScale = new DynLeftScaleGrObj(s, AScan2D.getUnitNode(this.nodesLibrary, axisQte), multiViewEnableNode);
                break;

            // Theta
            case 22:
                vScale = LeftLinearScaleGrObj.build(s, AScan2D.getUnitNode(this.nodesLibrary, axisQte), multiViewEnableNode);
                break;

            // Autres quantités
            default:
                vScale = LeftLinearScaleGrObj.build(s, AScan2D.getUnitNode(this.nodesLibrary, axisQte), multiViewEnableNode);
                break;
            }
            vScale.setUnitVisible(true);
            return vScale;
        }
        
    }

    /**
     * Methode de création de l'objet graphique d'un scan (le type dépendant du type de vue)
     */
    @Override
    protected final GrObj createScan() {
        // The only place scanGrObj is set. Subclasses override internalCreateScan, because this
        // method is final.
        this.scanGrObj = internalCreateScan();
        return this.scanGrObj;
    }
    

    @Override
    protected GrObj createCaoScan() {
        // TopViewCyl gets no profile overlay and returns null. Sections override this method
        // entirely.
        if (this.getTypeView() == EIbstTypeView.TopViewCyl) {
            return null;
        } else {

            final IInstanceNode<IIBSTSrc> srcNode = getNodesSupport().getSourceNode();
            // Anonymous node that listens to the source node from its instance initialiser. It
            // recomputes the profile plane whenever the source changes.
            IInstanceNode<IValuedInstance<CoordSystemImm>> coordSystemNode = new AInstanceNode<IValuedInstance<CoordSystemImm>>() {
                {
                    this.listenTo(srcNode);
                }
                
                @Override
                protected IValuedInstance<CoordSystemImm> newInstance() throws UnavailableInstanceException {
                    IIBSTSrc src = srcNode.getInstance();

                    Repere3D repereControle;
                    try {
                        // Uses the control frame at indices (0, 0). An interrupt is wrapped in
                        // UnavailableInstanceException, so the node reports itself unavailable
                        // instead of propagating the interrupt.
                        repereControle = Repere3D.fromArray(src.getRepereControle(0, 0));
                    } catch (InterruptedException e) {
                        throw new UnavailableInstanceException(e);
                    }
                    Point3D origin;
                    Orientation3D orient;
                    // For each view, the control-frame origin is projected onto a single axis and
                    // then shifted by 0.001 along that same axis. For example, in FrontView
                    // scale(1,0,0) turns an origin (5, 2, 3) into (5, 0, 0), and the shift gives
                    // (5.001, 0, 0). The permutation then maps canonical axes onto the view plane.
                    switch (ASpecimenScan.this.getTypeView()) {
                    case FrontView:
                        origin =
                            repereControle.getOrigine().transform(Transformation3D.scale(1.0, 0.0, 0.0))
                                    .add(Vecteur3D.VX.mult(0.001));
                        orient =
                            Orientation3D.CANONIQUE.permute(new Permutation3D(AxeOrientation3D.Y,
                                AxeOrientation3D.Xi));
                        break;
                    case SideViewCyl:
                        origin =
                            repereControle.getOrigine().transform(Transformation3D.scale(1.0, 0.0, 0.0))
                                    .add(Vecteur3D.VX.mult(0.001));
                        orient =
                            Orientation3D.CANONIQUE.permute(new Permutation3D(AxeOrientation3D.Y,
                                AxeOrientation3D.X));
                        break;
                    // SideView and FrontViewCyl share the same plane: the y projection of the
                    // origin and an X, Y permutation.
                    case SideView:
                    case FrontViewCyl:
                        origin =
                            repereControle.getOrigine().transform(Transformation3D.scale(0.0, 1.0, 0.0))
                                    .add(Vecteur3D.VY.mult(0.001));
                        orient =
                            Orientation3D.CANONIQUE.permute(new Permutation3D(AxeOrientation3D.X,
                                AxeOrientation3D.Y));
                        break;
                    case TopView:
                        origin =
                            repereControle.getOrigine().transform(Transformation3D.scale(0.0, 0.0, 1.0))
                                    .add(Vecteur3D.VZ.mult(0.001));
                        orient =
                            Orientation3D.CANONIQUE.permute(new Permutation3D(AxeOrientation3D.X,
                                AxeOrientation3D.Zi));
                        break;
                    default:
                        // Any other view type reaching this point is rejected. TopViewCyl returned
                        // earlier, and Section overrides this method.
                        throw new UnsupportedOperationException();
                    }

                    // The computed frame goes to an immutable CoordSystemImm through its array
                    // form.
                    CoordSystemImm coordSystem =
                        new CoordSystemImm(Repere3D.toArray(new Repere3D(origin, orient)));
                    return new ValuedInstance<>(coordSystem);
                }
            };

            ProfilCao caoscan = new ProfilCao(srcNode, coordSystemNode, new ConstValueNode<>(false));
            IValueNode<Color> colorNode = GraphicTools.getInstance().getColorProfilNode();
            // Only the current colour value is applied, not the node, so this call passes no later
            // preference change on to the profile.
            caoscan.setColor(colorNode.getValue());
            return caoscan;
        }
    }

    /**
     * En charge de construire un ScanGObj. Cette méthode est redéfinie par les sections pour affecter
     * un filtre sur les données lues.
     * 
     * @return ScanGrObj
     */
    protected ScanGrObj internalCreateScan() {
        IIbstViewContext ctx = this.internalGetCurrentViewContext();
        // The base scan passes null for the axis and for the filter. Section.internalCreateScan
        // passes both, so its data are read through the section filter.
        ScanGrObj scanGrObj = this.getGrObjFactory().buildScanGrObj(
            this.internalGetLimitedNodesSupport(),
            this.displayedDataNode,
            this.getIterateDataNode(),
            this.signalFormNode,
            this.getSeuilNode(),
            this.getLimitedDomainDefNode(),
            this.getCoordContextNode(),
            this.getTypeView(),
            this.fillingAlgo,
            null,
            false,
            this.getEnvelopeComputerFactory(),
            null,
            ctx.getSourceNode(),
            ctx.getNameTagNode(),
            this.getCritereCumulNode());
        
        // Built from the same inputs as the scan plus a BkgGrObjCtrlFactory. It is only handed to
        // the transferable, which carries it along with the displayed data and the allowed data
        // types.
        ScanGrPartProviderFactory partProviderFactory = new ScanGrPartProviderFactory(
                this.internalGetLimitedNodesSupport(),
                this.displayedDataNode,
                this.getIterateDataNode(),
                this.signalFormNode,
                this.getSeuilNode(),
                this.getLimitedDomainDefNode(),
                this.getCoordContextNode(),
                this.getTypeView(),
                this.fillingAlgo,
                null,
                false,
                this.getEnvelopeComputerFactory(),
                new BkgGrObjCtrlFactory(),
                null,
                ctx.getSourceNode(),
                ctx.getNameTagNode(),
                this.getCritereCumulNode());

        // The transferable receives lstPhysicalDataType, so only amplitude, depth and time of
        // flight are offered with it.
        scanGrObj.setGraphTransferable(
                new SpecimenViewScanTransferable(this.getTypeView(), ctx,
                        partProviderFactory,
                        ctx.getSeuilAlgoProjNode(),
                        displayedDataNode,
                        lstPhysicalDataType));

        return scanGrObj;
    }

    @Override
    protected IBiStandardCursorFactory internalGetBiStandardCursorFactory() {
        return new SpecimenScanBiStandardCursorFactory(this.getNodesSupport(), this.internalGetCurrentViewContext());
    }
    
    /**
     * Classe pour la création de curseur pour tous les specimen
     */
    protected static class SpecimenScanBiStandardCursorFactory extends ABasicScan.BasicScanBiStandardCursorFactory {
        private final IIbstViewContext ctx;

        SpecimenScanBiStandardCursorFactory(INodesSupport nodesLibrary, IIbstViewContext ctx) {
            super(nodesLibrary);
            this.ctx = ctx;
        }

        @Override
        public ABiStandardCursor buildCursors(int[] axisQtes) {
            // The section thickness of each axis quantity is attached to the standard cursors.
            ABiStandardCursor biHVGraphCursor = super.buildCursors(axisQtes);
            IDoubleNode xThickNode = ctx.getSectionThicknessNode(axisQtes[0]);
            IDoubleNode yThickNode = ctx.getSectionThicknessNode(axisQtes[1]);
            // Thickness nodes are taken from the view context per axis quantity, for both axes the
            // cursor covers.
            biHVGraphCursor.initSectionThickness(xThickNode,
                    yThickNode);
            return biHVGraphCursor;
        }
    }
    
    /**
     * Libérer les ressources
     */
    @Override
    public void releaseResources() {
        // The superclass releases first. The transferable is detached before the scan releases
        // itself. The controller and listener fields are set to null, so a second call skips them.
        super.releaseResources();
        if (this.scanGrObj != null) {
            this.scanGrObj.setGraphTransferable(null);
            this.scanGrObj.releaseResources();
        }
        if (null != this.multiViewSpecimenScanController) {
            multiViewSpecimenScanController.releaseResources();
            multiViewSpecimenScanController = null;
        }
        if (null != this.cursorDataListener) {
            // Stops listening to the link flag, the cell data node and the source node, so no
            // further synchronisation is triggered.
            this.cursorDataListener.stopAllListening();
            this.cursorDataListener = null;
        }
    }

    /**
     * transmet la chaine de (identifiant) paramètre pour chercher le bon paramètre visuel
     * 
     * @param key
     *            identifiant du paramètre visuel
     * @return paramètre visuel souhaité
     */
    @Override
    public AViewControl.IToolBoxDesc getParamComponent(String key) {
        IIbstViewContext ctx = this.internalGetCurrentViewContext();
        switch (key) {
        // ROI_EXTENSION and VOI both yield a toolbox holding just one empty panel.
        case "ROI_EXTENSION":
        case "VOI":
        {
            final CtbPanelControle toolbox = new CtbPanelControle();
            toolbox.addPanelItem2(new JPanel(), false);
            return ToolBoxDescFactory.build(toolbox);
        }
        case "Specimen_curseur":
            IIBSTSrc src;
            CtbPanelControle toReturn = new CtbPanelControle();
            
            // A null source shows a "not available" label instead of the cursor views.
            src = ctx.getSourceNode().getInstance();
            if (src != null) {
                // Cylindrical sources show quantities 20, 18 and 22 labelled r, y and theta;
                // others show 17, 18 and 19 labelled x, y and z. Each uses the unit node for its
                // own quantity.
                if(src.isCylindricGeometry()){
                    toReturn.addCursorView(UI_LABELS.getString("r"), ctx.getQteCurseur(20), getUnitNode(this.getNodesSupport(), 20), true);
                    toReturn.addCursorView(UI_LABELS.getString("y"), ctx.getQteCurseur(18), getUnitNode(this.getNodesSupport(), 18), true);
                    toReturn.addCursorView(UI_LABELS.getString("theta"), ctx.getQteCurseur(22), getUnitNode(this.getNodesSupport(), 22), true);
                }else{
                    toReturn.addCursorView(UI_LABELS.getString("x"), ctx.getQteCurseur(17), getUnitNode(this.getNodesSupport(), 17), true);
                    toReturn.addCursorView(UI_LABELS.getString("y"), ctx.getQteCurseur(18), getUnitNode(this.getNodesSupport(), 18), true);
                    toReturn.addCursorView(UI_LABELS.getString("z"), ctx.getQteCurseur(19), getUnitNode(this.getNodesSupport(), 19), true);
                }
            } else {
                toReturn.add(new JLabel("IIBSTSrc not available"));
            }
            
            return ToolBoxDescFactory.build(toReturn);
        case "CURSORS_POSITION_PIECE":
            // Position panel bound to the first-cursor cell. Building it triggers the lazy
            // creation of cellDataNode if needed.
            return ToolBoxDescFactory
                .build(new SpecimenPositionControlUI(getCellDataNode(), ctx.getSourceNode()
                        , null, ctx));
        
        case "Palette":
            return ToolBoxDescFactory.build(new ColorRampControlUI(this.displayedDataNode, ctx));
        case "Info_curseur":
            // When the synchronisation service is registered, its panel is given the service and
            // the node that links specimen and index cursors.
            if (this.getServiceProvider().hasServiceComponent(ISynchronizeCursorsService.class)) {
                return ToolBoxDescFactory.build(new SynchronizeControlUI(this.getServiceProvider().getServiceComponent(
                    ISynchronizeCursorsService.class), ctx.areCursorsSpecimenAndIndexLinkedNode()));
            }
            // sans service de synchronisation, affiche la définition du domaine
        case "ParametresDomainDef":
            // The panel receives the nodes from getIncMecFixed, getBalElecFixed and getTirFixed;
            // getBalMecFixed is not passed.
            return ToolBoxDescFactory.build(new DomainDefControlUI(this.getIncMecFixed(), this.getBalElecFixed(), this.getTirFixed()));
        case "DISPLAYED_DATA":
            // The choice of data types is limited to lstPhysicalDataType. The seuil node and
            // amplitude unit node are passed alongside.
            return ToolBoxDescFactory.build(DisplayedDataOnlyControlUI.build(this.displayedDataNode,
                    ASpecimenScan.lstPhysicalDataType, this.getSeuilNode(), ctx.getAmpUnitNode()));
        case "CursorsSource":
        {
            JPanel pan = AcquisitionControlUI.buildPanel(this.getCellDataNode(), ctx);
            return ToolBoxDescFactory.build(pan);
        }
        case "TempsAmplitudeMesure":
        {
            CtbPanelControle toolbox = new CtbPanelControle();
            toolbox.addLine2(new Component[] {TimeAmplitudeControlUI.buildPanel(getCellDataNode(), ctx, false)}, true);
            return ToolBoxDescFactory.build(toolbox);
        }
        case "TempsAmplitudeMesure_2":
        {
            CtbPanelControle toolbox = new CtbPanelControle();
            // The "_2" keys use getCellDataNode2 and the second-cursor variants: the flag true
            // here, and the "(2)" label for the position panel below.
            toolbox.addLine2(new Component[] {TimeAmplitudeControlUI.buildPanel(getCellDataNode2(), ctx, true)}, true);
            return ToolBoxDescFactory.build(toolbox);
        }
        case "CursorsScanMesure":
        {
            CtbPanelControle toolbox = new CtbPanelControle();
            toolbox.addLine2(new Component[] { 
                    new SpecimenPositionControlUI(getCellDataNode(),
                            ctx.getSourceNode(), 
                            null, ctx) },
                    true);
            return ToolBoxDescFactory.build(toolbox);
        }
        case "CursorsScanMesure_2":
        {
            CtbPanelControle toolbox = new CtbPanelControle();
            toolbox.addLine2(new Component[] { 
                    new SpecimenPositionControlUI(getCellDataNode2(),
                            ctx.getSourceNode(), 
                            "(2)", ctx) },
                    true);
            return ToolBoxDescFactory.build(toolbox);
        }
        }
        // Keys not matched above fall back to the superclass panels.
        return super.getParamComponent(key);
    }

    /**
     * Les curseurs de cette vue n'indiquent pas un signal.
     * 
     * @return false
     */
    @Override
    public boolean doCursorsIndicateASignal() {
        return false;
    }

    /**
     * Sections B et C
     */
    public static abstract class Section extends ASpecimenScan {
        private static final long serialVersionUID = -7554924752781389592L;

        /**
         * Filled lazily by getFilterNode. populateQtyContextsForRoi reads this field directly, so
         * it is null there unless getFilterNode already ran, for example through
         * internalCreateScan.
         */
        private FilterNode filterNode = null;


        public Section(EIbstTypeView typeView, IIbstViewContext srcCtx) {
            super(typeView, srcCtx);
        }


        
        /**
         * Quantity whose cursor positions this section. It selects the filter, the thickness node,
         * and the theta or depth unit in getParamComponent.
         */
        protected abstract int internalGetQteCurseur();
        
        /**
         * Retourne l'axe de la vue
         * 
         * @return EIbstAxis
         */
        @Override
        protected abstract EIbstAxis internalGetAxis();

        public final FilterNode getFilterNode() {
            // Built once from the view context, the section quantity and the view type, then
            // reused by the scan, the accessor and the ROI contexts.
            if (null == this.filterNode) {
                IIbstViewContext ctx = this.internalGetCurrentViewContext();

                this.filterNode = FilterNodeProvider.build(ctx, this.internalGetQteCurseur(), this.getTypeView());
            }
            return this.filterNode;
        }
       
        @Override
        protected GrObj createCaoScan() {
            IIbstViewContext ctx = this.internalGetCurrentViewContext();
            // With no view context there is no overlay. Otherwise the profile is placed using the
            // coordinate system node the concrete section supplies.
            if (ctx == null) {
                return null;
            } else {
                return new ProfilCao(ctx.getSourceNode(), this.getCoordSystemNode(), new ConstValueNode<>(false));
            }
        }

        protected abstract IInstanceNode<IValuedInstance<CoordSystemImm>> getCoordSystemNode();

        /**
         * Accepter un visiteur
         * 
         * @param visitor
         */
        @Override
        public void accept(IGlobalViewVisitor visitor) {
            visitor.visitSectionScan(this);
        }

        @Override
        @Deprecated
        protected AInstanceNode<IAccessor<DataAcquisition>> buildAccessorNode() {
            // Same accessor as the base version, except that it passes the section axis and the
            // filter node, so the data it returns are restricted by the section filter.
            return DataAccessorNode.buildAccessorNode(
                this.internalGetLimitedNodesSupport().getSourceNode(),
                    this.getLimitedDomainDefNode(),
                    this.getSeuilNode(),
                    this.internalGetLimitedNodesSupport().getGainNode(),
                    this.getIterateDataNode(),
                    this.signalFormNode,
                    this.fillingAlgo == FillingProcessor.FillingAlgo.KERNEL_SHAPE ? this.getEnvelopeComputerFactory() : null,
                    this.internalGetAxis(),
                    this.getFilterNode(),
                    false,
                    new ConstValueNode<>(true));
        }

        @Override
        public AViewControl.IToolBoxDesc getParamComponent(String key) {
            // This section-only key shows the section thickness; every other key goes to the base
            // class, so its panels stay available.
            if (key.equals("ParametresSpecimenSections")) {
                IIbstViewContext ctx = this.internalGetCurrentViewContext();
                
                CtbPanelControle toolbox = new CtbPanelControle();
                IUnitNode uNode;
                // Quantity 22 (theta) shows the thickness in the theta unit; any other quantity
                // uses the depth unit.
                if (internalGetQteCurseur() == 22) {
                    uNode = ctx.getThetaUnitNode();
                } else {
                    uNode = ctx.getDepthUnitNode();
                }
                toolbox.addCursorView(UI_LABELS.getString("sectionThickness"),
                        ctx.getSectionThicknessNode(internalGetQteCurseur()),
                        uNode,
                        true);
                return ToolBoxDescFactory.build(toolbox);
            }
            return super.getParamComponent(key);
        }

        @Override
        protected ScanGrObj internalCreateScan() {
            IIbstViewContext ctx = this.internalGetCurrentViewContext();
            // Differs from the base scan in passing internalGetAxis() and getFilterNode(), so the
            // scan is built from filtered section data.
            ScanGrObj scanGrObj = this.getGrObjFactory().buildScanGrObj(
                this.internalGetLimitedNodesSupport(),
                this.displayedDataNode,
                this.getIterateDataNode(),
                this.signalFormNode,
                this.getSeuilNode(),
                this.getLimitedDomainDefNode(),
                this.getCoordContextNode(),
                this.getTypeView(),
                this.fillingAlgo,
                this.internalGetAxis(),
                false,
                this.getEnvelopeComputerFactory(),
                this.getFilterNode(),
                ctx.getSourceNode(),
                ctx.getNameTagNode(),
                this.getCritereCumulNode());
           
            // Empty nodes that ProjPlanUtil.configureTache fills from the source; they are then
            // handed to the volume transferable.
            IValueNode<Double> d1SpotNode = new ValueNode<Double>();
            IValueNode<Double> d2SpotNode = new ValueNode<Double>();
            IValueNode<Double> d3SpotNode = new ValueNode<Double>();
            ProjPlanUtil.configureTache(ctx.getSourceNode(), d1SpotNode, d2SpotNode, d3SpotNode);
            double radius;
            int axes[];
            // Cartesian sections pass quantities 17, 18 and 19 (x, y, z). Cylindrical sections
            // pass 18, 22 and 20 (y, theta, r), in the same order as d1SpotNode, d2SpotNode and
            // d3SpotNode.
            switch (this.getTypeView()) {
            case FrontViewSection:
            case SideViewSection:
            case TopViewSection:
                axes = new int[] { 17, 18, 19 };
                break;
            case FrontViewSectionCyl:
            case SideViewSectionCyl:
            case TopViewSectionCyl:
                // en cylindrique, la tache en theta est ramenée à un angle via le rayon moyen
                try {
                    // Divides d2SpotNode by the centre of the source's r range. For example, 3.0
                    // at a mean radius of 150 becomes 0.02. If the source is unavailable or the
                    // thread is interrupted, the value stays unscaled but axes is still set.
                    radius = ctx.getSourceNode().getInstance().getUserBounds().getDr().getCenterValue();
                    d2SpotNode.setValue(d2SpotNode.getValue() / radius);
                } catch (UnavailableInstanceException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                axes = new int[]{ 18, 22, 20 };
                break;
                
            default:
                // Only the six section view types are handled; any other type fails here.
                throw new UnsupportedOperationException();
            }
            scanGrObj.setGraphTransferable(
                    new SpecimenViewVolumeTransferable(ctx, ctx.getQteCurseur(axes[0]), ctx.getQteCurseur(axes[1]), ctx.getQteCurseur(axes[2]),
                            d1SpotNode, d2SpotNode, d3SpotNode));
            return scanGrObj;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void populateQtyContextsForRoi(
                Map<EIbstAxis, IQtyContext<EIbstAxis>> qtyContextMap,
                IValueNode<? extends IRoiInstance> roiInstanceNode) {
            // The x and y axes come from the view type's axis quantities. The section variant also
            // passes filterNode, which may still be null.
            EIbstAxis[] xYAxis = IbstAxisHelper.convertToAxis(this.getTypeView().getAxisQuantities());
            USQtyContextProvider.populateQtyContextMapForSectionRoi(xYAxis, this.internalGetCurrentViewContext(),
                    this.getNodesSupport(), this.filterNode, roiInstanceNode,
                    qtyContextMap);
        }
    }

    /**
     * Service qui pour la vue projectée marche.
     */
    protected static class VueOrthoService extends AVueOrthoService {

        /**
         * Le scan sous jasentv
         */
        private final ASpecimenScan basicScan;

        /**
         * Ajoute un service permettant d'afficher la vue ortogonale dans le ServiceProvider
         * 
         */
        public VueOrthoService(ASpecimenScan basicScan) {
            super(basicScan.stdZoomMgr);
            this.basicScan = basicScan;
            // The read-only isometric node is initialised from isAxisIndependant() of the zoom
            // manager at construction time.
            this.basicScan.internalGetIsIsometricRONode().setValue(this.basicScan.stdZoomMgr.isAxisIndependant());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isOrtho() {
            // The view counts as orthogonal exactly when the zoom manager's axes are not
            // independent.
            return !this.basicScan.stdZoomMgr.isAxisIndependant();
        }

        /**
         * Seter le booleen IsIsometric et geré l'affichage des barres
         */
        @Override
        protected void setOrtho(boolean activated) {
            // Applies the flag to the zoom manager first and mirrors it in the read-only node. It
            // then reinitialises the bound listener's frame, when one exists.
            this.basicScan.stdZoomMgr.setIsometric(activated);
            this.basicScan.internalGetIsIsometricRONode().setValue(activated);
            if (null != this.basicScan.internalGetBoundListener()) {
                this.basicScan.internalGetBoundListener().initFrame();
            }
        }

    }
    
    @Deprecated
    protected AInstanceNode<IAccessor<DataAcquisition>> buildAccessorNode() {
        // Base accessor with no axis and no filter. The export rebuilds its data through this on
        // each call.
        return DataAccessorNode.buildAccessorNode(
                this.internalGetLimitedNodesSupport().getSourceNode(),
                        this.getLimitedDomainDefNode(),
                        this.getSeuilNode(),
                        this.internalGetLimitedNodesSupport().getGainNode(),
                        this.getIterateDataNode(),
                        this.signalFormNode,
                        this.fillingAlgo == FillingProcessor.FillingAlgo.KERNEL_SHAPE ? this.getEnvelopeComputerFactory() : null,
                                null,
                                null,
                                false,
                                new ConstValueNode<>(true));
    }
    

    private class SpecimenViewImageExport extends AImageExportService {
        @SuppressWarnings("synthetic-access")
        @Override
        public void export() {
            // Export does nothing until createScan has produced a scan.
            if (ASpecimenScan.this.scanGrObj != null) {

                // Edition is stopped before the current context, data type and colour model are
                // read.
                ASpecimenScan.this.stopGrObjEdition();

                IIBSTSrc src = ASpecimenScan.this.internalGetLimitedNodesSupport().getSourceNode().getInstance();
                AInstanceNode<IAccessor<DataAcquisition>> accessorNode = ASpecimenScan.this.buildAccessorNode();
                IAccessor<DataAcquisition> accessor = accessorNode.getInstance();
                CoordContext oldCtx = ASpecimenScan.this.getCoordContextNode().getValue();
                IDisplayedDataService.DisplayedData displayedData = ASpecimenScan.this.displayedDataNode.getValue();
                AGridAlgo.CritereCumul critereCumul = ASpecimenScan.this.getCritereCumulNode().getValue();
                IndexColorModel colorModel = ASpecimenScan.this.scanGrObj.getIndexColorModelNode().getInstance();

                // If any of these inputs is missing, the export ends silently before any dialog
                // appears. critereCumul is not part of this check.
                if ((  (null == src) || (null == accessor) || (null == oldCtx) || (null == displayedData) || (null == colorModel) ))
                {
                    return;
                }

                // The width and height fields are prefilled with the current pixel size.
                // getNextNumber reads them back in the same order: width, then height.
                EasyDialog easyDialog = new EasyDialog(UI_LABELS.getString("Parameters"), ApplicationManager.getMainFrame());
                // display a form
                easyDialog.addNumericField(UI_LABELS.getString("imageWidth"), oldCtx.getPixwidth(), 0, 6, "px");
                easyDialog.addNumericField(UI_LABELS.getString("imageHeight"), oldCtx.getPixheight(), 0, 6, "px");
                easyDialog.setOKLabel(" OK ");
                easyDialog.setCancelLabel(UI_LABELS.getString("cancel"));
                easyDialog.showDialog();

                if (easyDialog.wasCanceled()) {
                    return;
                }

                int newImgWidth = (int) easyDialog.getNextNumber();
                int newImgHeight = (int) easyDialog.getNextNumber();
                // Margins are added so the plot area matches the typed size. For example, a typed
                // width of 800 with left margin 50 and right margin 20 gives a total width of 870.
                CoordContext newCtx = oldCtx.newWithPixsize(newImgWidth + oldCtx.getLmargin() + oldCtx.getRmargin(), newImgHeight
                        + oldCtx.getBmargin() + oldCtx.getTmargin());

                ExportImageFilter filter = new ExportImageFilter();
                // Starts in the last export directory when one is known. It is updated below once
                // a file is chosen.
                File file = Outils.enregistrerFichier(ApplicationManager.getMainFrame(),
                        AImageExportService.LAST_DIRECTORY != null ? AImageExportService.LAST_DIRECTORY.getAbsolutePath() : null,
                        filter);

                if (file != null) {
                    AImageExportService.LAST_DIRECTORY = file.getParentFile();
                    PrintWriter writer = null;
                    try {
                        File imageFile;
                        File gridFile;

                        // identify the files
                        if (file.getAbsolutePath().endsWith(".png")) {
                            imageFile = new File(file.getAbsolutePath());
                            gridFile = new File(file.getAbsolutePath().replace(".png", ".grid"));
                        } else if (file.getAbsolutePath().endsWith(".grid")) {
                            gridFile = new File(file.getAbsolutePath());
                            imageFile = new File(file.getAbsolutePath().replace(".grid", ".png"));
                        } else {
                            imageFile = new File(file.getAbsolutePath() + ".png");
                            gridFile = new File(file.getAbsolutePath() + ".grid");
                        }

                        // build the algo
                        IAlgoScan<? extends ICellData> algo =
                            ASpecimenScan.this.scanGrObj.getAlgoBuilder().build(null, src, accessor,
                                    newCtx, displayedData, IRampColorMap.RampShape.SYMETRIC, ASpecimenScan.this.fillingAlgo, critereCumul);
                        algo.build(null);

                        // and get the image
                        BufferedImage image = new BufferedImage(colorModel,
                                algo.getResult().getImage().getRaster(), false, null);
                        
                        ImageIO.write(image, "png", imageFile);


                        // maxIds and the grid come from the same algorithm run that produced the
                        // image, so the grid file matches the PNG.
                        int[] maxIds = algo.getResult().getMaxIds();
                        IGrid<DataAcquisition, ? extends ICellData> grid = algo.getGrid();

                        // done with the image, lets export the grid
                        OutputStream os = new BufferedOutputStream(new FileOutputStream(gridFile));
                        writer = new PrintWriter(os);

                        // Cylindrical when the source has a cylindrical geometry object.
                        boolean isCylindric = (src.getGeomCylindr() != null);

                        // World units per pixel from the new context. For example, xmin 0 and xmax
                        // 200 over 800 px gives 0.25.
                        float ratioX = (float) ((newCtx.getXmax() - newCtx.getXmin()) / newImgWidth);
                        float ratioY = (float) ((newCtx.getYmax() - newCtx.getYmin()) / newImgHeight);

                        CoordContext coordContext = algo.getCoordContext();

                        // The header lines are semicolon-separated: CoordContext bounds of the
                        // algorithm, CYLINDRIC, ratioX, ratioY and DataRange. IBSTGridExporter
                        // then writes the grid body.
                        writer.println("CoordContext;" + coordContext.getXmin() + ";" + coordContext.getXmax() + ";" + coordContext.getYmin()
                                + ";" + coordContext.getYmax());
                        writer.println("CYLINDRIC;" + isCylindric);
                        writer.println("ratioX;" + ratioX);
                        writer.println("ratioY;" + ratioY);

                        
                        // DataRange comes from the colour ramp of the displayed data type, not
                        // from the computed values.
                        IRampColorMapNode colorMapNode = ASpecimenScan.this.scanGrObj.getRefColorNode(displayedData);
                        Interval ramp = colorMapNode.getValue().getRamp();
                        writer.println("DataRange;" + (float) ramp.getMin() + ";" + (float) ramp.getMax());

                        IBSTGridExporter.export(grid, writer, maxIds, src);

                        writer.close();
                        // done with the grid, export is complete.

                        System.out.println("Export done in " + file.getAbsolutePath() + " .");
                    } catch (Exception e) {
                        e.printStackTrace();// couldn't write file
                    } finally {
                        if (writer != null) {
                            writer.close();
                        }
                    }
                }

            }
        }
    }



    @Override
    public final boolean isMeasurementAvailable() {
        // Measurements are offered exactly for the views that isIsometricScanAvailable accepts.
        return this.isIsometricScanAvailable();
    }

    /**
     * @return true si la vue propose un type de mesure identique au context spécimen.
     */
    protected final boolean isIsometricScanAvailable() {
        // True when the axis quantities hold any of the pairs 17&18, 17&19, 18&19, 20&18 or 20&22.
        // For example, {20, 22} gives true, while {17, 22} gives false.
        boolean isIsometricScanAvailable = false;
        int [] axis = getAxisQuantities();
        isIsometricScanAvailable |= Arrays.contains(axis, 17) && Arrays.contains(axis, 18);
        isIsometricScanAvailable |= Arrays.contains(axis, 17) && Arrays.contains(axis, 19);
        isIsometricScanAvailable |= Arrays.contains(axis, 18) && Arrays.contains(axis, 19);
        isIsometricScanAvailable |= Arrays.contains(axis, 20) && Arrays.contains(axis, 18);
        isIsometricScanAvailable |= Arrays.contains(axis, 20) && Arrays.contains(axis, 22);
        return isIsometricScanAvailable;
    }

    
    private class DisplayedDataService implements IDisplayedDataService {

        public DisplayedData getDataType() {
            // Reads and writes go straight to displayedDataNode, so setDataType also triggers
            // DisplayDataNodeListener.
            return ASpecimenScan.this.displayedDataNode.getValue();
        }

        public void setDataType(DisplayedData type) {
            ASpecimenScan.this.displayedDataNode.setValue(type);
        }

    }

    /**
     * Met à jour la palette et l'unité de référence selon la donnée affichée
     */
    private class DisplayDataNodeListener extends ANodeListener {
        
        @Override
        protected void postProcessTransaction() throws UnavailableInstanceException, InterruptedException {

            // Each physical data type picks its own colour map and reference unit from the nodes
            // support. Any other value leaves the current ones unchanged.
            IDisplayedDataService.DisplayedData data = ASpecimenScan.this.displayedDataNode.getValue();

            switch (data) {
            case AMPLITUDE:
                ASpecimenScan.this.setRampColorMapNode(ASpecimenScan.this.getNodesSupport().getTablesCouleurs());
                ASpecimenScan.this.setRefUnitNode(ASpecimenScan.this.getNodesSupport().getAmpUnitNode());
                break;

            case TEMPS_VOL:
                ASpecimenScan.this.setRampColorMapNode(ASpecimenScan.this.getNodesSupport().getTofColorMapNode());
                ASpecimenScan.this.setRefUnitNode(ASpecimenScan.this.getNodesSupport().getTempsUnitNode());
                break;

            case PROFONDEUR:
                ASpecimenScan.this.setRampColorMapNode(ASpecimenScan.this.getNodesSupport().getDepthColorMapNode());
                ASpecimenScan.this.setRefUnitNode(ASpecimenScan.this.getNodesSupport().getDepthUnitNode());
                break;

            default:
                // DO NOTHING, lets keep current
            }

        }


        
    }

    @Override
    protected AScan2D.ABoundListener createBoundListener() {
        // Replaces the default bound listener so that source frame and ray path events also mark
        // it changing.
        return new SpecimenGridBoundListener();
    }

    /**
     * Classe en écoute sur les changement de donnés du scan Surcharge l'écoute du GridBoundListener pour récuperer le source node, comparer
     * l'objet de l'évènement avec celui-ci et moduler la vérification du setChanging() suivant la comparaison
     * 
     */
    protected class SpecimenGridBoundListener extends AScan2D.GridBoundListener {

        /**
         * Contructeur par défaut
         * 
         */
        public SpecimenGridBoundListener() {
            super();
        }

        /**
         * Surcharge la methode pour spécifier que si l'objet source est celui du scan actuel on peut call SetChanging pour les evt "RayPathChange" et "FrameChange", puis on gere l'evenement avec le super
         */
        @SuppressWarnings("synthetic-access")
        @Override
        public void handlePropertyChangeEvent(PropertyChangeEvent evt) {
            if (evt != null) {
                IIBSTSrcNode srcNode = ASpecimenScan.this.internalGetCurrentViewContext().getSourceNode();
                Object evtsrc = evt.getSource();
                String propnam = evt.getPropertyName();
                // Events from this view's source node named "RayPathChange" or "FrameChange" mark
                // the listener changing. Every event, including a null one, is then handed to the
                // superclass.
                if (evtsrc == srcNode && (propnam == "RayPathChange" || propnam == "FrameChange")) {
                    this.setChanging();
                }
            }
            super.handlePropertyChangeEvent(evt);
        }
    }

    private class SynchronizeCursorsService implements ISynchronizeCursorsService {

        @SuppressWarnings({ "synthetic-access", "unchecked", "boxing" })
        @Override
        public void synchronizeCursors() {
            try {
                ICellData cell = getCellDataNode().getInstance().getValue();
                if (null != cell) {
                    IIBSTSrc src = internalGetCurrentViewContext().getSourceNode().getInstance();
                    if (null != src) {
                        IIndexationTool<IBSTIndices> iTool = src.getIndexationTool();
                        IBSTIndices ind = iTool.getIndicesFromIndex(cell.getIndex());
                        IIntegerNode [] curseurs = internalGetCurrentViewContext().getCurseurs();
                        curseurs[2].setValue(ind.getS());
                        curseurs[3].setValue(ind.getT());
                        curseurs[0].setValue(ind.getI());
                        curseurs[1].setValue(ind.getB());
                        // échantillon relatif au premier échantillon de la source
                        curseurs[4].setValue(cell.getNumEch_relative() - src.getFirstEchNum());
                        if(src.hasVoies()){
                            // use it only if necessary
                            curseurs[5].setValue(ind.getV());
                        }
                    }
                }
            } catch (InterruptedException e) { // NOSONAR
                // nothing to do
            }
        }
    }

    private class CursorDataNodeListener extends ANodeListener {

        public CursorDataNodeListener() {
            // Subscribes to the link flag, the first-cursor cell data and the source. If cursors
            // are linked when the listener is created, it synchronises at once.
            this.listenTo(getIbstViewContextForExt().areCursorsSpecimenAndIndexLinkedNode());
            this.listenTo(getCellDataNode());
            this.listenTo(internalGetCurrentViewContext().getSourceNode());
            if (getIbstViewContextForExt().areCursorsSpecimenAndIndexLinkedNode().getValue()) {
                synchronizeCursorsService.synchronizeCursors();
            }
        }

        @Override
        protected void handlePropertyChangeEvent(final PropertyChangeEvent evt) {
            Object src = evt.getSource();
            String prop = evt.getPropertyName();
            // From the source node, only "GridChange", "SignalDataChange" and "RayPathChange" mark
            // a change, and other source properties are dropped. Events from the other two nodes
            // go to the default handling.
            if (src == internalGetCurrentViewContext().getSourceNode()) {
                if (prop == "GridChange") {
                    this.setChanging();

                } else if (prop == "SignalDataChange") {
                    this.setChanging();
                } else if (prop == "RayPathChange") {
                    this.setChanging();
                }

            } else {
                super.handlePropertyChangeEvent(evt);
            }
        }

        @Override
        protected void postProcessTransaction() throws UnavailableInstanceException, InterruptedException {
            // Runs after each transaction, but synchronises only while specimen and index cursors
            // are linked.
            if (getIbstViewContextForExt().areCursorsSpecimenAndIndexLinkedNode().getValue()) {
                synchronizeCursorsService.synchronizeCursors();
            }
        }

    }

    @Override
    protected int internalGetAuthorizedRoiTypes() {
        // Rectangle and polygon are always added. Circle and ellipse are allowed only on
        // isometric-capable views whose zoom axes are not independent.
        int authorizedRoiTypes = super.internalGetAuthorizedRoiTypes() | ERoi.RECTANGLE.id
                | ERoi.POLYGON.id;
        if (isIsometricScanAvailable() && !this.stdZoomMgr.isAxisIndependant()) {
            authorizedRoiTypes |= ERoi.CIRCLE.id | ERoi.ELLIPSE.id | ERoi.RECTANGLE.id;
        }
        return authorizedRoiTypes;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void populateQtyContextsForRoi(
                                          Map<EIbstAxis, IQtyContext<EIbstAxis>> qtyContextMap,
                                          IValueNode<? extends IRoiInstance> roiInstanceNode) {
        // Axes come from the view type. The XYZ variant is used here, while Section overrides it
        // with the section variant.
        EIbstAxis[] xYAxis = IbstAxisHelper.convertToAxis(this.getTypeView().getAxisQuantities());
        USQtyContextProvider.populateQtyContextMapForXYZRoi(xYAxis,
                this.internalGetCurrentViewContext(), this.getNodesSupport(),
                roiInstanceNode, qtyContextMap);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void addDisconnectedRoiNodeMasters() {
        // ROI contexts are collected first and added to the manager in a single call after the
        // loop; the list may be empty.
        List<IIbstRoiContext<? extends IRoiInstance>> localRoiNodes = new ArrayList<IIbstRoiContext<? extends IRoiInstance>>();
        for (IIbstRoiContext<? extends IRoiInstance> roi : this.getIbstViewContextForExt()
                .getRoiContextManager()
                .getRoiContexts()) {

            // Only FromSpecimen ROIs whose first-axis cursor node is the very same node this view
            // context uses for that quantity are considered; the comparison is by identity.
            if (roi.getType() == IIbstRoiContext.ERoiType.FromSpecimen) {
                IValueNode<Double> cursorNodeOfViewContext = this.getIbstViewContextForExt()
                        .getQteCurseur(IbstAxisHelper.convertToInt(roi.getAxe1()));
                if (cursorNodeOfViewContext == roi.getQtyContext(roi.getAxe1())
                        .getDoubleCursorNode()) {
                    // A new shape ROI node is built from the ROI's current instance value, and a
                    // fresh quantity map is filled for it from this view.
                    IRoiNodeAccessor<IRoiInstance> roiNode = RoiGrObjFactory.buildShapeRoiNode(roi.getRoiInstanceNode().getValue(),
                            this.getIbstViewContextForExt());
                    HashMap<EIbstAxis, IQtyContext<EIbstAxis>> qtyContextMap = new HashMap<EIbstAxis, IQtyContext<EIbstAxis>>();
                    this.populateQtyContextsForRoi(qtyContextMap, roiNode.getRoiInstanceNode());
                    /* lets verify this ROI belongs to this view */
                    if (this.isMasterOfThisScan(roi, qtyContextMap)) {
                        // Background colour and the two menu contributors are set on the shape
                        // node before the local context is built around it.
                        roiNode.setBackgroundColorNode(DefaultRoiColorNode.getSingleton());
                        roiNode.getMenuContributorNode().addMenuContributor(new RoiMenuContributor(roiNode));
                        roiNode.getMenuContributorNode().addMenuContributor(
                                new DefaultRenderingMenuContributor(this.internalGetRoiGrObjManager(), this.getIbstViewContextForExt()));

                        // The local master context bundles the shape node, the quantity map, the
                        // source node and the current domain definition.
                        IIbstRoiContext<? extends IRoiInstance> localRoiNode = SpecimenRoiContextFactory.buildMasterSpecimenRoiContext(this.getTypeView(), this.getIbstViewContextForExt(),
                                roiNode, new IbstQtiesGlobalContext(qtyContextMap),
                                this.getNodesSupport().getSourceNode(), this.getCurrentDomainDefNode(), IIbstRoiContext.ERoiType.FromSpecimen);

                        // Called with the original ROI and the new local context before that
                        // context is coloured and attached.
                        this.initiateLocalExtensibleQties(roi, localRoiNode);

                        localRoiNode.setBackgroundColorNode(DefaultRoiColorNode.getSingleton());
                        localRoiNode.getMenuContributorNode();
                        // Attached under the AScan2D.class key to this view, after which an
                        // amplitude measure operator is built on it.
                        localRoiNode.attach(AScan2D.class, this);

                        AmpMeasureOperator.build(localRoiNode);

                        localRoiNodes.add(localRoiNode);
                    }
                }
            }

        }

        // Registers all matched local contexts at once with the view context's ROI manager.
        this.getIbstViewContextForExt().getRoiContextManager().addRoiContexts(localRoiNodes);

    }

    /**
     * getValue always returns the shared COORD_SYSTEM_IMM and never actually throws.
     */
    public static final class ASpecimenScanCoordSystemImmInstance implements IValuedInstance<CoordSystemImm> {

        @Override
        public CoordSystemImm getValue() throws InterruptedException {
            return ASpecimenScan.COORD_SYSTEM_IMM;
        }

    }

}
