/*
 * Runs a small always-on-top progress window that other programs on the same machine drive by
 * sending serialized Instruction objects. The constructor builds the window through GUI(), flashes
 * the version title for a few seconds on a side thread, then blocks in the communications loop
 * chosen by mode: a loopback server socket by default, or reading an object stream from an
 * instruction file. Each instruction goes to ExecuteInstruction, which maps its type code to
 * methods for the title, five message lines, progress bar, buttons, logging and a separate
 * notification banner. After each socket instruction the ABORT flag is sent back as one byte.
 */
import Common.Utilities;
import Common.ioFile;

import GUI.RoundedJPanel;
import GUI.TransparentWindow;

import Instruction.Instruction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressStatus {

    String version = "Version 5.30";
    /**
     * ct is the field that Clear() counts with; the loops in GUI and Message declare their own ct.
     */
    int ct, opaqueness = 255;
    int mode = 0;
    int port = 27777;   // The default port
    /**
     * Free memory in bytes, shown by the timer divided by 1000; set once at startup and
     * replaceable by instruction 57.
     */
    long minMemory;
    Date date = new Date();
    java.io.FileWriter fw;
    long statusTimer = date.getTime(); // Time (ms) at which the status display was last shown

    public TransparentWindow wdw, notifyWdw;
    /**
     * The five message lines; Message number n, from 1 to 5, writes tf[n - 1].
     */
    JLabel tf[] = new JLabel[5];
    JLabel errorMessage;
    public JProgressBar pb;
    JLabel title, statusMessage, notifyTitle;
    JButton abortButton, hideButton;
    Color basebgd = new Color(0, 0, 0, opaqueness);
    Instruction instruction;

    String instructionFilename = "/InstructionFile";
    String portFilename = "StatusPort"; // The port number in use is written in here
    String progressStatusReady = "ProgressStatusReady"; // Appears when this is ready to accept communications
    public String ipAddress, logFileName = "MessagesLog";

    /**
     * width and depth size the main panels and place most components; the window itself is depth +
     * 50 tall.
     */
    private int width = 400, depth = 250;
    public boolean abortFlag = false, logging = false, showTimer = false;

    /**
     * top is the title strip to the right of the logo; status is the 5 by 5 indicator whose frame
     * colour setCommunications switches.
     */
    public RoundedJPanel top  = new RoundedJPanel(45, 5, width - 55, 30, Color.black),
            base,
            status = new RoundedJPanel(10, depth - 80, 5, 5, Color.red);

    public JPanel notifyTop; // Independent notify Window

    public String logoFile = "MyLogo";
    private InputStream inputStream;

    public ProgressStatus(Component cpt) {

        // base is built here, not as a field, because its paint override draws the port in use; it
        // must exist before GUI() runs, since GUI colours it and fills it.
        base = new RoundedJPanel(0, 40, width, depth - 55, Color.red) {

            @Override
            public void paint(Graphics g) {

                super.paint(g);
                g.drawString("Port:" + port, 2, base.getHeight() - 10);
            }
        };

        // Removing both files before the server starts means a client that finds them can take
        // them to come from this run.
        new File(portFilename).delete();
        new File(progressStatusReady).delete();

        GUI();

        // Shows the version as the title for five seconds and then hides the window, on its own
        // thread so the constructor can go on to open communications.
        new Thread() {

            @Override
            public void run() {

                SetTitle(version);
                wdw.setLocationRelativeTo(null);
                Show();
                try {

                    Thread.sleep(5000);
                } catch (Exception e) {
                }
                Hide();

            }

        }.start();

        minMemory = Runtime.getRuntime().freeMemory();

        // The chosen method loops for the life of the program, so the constructor does not return
        // while it runs.
        switch (mode) {

            case 0: {

                StartCommunicationsUsingSocks();
                break;
            }
            case 1: {

                StartCommunicationsUsingInstructionFile();
                break;
            }
        }
    }

    public void GUI() {

        // A 500 by 50 rounded shape with arcs of 50, filled in the translucent colour (alpha 180)
        // by the notify panel's paint.
        RoundRectangle2D.Double notifyRectangle = new RoundRectangle2D.Double();
        Color notifyColour = new Color(0, 128, 173, 180);

        notifyRectangle.setRoundRect(0, 0, width + 100, 50, 50, 50);

        wdw = new TransparentWindow();
        // The window is 50 px deeper than depth to hold the buttons placed at depth - 20.
        wdw.setBounds(400, 400, width, depth + 50);
        wdw.setLayout(null);
        top.SetColours(new Color(255, 0, 0, opaqueness), Color.black);
        base.SetColours(basebgd, Color.cyan);

        // Falls back to the bundled image when no file named by logoFile exists in the working
        // folder.
        if (!new File(logoFile).exists()) { // If no logo then use the default one

            logoFile = "Extras/Images/CCSLogo.gif";
        }

        wdw.Add(AddImage(null, 8, 0, 32, 32, logoFile));

        title = new JLabel("Progress Status");
        title.setBounds(5, 5, width - 60, 20);
        title.setHorizontalAlignment(title.CENTER);
        title.setFont(new Font("Arial", Font.BOLD, 14));
        top.add(title);

        // Stacks the five labels 20 px apart, from y 5 to y 85 inside base, leaving room for the
        // error line at 105.
        for (int ct = 0; ct < tf.length; ct++) {

            tf[ct] = new JLabel();
            tf[ct].setBounds(10, ct * 20 + 5, width - 20, 20);
            tf[ct].setHorizontalAlignment(tf[ct].CENTER);
            tf[ct].setFont(tf[ct].getFont().deriveFont(12.0f));
            tf[ct].setBorder(null);
            tf[ct].setBackground(basebgd);
            tf[ct].setForeground(Color.cyan);
            base.add(tf[ct]);
        }

        errorMessage = new JLabel();
        errorMessage.setBounds(10, 105, width - 20, 20);
        errorMessage.setHorizontalAlignment(errorMessage.CENTER);
        errorMessage.setFont(errorMessage.getFont().deriveFont(12.0f));
        errorMessage.setBorder(null);
        errorMessage.setBackground(basebgd);
        errorMessage.setForeground(Color.red);
        base.add(errorMessage);

        statusMessage = new JLabel();
        statusMessage.setBounds(30, 125, width - 60, 15);
        statusMessage.setHorizontalAlignment(statusMessage.CENTER);
        statusMessage.setFont(new Font("Arial", Font.BOLD, 10));
        statusMessage.setForeground(Color.red);
        statusMessage.setOpaque(true);
        base.add(statusMessage);

        base.add(status);   // Red while an instruction is being handled, green when idle

        pb = new JProgressBar(0, 100);
        pb.setBounds(50, 145, width - 100, 20);
        pb.setForeground(Color.blue);
        base.add(pb);

        // Hide only hides the window; the communications loop and the timer state go on as before.
        hideButton = AddButton(null, 10, depth - 20, 100, 25, "Hide", 14);
        hideButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {

                Hide();
            }

        });
        hideButton.setBackground(Color.red);
        wdw.Add(hideButton);

        abortButton = AddButton(null, (width - 100) / 2, depth - 20, 100, 25, "ABORT", 14);
        // A click sets abortFlag and turns the button red; the flag stays set until Reset clears
        // it, and the socket loop returns it to the sender after each instruction.
        abortButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent ae) {

                abortFlag = true;
                abortButton.setBackground(Color.red);
            }

        });
        abortButton.setBackground(Color.green);
        wdw.Add(abortButton);

        wdw.Add(top);
        wdw.Add(base);

        wdw.setAlwaysOnTop(true);

        // Timer thread: once a second, while showTimer is true, it writes the time elapsed since
        // statusTimer and the memory figure on the status line; exceptions are swallowed so the
        // loop keeps running.
        new Thread() {

            @Override
            public void run() {

                for (;;) {

                    try {

                        if (showTimer) {

                            // Example: a diff of 125000 ms gives mins 2 and secs (125000 - 120000)
                            // / 1000 = 5, shown as "02 : 05 (Free Mem ... K)".
                            int diff = (int) (System.currentTimeMillis() - statusTimer);
                            int mins = diff / 60000;
                            int secs = (diff - mins * 60000) / 1000;

                            java.util.Formatter form = new java.util.Formatter();

                            form.format("%1$02d : %2$02d (Free Mem %3$d K)", mins, secs, (int) (minMemory / 1000));
                            statusMessage.setText(form.toString());
                            statusMessage.repaint();
                        }

                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }

                } // Main Loop

            } // Run

        }.start();

        // A zero-alpha window background lets only the painted panels and buttons show.
        wdw.SetOpaque(false);
        wdw.setVisible(true);

        notifyWdw = new TransparentWindow();
        // Centred horizontally on the screen, 20 px from the top, 500 px wide and 50 px high.
        notifyWdw.setBounds((Utilities.ScreenWidth() - width - 100) / 2, 20, width + 100, 50);
        notifyWdw.setLayout(new BorderLayout());

        // Paints only the rounded shape and its children, with no default background, so the area
        // outside the shape stays clear.
        notifyTop = new JPanel() {

            @Override
            public void paint(Graphics g) {

                Graphics2D g2 = (Graphics2D) g;

                g2.setColor(notifyColour);
                g2.fill(notifyRectangle);
                this.paintComponents(g);

            } // paint
        };

        notifyTop.setLayout(new BorderLayout());
        notifyTop.setBounds(0, 0, width + 100, 50);

        notifyTitle = new JLabel();
        notifyTitle.setBounds(25, 2, width + 100 - 50, 46);
        notifyTitle.setFont(new Font("Arial", Font.BOLD, 14));
        notifyTitle.setForeground(Color.yellow);
        notifyTitle.setHorizontalAlignment(notifyTitle.CENTER);
        notifyTitle.setVerticalAlignment(notifyTitle.CENTER);

        notifyTop.add(notifyTitle, BorderLayout.CENTER);

        // Add to Window

        notifyWdw.Add(notifyTop);
        notifyWdw.setAlwaysOnTop(true);
        notifyWdw.SetOpaque(false);
        // Stays hidden until Notify, instruction 59, shows it.
        notifyWdw.setVisible(false);

    } // GUI

    /**
     * Waits, checking every 200 ms, until the instruction file exists, then reads Instruction
     * objects from it one after another. If the stream cannot be opened, for example before a
     * complete stream header is there, it waits 200 ms and tries again. The inner loop reads only
     * when bytes are available and reports any read or execution error on the status line without
     * leaving the loop.
     */
    public void StartCommunicationsUsingInstructionFile() {

        File f = new File(instructionFilename);

        try {

            while (!f.exists()) {

                Thread.sleep(200);
            }

            while (true) {

                FileInputStream fis;
                ObjectInputStream ois;

                try {

                    fis = new FileInputStream(f);
                    ois = new ObjectInputStream(fis);
                } catch (Exception e) {

                    Thread.sleep(200);
                    continue;
                }

                while (true) {

                    try {
                        if (fis.available() > 0) {

                            instruction = (Instruction) ois.readObject();

                            ExecuteInstruction(instruction); // COMMS
                        }
                    } catch (Exception e) {

                        StatusMessage(e.toString());
                    }
                } // Main Loop

            } // OUTER Main Loop
        } catch (Exception e) {

            StatusMessage(e.toString());
        }

    } // StartCommunicationsUsingInstructionFile

    /**
     * Finds a free port, listens on it for connections from this machine, and handles one object
     * per connection until five connections in a row fail.
     */
    public void StartCommunicationsUsingSocks() { // TcpIp sockets for communications

        try {

            // port may change here; base paints the value actually used.
            port = FirstValidPort(port);

            // Allows a queue of 50 pending connections and binds only the loopback address.
            ServerSocket sock = new ServerSocket(port, 50, java.net.InetAddress.getLoopbackAddress()); // the programs on this machine alone

            // Counts consecutive failed connections; each successful connection sets it back to 5.
            int retries = 5; // If 5 failed socket reading attempts in a row do not try anymore, something is wrong

            StatusMessage("ServerSocket Created");
            StatusMessage("ServerSocket Bound to Port " + port);

            try {// Signal that communications are ready

                // The ready file is created only after the socket is listening, so a client
                // waiting for it can connect at once.
                new File(progressStatusReady).createNewFile();
            } catch (Exception fe) {

                JOptionPane.showMessageDialog(null, "<html>The 'JEstimator' folder does not have adequate READ/WRITE Priviledges to continue<br>VJ will not operate properly until this has been corrected</html>");

                System.exit(-1);
            }

            OuterLoop:
            while (true) {

                Socket client = null;

                try {

                    client = sock.accept();

                    Instruction ins;

                    InputStream in = client.getInputStream();
                    OutputStream out = client.getOutputStream();
                    ObjectInputStream ois = new ObjectInputStream(in);
                    // The filter lets readObject build only Instruction, Point, Dimension and
                    // Boolean objects; the final "!*" rejects every other class.
                    ois.setObjectInputFilter(java.io.ObjectInputFilter.Config.createFilter("Instruction.Instruction;java.awt.Point;java.awt.Dimension;java.lang.Boolean;!*"));
                    Object rec;

                    // Received Object

                    try {

                        // The indicator is red while the object is read and executed; the finally
                        // block turns it green even when reading fails.
                        setCommunications(true);

                        rec = ois.readObject();
                        // A Boolean is accepted but nothing is done with it and no reply byte is
                        // sent.
                        if (rec.getClass() == Boolean.class) { // Not supported yet
                        } else { // Instruction

                            ins = (Instruction) rec;

                            // After execution the client gets one byte: 1 if abortFlag is set, 0
                            // otherwise.
                            ExecuteInstruction(ins); // COMMS

                            // Send the abort flag back to the Client
                            out.write(abortFlag ? 1 : 0);

                        }

                    } catch (Exception e) {

                        // Read and execution errors are caught here and shown in a dialog, so they
                        // do not count towards retries.
                        JOptionPane.showMessageDialog(null, "ProgressStatus: Receive Object Failed");
                    } finally {

                        setCommunications(false);
                    }

                    ois.close();
                    out.close();
                    in.close();
                    client.close();
                    retries = 5;

                } catch (Exception e) {

                    try {

                        client.close();
                    } catch (Exception ce) {
                    }

                    // On the fifth failure in a row it shows the error and leaves the loop, ending
                    // the method; otherwise it waits half a second before accepting again.
                    if (--retries == 0) {

                        JOptionPane.showMessageDialog(null, "<html>ProgressStatus: Communication Error<br>" + e.toString() + "</html>");
                        break OuterLoop;
                    } else {

                        try {

                            Thread.sleep(500);
                        } catch (Exception ge) {
                        }
                    }

                }

            }

        } catch (Exception e) { // If you cannot create an open communications line

            Message(1, "Cannot open communications on Port " + port);

            Show();
        }

    } // StartCommunications

    /**
     * Starts from startPort, or from the integer in StatusPortNumber if that file exists and
     * opens, and binds a throwaway ServerSocket on each port, counting up until one binds. The
     * chosen port is written to portFilename as a four-byte big-endian int. Example: with 27777 in
     * use and 27778 free, it returns 27778 and the file holds that value.
     */
    public int FirstValidPort(int startPort) {

        int port = startPort;

        ioFile iof = new ioFile("./StatusPortNumber");
        if (iof.Exists()) {

            if (iof.OpenReadOnly()) {

                port = iof.get_int_line();
                iof.close();
            }

        }

        while (true) {

            try {

                // The test socket binds all interfaces and is closed at once; the caller binds
                // again on loopback.
                ServerSocket sock = new ServerSocket(port);
                sock.close();
                RandomAccessFile fr = new RandomAccessFile(portFilename, "rw");
                fr.writeInt(port);
                fr.close();
                break;
            } catch (java.io.FileNotFoundException fe) { // The port file cannot be written: the ready signal reports the folder

                // The port that bound is kept even though it could not be written to the file.
                break;
            } catch (Exception e) {

                port++;
            }

        }

        return port;
    }

    public void ExecuteInstruction(Instruction ins) {

        try {

            switch (ins.type) {

                case 0: {

                    Clear();
                    break;

                }

                case 1: {

                    Hide();
                    break;

                }

                case 2: {

                    Message(ins.messageNumber, ins.message);
                    break;

                }

                case 3: {

                    Reset();
                    break;

                }

                case 4: {

                    wdw.setLocation(ins.location.x, ins.location.y);
                    break;

                }

                case 5: {

                    SetProgressValue(ins.progressValue);
                    break;

                }

                case 6: {

                    SetSize(ins.size.width, ins.size.height);
                    break;

                }

                case 7: {

                    // showType 0 only shows the window; any other value also moves it to
                    // ins.location and sets the title from ins.message.
                    switch (ins.showType) {

                        case 0: {

                            Show();
                            break;
                        }
                        default: {

                            wdw.setLocation(ins.location.x, ins.location.y);
                            SetTitle(ins.message);
                            Show();
                            break;
                        }

                    }

                    break;

                }

                case 8: {

                    Hide();
                    break;

                }

                case 9: {

                    ToFront();
                    break;

                }

                case 10: {

                    wdw.setAlwaysOnTop(ins.mode);
                    break;

                }

                case 11: {

                    pb.setVisible(ins.mode);
                    break;

                }

                case 51: {

                    abortButton.setVisible(false);
                    wdw.repaint();
                    break;

                }

                case 52: {

                    abortButton.setVisible(true);
                    break;

                }

                case 53: {

                    hideButton.setVisible(false);
                    break;

                }

                case 54: {

                    hideButton.setVisible(true);
                    break;

                }

                case 55: {

                    try {

                        // Log failures are ignored, leaving logging as it was.
                        StartLog();
                    } catch (Exception e) {
                    }

                    break;

                }

                case 56: {

                    try {

                        StopLog();
                    } catch (Exception e) {
                    }

                    break;

                }

                case 57: {

                    try {

                        // ins.message must be a decimal long; otherwise minMemory keeps its value.
                        minMemory = Long.parseLong(ins.message); // Set the Minimum Memory available

                    } catch (Exception e) {
                    }

                    break;

                }

                case 58: {

                    ShowErrorMessage(ins.message);
                    break;

                }

                case 59: {

                    Notify(ins.message);
                    break;

                }

                case 60: {

                    EndNotify();
                    break;

                }

                case 99: { // Finished

                    // Closing the log first lets the writer flush before the process exits.
                    if (logging) {

                        StopLog();
                    }
                    System.exit(0);
                    break;
                }

                default: {

                    Clear();
                    Message(1, "Unsupported Instruction");
                    break;

                }

            } // Switch
        } catch (Exception e) {

            Clear();
            Show("Illegal Instruction Received");
            System.exit(0);
        }

    } // Execute Instruction

    /**
     * Paints top and base onto the given Graphics; ProgressStatus is not a component, so this runs
     * only when something calls it.
     */
    public void paint(Graphics g) {

        top.paint(g);
        base.paint(g);

    }

    public void Clear() {

        ct = 0;

        while (ct < tf.length) {

            Message(ct + 1, "");
            ct++;
        }

    }

    public void Close() {

        wdw.dispose();
    }

    /**
     * Number 0 sets the title; 1 to 5 set a message line, logged after that many tabs. Example:
     * Message(2, "Saving") logs "\t\tSaving\n". Any other number throws inside the try before
     * anything is logged, and the call does nothing.
     */
    public void Message(int number, String message) {

        try {

            if (number == 0) {

                SetTitle(message);
                AddToLog(message);
                AddToLog("\n");

            } else {

                tf[number - 1].setText(message);

                for (int ct = 0; ct < number; ct++) {

                    AddToLog("\t");
                }
                AddToLog(message);
                AddToLog("\n");
            }

        } catch (Exception e) {
        }

    }

    /**
     * The notify banner is shown whether or not the main window is visible.
     */
    public void Notify(String message) {

        notifyTitle.setText(message);
        notifyWdw.setVisible(true);
    }

    public void EndNotify() {

        notifyWdw.setVisible(false);

    }

    /**
     * Prepares for a new task: shows the bar, blanks the lines, clears the abort flag, sets the
     * bar to 0 and makes both buttons visible with ABORT green again; errors are ignored.
     */
    public void Reset() {

        try {

            pb.setVisible(true);

            Clear();

            abortFlag = false;

            SetProgressValue(0);

            abortButton.setBackground(Color.green);
            abortButton.setVisible(true);
            hideButton.setVisible(true);

            AddToLog("Resetting");
            AddToLog("\n");

        } catch (Exception e) {
        }

    }

    /**
     * The frame colour is what the 5 by 5 status panel shows.
     */
    public void setCommunications(boolean mode) { // true while an instruction is being handled

        if (mode) {

            status.frame = Color.red;
        } else {

            status.frame = Color.green;
        }

        status.repaint();
    }

    /**
     * Centres toLocate over src. Example: src at (100, 100), 400 by 300, and toLocate 200 by 100
     * give (100 + 100, 100 + 100) = (200, 200).
     */
    public void SetLocationRelativeTo(Component src, Component toLocate) {

        if ((src != null) && (toLocate != null)) {

            Point s = src.getLocationOnScreen();
            Point d = new Point(s.x + (src.getWidth() - toLocate.getWidth()) / 2, s.y + (src.getHeight() - toLocate.getHeight()) / 2);
            toLocate.setLocation(d);
        }

    }

    /**
     * Every new value also brings the window to the front through Update.
     */
    public void SetProgressValue(int val) {

        pb.setValue(val);
        Update();

    }

    /**
     * The window is made 10 px deeper than requested.
     */
    public void SetSize(int width, int depth) {

        wdw.setSize(width, depth + 10);
    }

    public void SetTitle(String t) {

        title.setText(t);
    }

    /**
     * Clears the status line and restarts the timer from zero on every show.
     */
    public void Show() {

        statusMessage.setText("");
        statusTimer = System.currentTimeMillis();
        showTimer = true;

        wdw.setVisible(true);
        wdw.toFront();
    }

    public void Show(String m) {

        SetTitle(m);
        // Places the window at the top-left corner of the screen.
        wdw.setLocation(0, 0); // Not subordinate to anything

        Show();
    }

    public void Show(Component f) {

        if ((f != null) && (f.isVisible())) {

            SetLocationRelativeTo(f, wdw);
        } else {

            wdw.setLocation(0, 0); // Not subordinate to anything
        }
        Show();
    }

    public void Show(Component f, String m) {

        SetTitle(m);

        if ((f != null) && (f.isVisible())) {

            SetLocationRelativeTo(f, wdw);
        } else {

            wdw.setLocation(0, 0); // Not subordinate to anything
        }

        Show();
    }

    public void Show(Component f, String m, int width, int depth) {

        SetTitle(m);

        if ((f != null) && (f.isVisible())) {

            SetLocationRelativeTo(f, wdw);
        } else {

            wdw.setLocation(0, 0); // Not subordinate to anything
        }

        SetSize(width, depth);
        Show();

    }

    public void Show(Component j, String title, String subtitle, boolean pbvisible) {

        Reset();

        SetTitle(title);
        Message(2, subtitle);
        pb.setVisible(pbvisible);

        Show(j);
    }

    public void ShowErrorMessage(String message) { // For Misc Error Messages
    }

    /**
     * The timer stops updating; the last timer text stays on the status line.
     */
    public void Hide() {

        wdw.setVisible(false);
        showTimer = false;
    }

    public void StartLog() throws IOException {

        // A new FileWriter replaces any earlier content of logFileName on every StartLog.
        fw = new java.io.FileWriter(logFileName);
        logging = true;
    }

    public void StopLog() throws IOException {

        // The flag is cleared before closing so later AddToLog calls write nothing.
        logging = false;
        fw.close();
    }

    public void AddToLog(String mess) throws IOException {

        if (logging) {

            fw.write(mess);
        }
    }

    public void StatusMessage(String message) {

        statusMessage.setText(message);
        statusMessage.repaint();
    }

    public void ToFront() {

        wdw.toFront();
    }

    public void Update() {

        wdw.toFront();

        // Asks for a repaint within 1 ms.
        wdw.repaint(1);
    }

    /**
     * Adds the button to c only when c is not null; here it is passed null and the window adds it
     * through Add.
     */
    public static JButton AddButton(Container c, int xpos, int ypos, int width, int height, String text, int fontheight) {

        JButton b = new JButton(text);

        b.setBounds(xpos, ypos, width, height);
        b.setFont(new Font("Arial", Font.PLAIN, fontheight));
        b.setVisible(true);
        if (c != null) {
            c.add(b);
        }

        return b;
    }

    public static JPanel AddImage(Container c, int x, int y, int w, int d, String fileName) {

        // The image is scaled to 2 px smaller than the panel in each direction.
        Image image = Toolkit.getDefaultToolkit().createImage(fileName);
        image = image.getScaledInstance(w - 2, d - 2, Image.SCALE_SMOOTH);

        JPanel p = new JPanel();
        p.setOpaque(false);
        p.setLayout(new BorderLayout());
        p.setBounds(x, y, w, d);
        p.add(new JLabel(new ImageIcon(image)));

        if (c != null) {
            c.add(p);
        }
        return p;
    }

    /**
     * The constructor does not return while communications run, and its argument is not used.
     */
    public static void main(String args[]) {

        new ProgressStatus(null);

    } // main

} // ProgressStatus
