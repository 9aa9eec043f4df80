/*
 * Shows a modal dialog where the user enters counts of contracts to extend or buy, then sends
 * those counts to a web page in the system browser. The constructor builds the form, fills the
 * name field from Global.accountName when that is non-empty, centres the dialog and shows it.
 * Cancel just closes it. Continue reads the five spinners, formats them with the encoded
 * Global.accountName into one query string, closes the dialog and opens the browser only when at
 * least one count is above zero; any failure there becomes an information message.
 */
package General;

import Common.LMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class AccountManager extends JDialog
{
	private JPanel jPanel2;
   private JButton jButton1;
   private JButton jButton2;
   private JPanel jPanel11;
   private Box.Filler filler1;
   private JPanel jPanel14;
   private JLabel jLabel1;
   private JTextField accountName;
   private Box.Filler filler2;
   private JPanel jPanel3;
   private JPanel jPanel6;
   private JPanel jPanel1;
   private JSpinner extend6;
   private JLabel jLabel3;
   private JPanel jPanel4;
   private JSpinner extend12;
   private JLabel jLabel5;
   private JPanel jPanel5;
   private JSpinner extend100;
   private JLabel jLabel6;
   private Box.Filler filler3;
   private JPanel jPanel12;
   private JPanel jPanel13;
   private JPanel jPanel7;
   private JSpinner purchase6;
   private JLabel jLabel4;
   private JPanel jPanel8;
   private JSpinner purchase12;
   private JLabel jLabel7;
   public AccountManager ()
   {
   	// A null owner with modal set to true means setVisible(true) below blocks until the dialog is
   	// disposed, so the constructor only returns after Cancel or Continue.
   	super ((JDialog)null,true);
   	initComponents ();
      if (!Global.accountName.isEmpty ()) accountName.setText (Global.accountName);
      // Passing null centres the dialog on the screen instead of over a parent window.
      setLocationRelativeTo (null);
      setVisible (true);
   }

    /**
     * Builds a button row placed SOUTH and a pale yellow form placed CENTER; the form's children
     * stack top to bottom in the order they are added.
     */
    private void initComponents() {

        jPanel2 = new JPanel();
        jButton1 = new JButton();
        jButton2 = new JButton();
        jPanel11 = new JPanel();
        // The minimum and preferred heights are 10 and the maximum is 20, so this vertical gap can
        // grow by at most 10 pixels when the dialog is taller.
        filler1 = new Box.Filler(new Dimension(0, 10), new Dimension(0, 10), new Dimension(Short.MAX_VALUE, 20));
        jPanel14 = new JPanel();
        jLabel1 = new JLabel();
        accountName = new JTextField();
        filler2 = new Box.Filler(new Dimension(0, 20), new Dimension(0, 10), new Dimension(Short.MAX_VALUE, 20));
        jPanel3 = new JPanel();
        jPanel6 = new JPanel();
        jPanel1 = new JPanel();
        extend6 = new JSpinner();
        jLabel3 = new JLabel();
        jPanel4 = new JPanel();
        extend12 = new JSpinner();
        jLabel5 = new JLabel();
        jPanel5 = new JPanel();
        extend100 = new JSpinner();
        jLabel6 = new JLabel();
        filler3 = new Box.Filler(new Dimension(0, 20), new Dimension(0, 10), new Dimension(Short.MAX_VALUE, 20));
        jPanel12 = new JPanel();
        jPanel13 = new JPanel();
        jPanel7 = new JPanel();
        purchase6 = new JSpinner();
        jLabel4 = new JLabel();
        jPanel8 = new JPanel();
        purchase12 = new JSpinner();
        jLabel7 = new JLabel();

        // The window's close control does nothing, so Cancel and Continue are the only ways to
        // dispose the dialog and let the blocked constructor return.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Account Manager");
        setAlwaysOnTop(true);
        // With TRAILING alignment, Cancel and Continue sit together at the right edge in a
        // left-to-right locale.
        jPanel2.setLayout(new FlowLayout(FlowLayout.TRAILING));

        jButton1.setForeground(new Color(255, 0, 51));
        jButton1.setText("Cancel");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        jPanel2.add(jButton1);

        jButton2.setForeground(new Color(0, 153, 51));
        jButton2.setText("Continue");
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        jPanel2.add(jButton2);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        jPanel11.setBackground(new Color(255, 255, 204));
        jPanel11.setBorder(BorderFactory.createTitledBorder(null, "Extend/Purchase Period Contract or Quota Hours", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Lucida Grande", Font.PLAIN, 13), new Color(255, 0, 0)));
        jPanel11.setMinimumSize(new Dimension(432, 300));
        jPanel11.setPreferredSize(new Dimension(432, 300));
        // Y_AXIS lays out the adds below in order: gap, heading, name field, gap, extend group,
        // gap, purchase group.
        jPanel11.setLayout(new BoxLayout(jPanel11, BoxLayout.Y_AXIS));
        jPanel11.add(filler1);

        // An unbounded maximum width with a fixed maximum height lets BoxLayout stretch this row
        // sideways but never taller than 16 pixels.
        jPanel14.setMaximumSize(new Dimension(Integer.MAX_VALUE, 16));
        jPanel14.setPreferredSize(new Dimension(0, 16));
        jPanel14.setLayout(new BorderLayout());

        jLabel1.setBackground(new Color(255, 255, 204));
        jLabel1.setForeground(new Color(0, 0, 255));
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("Account Name");
        jLabel1.setOpaque(true);
        jPanel14.add(jLabel1, BorderLayout.CENTER);

        jPanel11.add(jPanel14);

        accountName.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
        // Pressing Enter in the name field calls an empty handler, so it neither submits nor
        // closes the dialog.
        accountName.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                accountNameActionPerformed(evt);
            }
        });
        jPanel11.add(accountName);

        jPanel11.add(filler2);

        jPanel3.setBackground(new Color(255, 255, 204));
        jPanel3.setBorder(BorderFactory.createTitledBorder(null, "Extend Existing Contracts", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Lucida Grande", Font.PLAIN, 13), new Color(0, 0, 255)));
        jPanel3.setMaximumSize(new Dimension(Integer.MAX_VALUE, 90));
        jPanel3.setPreferredSize(new Dimension(92, 90));
        jPanel3.setLayout(new BorderLayout());

        // Three equal-height rows hold, from top to bottom, the 6 month, 12 month and 100 quota
        // hour spinners.
        jPanel6.setLayout(new GridLayout(3, 1));

        jPanel1.setBackground(new Color(255, 255, 204));
        jPanel1.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
        jPanel1.setMinimumSize(new Dimension(89, 20));
        jPanel1.setLayout(new BorderLayout());

        // Starts at 0 with a minimum of 0, no maximum and a step of 1, so the value is always a
        // non-negative Integer; the Integer casts in the Continue handler depend on this model.
        extend6.setModel(new SpinnerNumberModel(0, 0, null, 1));
        extend6.setMaximumSize(new Dimension(80, 20));
        extend6.setPreferredSize(new Dimension(80, 20));
        jPanel1.add(extend6, BorderLayout.WEST);

        jLabel3.setText("6 Month");
        jPanel1.add(jLabel3, BorderLayout.CENTER);

        jPanel6.add(jPanel1);

        jPanel4.setBackground(new Color(255, 255, 204));
        jPanel4.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
        jPanel4.setLayout(new BorderLayout());

        extend12.setModel(new SpinnerNumberModel(0, 0, null, 1));
        extend12.setMaximumSize(new Dimension(80, 20));
        extend12.setPreferredSize(new Dimension(80, 20));
        jPanel4.add(extend12, BorderLayout.WEST);

        jLabel5.setText("12 Month");
        jPanel4.add(jLabel5, BorderLayout.CENTER);

        jPanel6.add(jPanel4);

        jPanel5.setBackground(new Color(255, 255, 204));
        jPanel5.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
        jPanel5.setLayout(new BorderLayout());

        extend100.setModel(new SpinnerNumberModel(0, 0, null, 1));
        extend100.setMaximumSize(new Dimension(80, 20));
        extend100.setPreferredSize(new Dimension(80, 20));
        jPanel5.add(extend100, BorderLayout.WEST);

        jLabel6.setText("100 Quota Hours");
        jPanel5.add(jLabel6, BorderLayout.CENTER);

        jPanel6.add(jPanel5);

        jPanel3.add(jPanel6, BorderLayout.CENTER);

        jPanel11.add(jPanel3);

        jPanel11.add(filler3);

        jPanel12.setBackground(new Color(255, 255, 204));
        jPanel12.setBorder(BorderFactory.createTitledBorder(null, "Purchase Additional Contracts", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Lucida Grande", Font.PLAIN, 13), new Color(0, 0, 255)));
        jPanel12.setMaximumSize(new Dimension(Integer.MAX_VALUE, 75));
        jPanel12.setMinimumSize(new Dimension(109, 75));
        jPanel12.setPreferredSize(new Dimension(92, 75));
        jPanel12.setLayout(new BorderLayout());

        jPanel13.setBackground(new Color(255, 255, 204));
        jPanel13.setMaximumSize(new Dimension(Short.MAX_VALUE, 70));
        jPanel13.setMinimumSize(new Dimension(97, 70));
        jPanel13.setPreferredSize(new Dimension(140, 70));
        // Two equal-height rows hold the 6 month and 12 month purchase spinners.
        jPanel13.setLayout(new GridLayout(2, 1));

        jPanel7.setBackground(new Color(255, 255, 204));
        jPanel7.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
        jPanel7.setMinimumSize(new Dimension(89, 20));
        jPanel7.setLayout(new BorderLayout());

        purchase6.setModel(new SpinnerNumberModel(0, 0, null, 1));
        purchase6.setMaximumSize(new Dimension(80, 20));
        purchase6.setPreferredSize(new Dimension(80, 20));
        jPanel7.add(purchase6, BorderLayout.WEST);

        jLabel4.setBackground(new Color(255, 255, 204));
        jLabel4.setText("6 Month");
        jPanel7.add(jLabel4, BorderLayout.CENTER);

        jPanel13.add(jPanel7);

        jPanel8.setBackground(new Color(255, 255, 204));
        jPanel8.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
        jPanel8.setLayout(new BorderLayout());

        purchase12.setModel(new SpinnerNumberModel(0, 0, null, 1));
        purchase12.setMaximumSize(new Dimension(80, 20));
        purchase12.setPreferredSize(new Dimension(80, 20));
        jPanel8.add(purchase12, BorderLayout.WEST);

        jLabel7.setBackground(new Color(255, 255, 204));
        jLabel7.setText("12 Month");
        jPanel8.add(jLabel7, BorderLayout.CENTER);

        jPanel13.add(jPanel8);

        jPanel12.add(jPanel13, BorderLayout.CENTER);

        jPanel11.add(jPanel12);

        getContentPane().add(jPanel11, BorderLayout.CENTER);

        // pack sizes the dialog from the preferred sizes set above, including the 432 by 300 form.
        pack();
    }

   private void jButton1ActionPerformed (ActionEvent evt)
   {
   	// Disposing ends the modal wait in the constructor; no values are read and no page is opened.
   	dispose ();
   }

   private void jButton2ActionPerformed (ActionEvent evt)
   {
   	// Each spinner's model holds an Integer, so these casts and unboxings succeed and every count
   	// is 0 or more.
   	int e6 = (Integer)extend6.getValue ();
   	int e12 = (Integer)extend12.getValue ();
   	int quota = (Integer)extend100.getValue ();
   	int p6 = (Integer)purchase6.getValue ();
   	int p12 = (Integer)purchase12.getValue ();
      // The parameter names differ from the fields: extend100 goes to quota, purchase6 to n6 and
      // purchase12 to n12. For example, an account name of Jo Smith with e6 set to 2 and the rest
      // 0 gives cname=Jo+Smith&e6=2&e12=0&quota=0&n6=0&n12=0&stage=0.
      String uri = String.format ("http://www.acmesoft.example/EstimatorVJ/VJExtendContract.php?cname=%s&e6=%d&e12=%d&quota=%d&n6=%d&n12=%d&stage=0",encodeParam (Global.accountName),e6,e12,quota,p6,p12);
      // The dialog closes before the count check, so Continue with every count at 0 closes it
      // silently, just as Cancel would.
      dispose ();
      // All five counts are non-negative, so a non-zero sum means at least one is positive; for
      // example, 0,0,1,0,0 sums to 1 and opens the page.
      if ((e6+e12+quota+p6+p12) != 0) try
      {
      	LMessage.Inform (null,"You will now be taken to our Website<br>to confirm and finalize your purchases");
			// The catch below handles a URISyntaxException from the URI constructor, an
			// UnsupportedOperationException where the desktop or browse action is unsupported, and
			// an IOException from browse.
			Desktop.getDesktop().browse(new URI(uri));
      } catch (Exception e)
      {
      	LMessage.Inform (null,"Request to Extend/Purchase Contracts failed<br>Please Contact 'Acme Software' for assistance");
      }
   }

   // Query parameter values must be URL-encoded
   private static String encodeParam (String value)
   {
      // URLEncoder.encode uses form encoding: a space becomes a plus sign, and characters outside
      // letters, digits and a few marks become percent-escaped UTF-8 bytes. String.valueOf turns a
      // null value into the text null rather than throwing.
      try
      {
         return URLEncoder.encode (String.valueOf (value),"UTF-8");
      } catch (UnsupportedEncodingException e)
      {
         // Every Java platform must support UTF-8, so this fallback, which returns the value
         // unencoded, is not expected to run.
         return String.valueOf (value);
      }
   }

   /**
    * Left empty, so the Enter key listener added to the name field has no effect.
    */
   private void accountNameActionPerformed(ActionEvent evt)
   {
   }

}
