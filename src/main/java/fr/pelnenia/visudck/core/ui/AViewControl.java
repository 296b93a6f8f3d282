package fr.pelnenia.visudck.core.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import fr.pelnenia.visudck.core.services.GlobalServicesManager;
import fr.pelnenia.visudck.core.services.ServiceRegistry;

/**
 * A view: its main component, with an optional one at its line end, and two service registries.
 * The view's own services are looked up through getServiceProvider; the services of the
 * contributor are the ones the main window offers the user while the view is current. Its life
 * runs: constructor, configUI, postConfigUI, then releaseResources.
 */
public abstract class AViewControl extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * A tool box: a component to show beside the view, with its title or null.
	 */
	public interface IToolBoxDesc {

		Component getComponent();

		String getTitle();
	}

	private final ServiceRegistry serviceProvider = new ServiceRegistry();
	private final ServiceRegistry serviceContributor = new ServiceRegistry();

	private Component component = null;

	protected AViewControl() {
		super(new BorderLayout());
	}

	/**
	 * Replaces the main component.
	 */
	protected final void setComponent(Component c) {
		if (component != null) {
			remove(component);
		}
		component = c;
		add(c, BorderLayout.CENTER);
	}

	protected final void setComponentAfterLineEnds(Component c) {
		add(c, BorderLayout.LINE_END);
	}

	protected final void removeComponent(Component c) {
		remove(c);
		if (c == component) {
			component = null;
		}
	}

	public <S> void addService(Class<? super S> key, S service) {
		serviceProvider.addService(key, service);
	}

	public void removeService(Class<?> key) {
		serviceProvider.removeService(key);
	}

	public final ServiceRegistry getServiceProvider() {
		return serviceProvider;
	}

	public final ServiceRegistry getServiceContributor() {
		return serviceContributor;
	}

	/**
	 * @return the data board registered as this view's IServiceUI service, or null
	 */
	public IServiceUI getDataBoardService() {
		return serviceProvider.getServiceComponent(IServiceUI.class);
	}

	/**
	 * @return the tool box of the key, or null when the view has none for it
	 */
	public IToolBoxDesc getParamComponent(String key) {
		return null;
	}

	public void configUI() {
	}

	public void postConfigUI() {
	}

	/**
	 * The main window stops offering the view's services.
	 */
	public void releaseResources() {
		GlobalServicesManager.getSingleton().releaseServices(this);
	}

	/**
	 * @return the image of the view as it is shown
	 */
	public abstract BufferedImage getBufferedImage();
}
