/*
 * Undecorated window that the user can drag with the mouse from anywhere on it or on any component
 * passed to Add. A press stores the point in the pressed component's coordinates, and each drag
 * moves the window by the offset from that point, which works because both events come from the
 * same component. SetOpaque and SetTransparency keep the background colour and change only its
 * alpha.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JWindow;

public class TransparentWindow extends JWindow {

    Point dragPoint;
    Vector children = new Vector();
    MyMouseMotionListener mmml = new MyMouseMotionListener();
    MyMouseListener mml = new MyMouseListener();
    JWindow mainWindow;

    boolean isMac = false;

    public TransparentWindow() {

        try {

            if (System.getProperty("os.name").startsWith("Mac")) {

                isMac = true;
            }

            this.addMouseListener(mml);
            this.addMouseMotionListener(mmml);

            this.setLayout(null);
            mainWindow = this;

        } catch (Exception e) {

            javax.swing.JOptionPane.showMessageDialog(null, "Window Failed to Open");
        }

    }

    public void Add(Component c) {

        c.setVisible(true);
        // The window's own listener instances are used, so pressing and dragging on a child moves
        // the whole window.
        c.addMouseListener(mml);
        c.addMouseMotionListener(mmml);

        mainWindow.add(c);
    }

    public void AdjustPosition(Point newPoint) {

        // Example: a press at (10, 10) and a drag to (15, 12) move the window 5 px right and 2 px
        // down, after which the pointer is again at (10, 10) relative to the component.
        setLocation(getX() + newPoint.x - dragPoint.x, getY() + newPoint.y - dragPoint.y);
    }

    public void SetOpaque(boolean o) {

        if (o) {

            SetTransparency(1);
        } else {

            SetTransparency(0);
        }

    }

    public void SetTransparency(float t) {

        Color bgd = getBackground();
        if (bgd == null) {

            // White is used when no background colour is set.
            bgd = new Color(255, 255, 255);
        }
        // Colour components run from 0 to 1; alpha t is 0 for transparent and 1 for opaque.
        float c[] = bgd.getColorComponents(null);
        setBackground(new Color(c[0], c[1], c[2], t));
    }

    class MyMouseMotionListener implements MouseMotionListener {
        // Dragging moves the window

        public void mouseDragged(MouseEvent e) {

            AdjustPosition(e.getPoint());
        }

        public void mouseMoved(MouseEvent e) {
        }

    }

    class MyMouseListener implements MouseListener {

        public void mouseClicked(MouseEvent e) {
        }

        public void mousePressed(MouseEvent e) {

            dragPoint = e.getPoint();
        }

        public void mouseReleased(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {

        }

        public void mouseExited(MouseEvent e) {
        }

    }
}
