/*
 * Abstract Swing container that holds one V3DPanelVTK in the centre of a BorderLayout, gives
 * subclasses access to it through getPanel, and keeps that panel's visibility and background in
 * step with this view.
 */
package fr.pelnenia.v3d.basevtk.view;

import fr.pelnenia.v3d.basevtk.panel.V3DPanelVTK;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;

public abstract class AV3DViewVTK extends JPanel
{
	private static final long serialVersionUID = 1509795577985903893L;

	private V3DPanelVTK panel;
	
	public AV3DViewVTK()
	{
		super(new BorderLayout());
		
		panel = new V3DPanelVTK();
		
		add(panel, BorderLayout.CENTER);
		
		validate();
		
	}
	
	protected final V3DPanelVTK getPanel()
	{
		return panel;
	}
	
	public void releaseResources()
	{		
		remove(panel);
		// From here on getPanel returns null, and calling releaseResources a second time passes
		// null to remove.
		panel = null;
	}
	
	@Override
	public void setVisible(boolean aFlag)
	{
		super.setVisible(aFlag);
		
		// Null after releaseResources, as in setBackground.
		if (panel != null)
		{
			panel.setVisible(aFlag);
		}
	}

	@Override
	public void setBackground(Color bg)
	{
		super.setBackground(bg);
		
		if (panel != null)
		{
			panel.setBackground(bg);
		}
		
	}

}
