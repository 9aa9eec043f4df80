/*
 * A borderless window that the user drags with the mouse, that can be made opaque or see-through,
 * and that carries extra components in separate small windows which follow it. A mouse press on
 * the window, on a component from the one-argument Add, or on a child window stores the press
 * point, and each drag event then moves the window by the offset from that point and repositions
 * every child. Components given with coordinates get their own window, which PaintChildren places
 * relative to this window's corner and brings to the front.
 */
package GUI;

import com.sun.awt.AWTUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JWindow;

public class TransparentWindow extends JWindow {
    // dragPoint records where the mouse was pressed within the window
    Point dragPoint;

    // the child windows that place components on top of this window
    Vector children = new Vector();
    // create the mouse listeners
    MyMouseMotionListener mmml = new MyMouseMotionListener();
    MyMouseListener mml = new MyMouseListener();
    // the main window that painting will be performed upon and that
    // actually has the functions to access the windows
    JWindow mainWindow;

    // add the listeners to the main window
    public TransparentWindow() {
        try {
            // place a listener on the window (for dragging)
            this.addMouseListener(mml);
            this.addMouseMotionListener(mmml);
            // With no layout manager, components added through Add keep whatever bounds they
            // already have.
            this.setLayout(null);
            mainWindow = this;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Window Failed to Open");
        }
    }

    // paint the window
    public void paint(Graphics g) {
        super.paint(g);
        PaintChildren();
    }

    // add a component on top
    public void Add(Component c) {
        // make the component visible and draggable
        c.setVisible(true);
        c.addMouseListener(mml);
        c.addMouseMotionListener(mmml);
        // add the component to the main window
        mainWindow.add(c);
    }

    // add a component on top
    public void Add(Component c, int xpos, int ypos) {
        // The component is not added to this window; its Child window stays off screen until the
        // next paint or drag calls PaintChildren.
        children.add(new Child(c, xpos, ypos));
    }

    // adjust the position of the window by dragging
    public void AdjustPosition(Point newPoint) {
        // Relies on mousePressed having set dragPoint first. Example: window at (100,100), press
        // at (10,10), drag event at (15,12) moves the window to (105,102).
        this.setLocation(this.getX() + newPoint.x - dragPoint.x,
                         this.getY() + newPoint.y - dragPoint.y);
        PaintChildren();
    }

    public void PaintChildren() {
        // for each child window, bring it to the front
        for(int ct = 0; ct < children.size(); ct++) {
            ((Child)children.get(ct)).Repaint();
        }
    }

    public void SetOpaque(boolean o) {
        // check to see if using OS X, behave accordingly
        if(System.getProperty("os.name").startsWith("Mac")) {
            // Only the extremes are used here: true gives full alpha 1 and false gives alpha 0.
            if(o) SetTransparency(1);
            else SetTransparency(0);
        } 
        else // use standard window opacity function
        {
            AWTUtilities.setWindowOpaque(this, o);
        }
    }

    public void SetTransparency(float t) {
        if(System.getProperty("os.name").startsWith("Mac")) {
            try {
                // The first three components of the current background are reused as red, green
                // and blue, so only the alpha changes, with t expected between 0 and 1.
                float[] c = this.getBackground().getColorComponents(null);
                this.setBackground(new Color(c[0], c[1], c[2], t));
            } catch (Exception e) {
            }
        } else {
            AWTUtilities.setWindowOpacity(this, t);
        }
    }

    // listener for the window
    class MyMouseMotionListener implements MouseMotionListener {
        public void mouseDragged(MouseEvent e) {
            // drag the window accordingly
            AdjustPosition(e.getPoint());
        }

        public void mouseMoved(MouseEvent e) { }
    }

    // listener for the window
    class MyMouseListener implements MouseListener {
        public void mouseClicked(MouseEvent e) { }
        public void mousePressed(MouseEvent e) {
            dragPoint = e.getPoint(); // drag point within window
        }
        public void mouseReleased(MouseEvent e) { }
        public void mouseEntered(MouseEvent e) { }
        public void mouseExited(MouseEvent e) { }
    }

    // a class to house child windows
    class Child {
        Component comp;
        JWindow wdw;
        int x, y;
        public Child(Component c, int xpos, int ypos) {
            // drag the objects with the parent object
            // set the size
            comp = c;
            x = xpos;
            y = ypos;
            wdw = new JWindow();
            // The window takes the component's current size, so the component must be sized before
            // this Add call.
            wdw.setSize(c.getWidth(), c.getHeight());
            wdw.add(comp);
            wdw.addMouseListener(mml);
            wdw.addMouseMotionListener(mmml);
            // start off screen until positioned by Repaint
            wdw.setLocation(32000, 32000);
            wdw.setVisible(true);
        }

        public void Repaint() {
            // adjust location and then send it to the front
            wdw.setLocation(mainWindow.getX() + x, mainWindow.getY() + y);
            // Raising the child keeps it above the parent, which may have just come to the front
            // during a paint.
            wdw.toFront();
        }
    }
}
