/*
 * Panel that paints a filled rounded rectangle with a 3 px frame and then its children, using a
 * null layout and no opaque background so the parent shows through at the corners. Components
 * passed to add take the panel's current colours, so SetColours has to run before they are added.
 */
package GUI;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

public class RoundedJPanel extends JPanel {

    /**
     * width and depth are fixed at construction and paint draws from them, so resizing the panel
     * later does not change the drawn shape.
     */
    int xpos, ypos, width, depth, opaqueness = 255;

    public Color frame, bgd = Color.white, fgd = Color.black;

    public RoundedJPanel(int x, int y, int w, int d, Color c) {

        xpos = x;
        ypos = y;
        width = w;
        depth = d;
        frame = c;
        setBounds(x, y, w, d);
        setLayout(null);
        setOpaque(false); // the corners outside the rounded frame show the parent
        setBackground(new Color(0, 0, 0, 0));
        setVisible(true);
    }

    public RoundedJPanel(int w, int d, Color frame, Color back, Color fore) {

        this(0, 0, w, d, frame);
        SetColours(back, fore);
    }

    public Component add(Component c) {

        c.setForeground(fgd);
        c.setBackground(bgd);
        return super.add(c);
    }

    public void SetColours(Color back, Color fore) {

        // Only the red, green and blue of the given colours are kept; alpha is replaced by
        // opaqueness, which is 255 unless changed.
        bgd = new Color(back.getRed(), back.getGreen(), back.getBlue(), opaqueness);
        fgd = new Color(fore.getRed(), fore.getGreen(), fore.getBlue(), opaqueness);
    }

    public void paint(Graphics g) {

        final int w = width, h = depth, arc = 30;

        Graphics2D g2 = (Graphics2D) g;

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        g2.setColor(bgd);
        // The shape is 3 px smaller than the panel each way, leaving room on the right and bottom
        // for the 3 px stroke drawn next with a corner arc of 30.
        g2.fillRoundRect(0, 0, w - 3, h - 3, arc, arc);
        g2.setStroke(new BasicStroke(3));
        g2.setColor(frame);
        g2.drawRoundRect(0, 0, w - 3, h - 3, arc, arc);

        this.paintComponents(g);

    } // Paint

}
