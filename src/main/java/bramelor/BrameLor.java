/*
 * Polls every two seconds until Utilities.GetProcessID no longer finds VJ.jar, reporting progress
 * through one reused notification, then launches EstimatorVJ.jar and ends this JVM after five
 * seconds.
 */
package bramelor;

import Common.Notification;
import Common.Utilities;

import java.awt.Color;

import javax.swing.JOptionPane;

public class BrameLor
{
    public static void BrameLor()
    {
        try
        {
            Notification notification = new Notification();
            notification.SetBackgroundColour(new Color(245, 245, 245, 200));

            notification.Show("Waiting for VJ to shutdown");
            while (Utilities.GetProcessID("VJ.jar") > -1) Thread.sleep(2000);
            notification.Show("VJ has shutdown");
            Thread.sleep(2000);

            notification.Show("Relaunching VJ");
            Utilities.ExecuteProgram("./EstimatorVJ.jar", Utilities.GetOSType());
            Thread.sleep(5000);

            System.exit(0);
        }
        catch (Exception e)
        {
            // Any failure, including an interrupted sleep, is shown in a dialog, and System.exit
            // is skipped.
            JOptionPane.showMessageDialog(null, e);
        }
    }

    public static void main(String args[])
    {
        BrameLor();
    }
}
