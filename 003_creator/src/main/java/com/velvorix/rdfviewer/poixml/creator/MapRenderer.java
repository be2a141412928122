/*
 * Draws the model's input POIs on the map as one step of the map component's rendering workflow.
 * The constructor registers the renderer with the map component and loads four icons (left and
 * right, plain and highlighted) from files under icons/plugins. On each render call the POIs in
 * the model's row-keyed map are drawn only while the model's showCustomPois flag is set. Each POI
 * gets a labelled point and an icon placed beside its position, and the selected one also gets its
 * link geometry drawn as a green line.
 */
package com.velvorix.rdfviewer.poixml.creator;

import com.velvorix.RDF_Viewer.MapComponent;
import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.rdf_psf_lite.renderer.MDContext;
import com.velvorix.rdf_psf_lite.renderer.MDWorkflowElement;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Renders the input POIs of the model onto the map 
 */
public class MapRenderer implements MDWorkflowElement
{
    private Model model;
    private MapComponent mapComponent;
    private BufferedImage poiIconLeft;
    private BufferedImage poiIconRight;
    private BufferedImage poiIconSelectedLeft;
    private BufferedImage poiIconSelectedRight;

    /**
     * Registration happens here, so the renderer is called as soon as it is constructed; the model
     * is held by reference and read again on every render.
     */
    public MapRenderer(RDFViewerComponent mainComponent, Model model)
    {
        this.model = model;
        this.mapComponent = mainComponent.getMapComponent();
        this.mapComponent.addWorkflowElement(this, 300);
        try
        {
            // Paths are relative to the working directory; if reading fails, the stack trace is
            // printed and construction still completes.
            this.poiIconLeft = ImageIO.read(new File("icons/plugins/icon-poi-l.png"));
            this.poiIconRight = ImageIO.read(new File("icons/plugins/icon-poi-r.png"));
            this.poiIconSelectedLeft = ImageIO.read(new File("icons/plugins/icon-poi-red-l.png"));
            this.poiIconSelectedRight = ImageIO.read(new File("icons/plugins/icon-poi-red-r.png"));
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void render(MDContext context) throws Exception
    {
        if (this.model.showCustomPois)
        {
            drawPois(context);
        }
    }

    private void drawPois(MDContext context)
    {
        // A null or empty POI map draws nothing.
        if (this.model.inputPoiMap != null && this.model.inputPoiMap.size() > 0)
        {
            BufferedImage icon;
            
            HashMap<Integer, InputPoi> poiMap = this.model.inputPoiMap;
            Set<Integer> rowIdxs = poiMap.keySet();
            
            
            // HashMap key order is not defined, so the order in which overlapping POIs are painted
            // is not fixed.
            for (Integer rowIdx : rowIdxs)
            {
                InputPoi inputPoi = poiMap.get(rowIdx);
                // The label is the map key as text, e.g. key 7 gives "7".
                String label = rowIdx + "";
                icon = null;
                int[] xyOffset = new int[] {0,0};
                // Keys are one higher than the selected index, e.g. selected index 4 highlights
                // the POI stored under key 5.
                if(rowIdx == this.model.getSelectedPoiRowIdx() + 1)
                {
                    // Draw selected POI with the selected icon + green line of its link
                    if(InputPoi.SIDE_OF_STREET_LEFT.equals(inputPoi.getSideOfStreet()))
                    {
                        icon = this.poiIconSelectedLeft;
                        // The offset moves the icon half its width to the POI's side and half its
                        // height, e.g. a 20x30 icon gives {-10, 15} on the left and {10, 15} on
                        // the right.
                        xyOffset = new int[] { -icon.getWidth() / 2, icon.getHeight() / 2 };
                    }
                    else
                    {
                        icon = this.poiIconSelectedRight;
                        xyOffset = new int[] { icon.getWidth() / 2, icon.getHeight() / 2 };
                    }
                    
                    // The LatLonZ array is passed as the line's shape points, with the POI's link
                    // id as its label.
                    context.renderPolyLine(inputPoi.getLatLonZ(), Color.green, Color.black, 
                            new BasicStroke(3.0f),  "LinkId: " + inputPoi.getLinkId(), 
                            2200, true, 1.0);
                    
                }
                else // Draw not selected POI
                {
                    // Anything but SIDE_OF_STREET_LEFT gets the right-side icon, in both branches.
                    if(InputPoi.SIDE_OF_STREET_LEFT.equals(inputPoi.getSideOfStreet()))
                    {
                        icon = this.poiIconLeft;
                        xyOffset = new int[] { -icon.getWidth() / 2, icon.getHeight() / 2 };
                    }
                    else
                    {
                        icon = this.poiIconRight;
                        xyOffset = new int[] { icon.getWidth() / 2, icon.getHeight() / 2 };
                    }
                }
             
                context.renderPoint(inputPoi.getGeoPositionLatitude(), 
                         inputPoi.getGeoPositionLongitude(), Color.BLACK, Color.BLACK, 
                         new BasicStroke(3.0f),  label, 2200, null);
                
                // The icon is placed at the POI's latitude and longitude with a fixed z of 3,
                // shifted by the offset chosen above.
                context.renderImageNonScalable(
                        new double[] {inputPoi.getGeoPositionLatitude(),
                        inputPoi.getGeoPositionLongitude(), 3}
                        , icon, xyOffset[0] , xyOffset[1],
                        2200);
            }
        }
    }
}
