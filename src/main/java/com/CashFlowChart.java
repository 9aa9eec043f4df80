/*
 * Builds a window holding a JFreeChart line chart of cash flow, using each entry's range as x and
 * its value as y. The constructor passes the entry vector to createDatasetFromVector, which calls
 * AddToSeries once per entry in vector order. AddToSeries draws an eased step from the point held
 * in lastX and lastY to the new point, then stores the new point. Each step therefore starts where
 * the previous one ended, and the first starts at the origin.
 */
package com;

import DataSetEntry.DataSetEntry;

import java.awt.Dimension;
import java.util.Vector;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.ApplicationFrame;

/**
 * Draws an XYLine chart of cash flow data, where each change from one value
 * to the next is drawn as a smoothed step.
 */

public class CashFlowChart extends ApplicationFrame 
{
    XYSeries series;
    XYSeriesCollection data;
    public JFreeChart chart;
    public ChartPanel chartPanel;
    double lastX=0;
    double lastY=0;
    
    public CashFlowChart(String title, String xLabel, String yLabel, Vector vData)
    {
        super(title);
        
        
        series = createDatasetFromVector(vData);
        data = new XYSeriesCollection(series);
        // The three flags turn on the legend and tooltips and turn off URLs.
        chart = ChartFactory.createXYLineChart(
            title,
            xLabel,
            yLabel,
            data,
            PlotOrientation.VERTICAL,
            true,
            true,
            false);
    
        chartPanel = new ChartPanel(chart);
        chartPanel.setPreferredSize(new Dimension(500,270));
        setContentPane(chartPanel);

    }
    
    /**
     * Adds to an XYSeries the data to represent a step up or down, starting 
     * from where we were, to where we are now.
     * From the previous data point: we add that point, then 5 points easing
     * away from the previous level, a point at 15/20 of the way, then 5 more
     * points easing into the new level, and finally the new data point.
     */
    public void AddToSeries(XYSeries series, double x2, double y2)
    {
        //number of parts the x distance between the two points is split into
        int interval = 20; 
        //number of points easing away from / into a level
        int steps = 5;     
        
        // Example: from (0,0) to (20,124), deltaX is 1 and deltaY/4 is 31, so the easing offsets
        // are 1, 2, 4, 8 and 16. The points are (0,0), (1,1)…(5,16), (15,108), then (15,108),
        // (16,116)…(19,123), and finally (20,124). The chart joins (5,16) to (15,108) with a
        // straight line.
        double deltaX = (x2-lastX)/interval;
        double deltaY = Math.abs(y2-lastY);
        double x1 = lastX;
        double y1 = lastY;
        double yplot=0;
        double xplot = x1;
        
        series.add(x1,y1);   
        // Equal y values take the else branch, where deltaY is zero, so every added point stays at
        // y1.
        if (y2>y1)
        {
        
            int ct=0;
            for(ct=0; ct<steps; ct++)
            {
                xplot = xplot+deltaX;
                yplot = y1+ (deltaY/4)*Math.pow(2,ct)/31;
                series.add(xplot,yplot);
            }
        
            //point at 15/20 of the way
            xplot=x1+15.0*deltaX;
            // ct is 5 after the loop, so 2^(ct-1) is 16, the same offset as the last easing-away
            // point, measured back from y2.
            yplot = y2-(deltaY/4)*Math.pow(2,ct-1)/31;
            series.add(xplot,yplot);

           // Backs up one interval so the loop's first point, with ct at 4, lands at 15/20 again
           // with the same y.
           xplot -= deltaX;
           for(ct=steps-1; ct>=0; ct--)
           {
               xplot = xplot+deltaX;
               yplot = y2 - Math.pow(2,ct)/31*deltaY/4;
               series.add(xplot,yplot);
           }
        }
        else
        {
           int ct=0;
           for(ct=0; ct<steps; ct++)
           {
               xplot = xplot+deltaX;
               yplot = y1-deltaY/4*Math.pow(2,ct)/31;
               series.add(xplot,yplot);
           }
       
           //point at 15/20 of the way
           xplot=x1+15.0*deltaX;
           yplot = y2+deltaY/4*Math.pow(2,ct-1)/31;
           series.add(xplot,yplot);

          xplot -= deltaX;
          for(ct=steps-1; ct>=0; ct--)
          {
              xplot = xplot+deltaX;
               yplot = y2+Math.pow(2,ct)/31*deltaY/4;
               series.add(xplot,yplot);
          }

        }
        
        
        series.add(x2,y2); 
       
        // Stores the endpoint so the next call starts its step here.
        lastX = x2;
        lastY = y2;
        
    }

    
    /**
    * Creates the dataset from a vector of data set entries.
    */
    private XYSeries createDatasetFromVector(Vector values)
    {
        XYSeries s = new XYSeries("Cash Flow data");

        for(int ct=0; ct<values.size(); ct++)
        {
            // Each element is cast to DataSetEntry, so any other type throws ClassCastException.
            DataSetEntry ds = ((DataSetEntry)values.get(ct));
            AddToSeries(s,ds.range,ds.value);
        }

        return s;
    }

}
