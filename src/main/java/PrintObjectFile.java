/*
 * Prints a file of serialized pages through the Java print service, showing a progress dialog with
 * an Abort button. main reads the file name, orientation, page count, titles and an optional page
 * range, then builds the object. The constructor builds the dialog on its own thread and calls
 * DoPrint. DoPrint sets margins, opens the file as an ObjectInputStream, skips pages before the
 * range and hands this object to the PrinterJob. The job's print callbacks read one Vector of
 * PrintObject items per page from that shared stream and draw each item by its type code, until
 * isCanceled or isPrinting stops them.
 */
import Common.LMessage;

import GUI.GUI;

import Miscellaneous.PrintObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.channels.FileChannel;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import lwst.Table;
import lwst.ThePrintCellRenderer;

public class PrintObjectFile implements Printable
{
	Graphics2D gr;
	PrintObject p;
	FileInputStream fis;
	ObjectInputStream ois;
	/**
	 * Cleared when the stream yields no further page, so any later print call reports no page.
	 */
	boolean isPrinting=true;
	Rectangle r;
	PrinterJob pjob;
	PageFormat pf;
	/**
	 * Built on the dialog thread and moved forward from print as the file is read.
	 */
	static JProgressBar jpb;
	FileChannel fc;
	
	static String filename="./PrintFile";
	static String projectName="";
	static String reportName="";
	static String programTitle="EstimatorVJ Printing Progress (V3.01)";
	static char orientation='P';
	/**
	 * Index of the page print last saw; it starts at -1 so the first call for page 0 counts as
	 * new.
	 */
	static int lastPrintedPage=-1;
	static int lastPage;
	/**
	 * First and last page of the optional range, counted from 1 and read only when pageRanged is
	 * set.
	 */
	static int fromPage=-1;
	static int toPage=-1;
	static boolean done=false;
	/**
	 * Set by the Abort button; print checks it on entry and before each item.
	 */
	static boolean isCanceled=false;
	static boolean pageRanged=false;
	static Thread status;
	ThePrintCellRenderer myPrintCellRenderer=new ThePrintCellRenderer();
	JDialog dlg;
	ImageIcon logo=null;
	
 
	/**
	 * pn is the expected page count; it bounds the page indices print accepts and appears in the
	 * dialog text. The dialog is built on a separate thread while DoPrint starts at once on the
	 * calling thread.
	 */
	PrintObjectFile(String filename, char orientation, final int pn)
	{
		try
		{
			String logofile="MyLogo";
			if (new File(logofile).exists())
				logo=GUI.CreateImageIcon(100, 45, logofile);
			new Thread(new Runnable() 
			{
				public void run() 
				{
					try
					{			
						int width=400;
						int depth=300;
						// The dialog is non-modal and has no owner, so the print dialog and
						// printing go on while it shows. CentreDialog below replaces the 50,50
						// location.
						dlg=new JDialog((JFrame)null,programTitle,false);
						dlg.setLocation(50,50);
						dlg.setSize(width,(depth+30));
						// With no layout manager, each child is placed by its own setBounds.
						dlg.getContentPane().setLayout(null);
						sys.CentreDialog(dlg);

						JTextPane jtf=new JTextPane();
						jtf.setContentType("text/html");
						jtf.setBounds(10,10,(width-20),200);
						jtf.setBorder(BorderFactory.createLoweredBevelBorder());
						jtf.setText("<html><DIV align=center>Project: "+projectName+"<br>"+reportName+"<br>Printing pages 1 to "+pn+"</DIV></html>");
						jtf.setVisible(true);
						dlg.getContentPane().add(jtf);
						
						jpb=new JProgressBar(0,100);
						jpb.setBounds(30,depth-45,width-60,15);
						jpb.setStringPainted(true);
						jpb.setVisible(true);
						dlg.getContentPane().add(jpb);
						
						JButton jb=new JButton("Abort");
						jb.setBounds((width-100)/2,depth-75,100,25);
						jb.setVisible(true);
						jb.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent ae)
							{
								isCanceled=true;
							}
						});
						dlg.getContentPane().add(jb);
					}
					catch (Exception e)
					{
						JOptionPane.showMessageDialog(null,e.toString());
					}
				}
			}).start();
			lastPage=pn;
			DoPrint(filename, orientation);
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(null,"<html>Print Error->PrintObjectfile:PrintObjectfile()<br>->"+e.toString()+"</html>");
		}
	}
	
	public void DoPrint(String filename, char orientation)
	{
		try
		{
			pjob=PrinterJob.getPrinterJob();
			pf=pjob.defaultPage();
			// Any other orientation character keeps the default page orientation.
			switch (orientation)
			{
				case 'L':
				case 'l':
					pf.setOrientation(PageFormat.LANDSCAPE);
					break;
				case 'P':
				case 'p':
					pf.setOrientation(PageFormat.PORTRAIT);
					break;
			}
			// Nothing is printed if the user cancels the print dialog, but done is still set.
			if (pjob.printDialog())
			{
				Paper p=pf.getPaper();
				dlg.setVisible(true);
				int pageWidth=(int)pf.getWidth();
				int pageDepth=(int)pf.getHeight();
				switch (orientation)
				{
					case 'L':
					case 'l':
						// Paper takes portrait coordinates, so in landscape the page format's
						// height is the paper width. For a 595 by 842 sheet, landscape gives width
						// 842 and height 595, so the imageable area at 20,25 is 555 by 792: a 20
						// point left margin and a 25 point top margin.
						p.setImageableArea(20.0, 25.0, (pageDepth-40), (pageWidth-50));
						pageDepth=(int)p.getImageableWidth()-2;
						pageWidth=(int)p.getImageableHeight()-25;
						break;
						case 'P':
						case 'p':
						p.setImageableArea(20.0, 25.0, (pageWidth-40), (pageDepth-50));
						pageWidth=(int)p.getImageableWidth()-2;
						pageDepth=(int)p.getImageableHeight()-2;
						break;
				}
				pf.setPaper(p);
				try
				{
					fis=new FileInputStream(filename);
					ois=new ObjectInputStream(fis);
					// The channel's position against its size gives print its progress percentage.
					fc=fis.getChannel();
					for (int ct=1;pageRanged&&ct<fromPage;ct++)
						ois.readObject(); // the pages before the range are not printed
				}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(null,"Unable to access file '"+filename+"' for Printing");
				}
				try
				{
					// pjob.print() returns only after the job has finished calling print, so the
					// streams are closed after the last page.
					pjob.setPrintable(this,pf);
					pjob.print();
					ois.close();
					fis.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					JOptionPane.showMessageDialog(null,"<html>Print Error->PrintObjectfile:DoPrint()<br>->"+e.toString()+"</html>");
					try
					{
						fis.close();
					}
					catch (Exception fe)
					{
					}
				}
			}
			done=true;
		}
		catch (Exception ae)
		{
			JOptionPane.showMessageDialog(null,"<html>Print Error->PrintObjectfile:DoPrint()<br>->"+ae.toString()+"</html>");
		}
	}

	/**
	 * The PrinterJob calls this with increasing page indices until it returns NO_SUCH_PAGE. With
	 * fromPage 3 and toPage 5, indices 0, 1 and 2 are accepted, which prints file pages 3 to 5.
	 * Without a range, indices run up to lastPage-1.
	 */
	public int print(Graphics g, PageFormat pgf, int pageIndex)
	{
		if (!isPrinting || isCanceled || pageIndex > (lastPage-1) || pageRanged && pageIndex > (toPage-fromPage))
			return Printable.NO_SUCH_PAGE;
		gr=(Graphics2D)g;
		// The first call for a new index returns PAGE_EXISTS without reading or drawing. The
		// page's Vector is read and drawn on a repeated call for the same index, so the stream
		// advances one page per index.
		if (lastPrintedPage!=pageIndex)
		{
			lastPrintedPage=pageIndex;
			return Printable.PAGE_EXISTS;
		}
		try
		{
			double ox=pgf.getImageableX();
			double oy=pgf.getImageableY();
			Vector objects=null;
			gr.setBackground(Color.white);
			gr.setColor(Color.white);
			// Paints the whole page white, with 100 points to spare, before the origin moves to
			// the imageable corner.
			gr.fillRect(0,0,(int)pgf.getWidth()+100,(int)pgf.getHeight()+100);
			gr.translate(ox,oy);
			try
			{
				// Any read failure, end of file included, ends the job here.
				objects=(Vector)ois.readObject();
			}
			catch (Exception e)
			{
				isPrinting=false;
				return Printable.NO_SUCH_PAGE;
			}
			// Example: position 2500 of a 10000 byte file gives 25 percent. Multiplying before
			// dividing keeps the integer result from truncating to 0.
			long prog=fc.position()*100;
			prog/=fc.size();
			jpb.setValue((int)prog);
			// Items are drawn in the order stored, so later items paint over earlier ones.
			for (int ct=0;ct<objects.size();ct++)
			{
				if (isCanceled)
					return Printable.NO_SUCH_PAGE;
				PrintObject p=null;
				try
				{
					p=(PrintObject)objects.get(ct);
				}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(null,e.toString());
				}
				int type=p.type;
				// Type codes: 1 Box, 2 image file path, 3 JTable, 4 JPanel, 5 unsupported, 6
				// string, 7 JLabel; other codes draw nothing. A failure in one item shows a
				// message, and drawing goes on with the next item.
				switch(type)
				{
					case 1:
						try
						{
							Box b=(Box)p.obj;
							b.print(gr);
						}
						catch (Exception e)
						{
							JOptionPane.showMessageDialog(null,"Cannot Print box on page #"+pageIndex);
						}
						break;
					case 2:
						try
						{
							Image image=new ImageIcon((String)p.obj).getImage(); // ImageIcon waits until the file is loaded
							// A failed load gives a negative width, which is turned into an
							// exception so that the item's message is shown.
							if (image.getWidth(null)<0)
								throw new java.io.FileNotFoundException((String)p.obj);
							gr.drawImage(image,p.xpos,p.ypos,p.width,p.depth,null);
						}
						catch (Exception e)
						{
							JOptionPane.showMessageDialog(null,"Cannot Print image on page #"+pageIndex);
						}
						break;
					case 3:
						try
						{
							JTable jt=(JTable)p.obj;
							jt.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
							JTableHeader jth=jt.getTableHeader();
							jth.setDefaultRenderer(myPrintCellRenderer);
							Dimension jthd=jth.getPreferredSize();
							if(jthd.height<5||!jth.isVisible())
							{
								jthd.height=0;
							}
							// The header height is multiplied by p.first, so a value of 0 leaves
							// no header space and the rows start at p.ypos.
							jthd.height*=p.first;
							jth.setBounds(p.xpos,p.ypos,p.width,jthd.height);
							if(p.headerBorder!=null)
							{
								jth.setBorder(p.headerBorder);
							}
							if(p.headerBGDLevel!=-1)
							{
								Table.SetHeaderBackgroundLevel(jt,p.headerBGDLevel);
							}
							Dimension jtd=jt.getPreferredSize();
							jt.setBounds(p.xpos,p.ypos,p.width,jtd.height);
							jt.setDefaultRenderer(Object.class,myPrintCellRenderer);
							jth.setDefaultRenderer(myPrintCellRenderer);									
							jt.doLayout();
							// Rows are drawn below the header space and the header is drawn at
							// p.ypos. Each translate is undone so later items keep the imageable
							// origin.
							gr.translate(p.xpos,p.ypos+jthd.height);
							jt.print(gr);
							gr.translate(-p.xpos,-(p.ypos+jthd.height));
							gr.translate(p.xpos,p.ypos);
							jth.print(gr);
							gr.translate(-p.xpos,-(p.ypos));
							// The outer border around header and rows is drawn only when the table
							// shows vertical lines.
							if(jt.getShowVerticalLines())
							{
								r=jt.getBounds();
								gr.drawRect(p.xpos,p.ypos,p.width,jtd.height+jthd.height);
							}
							jt=null;
							jth=null;
							jthd=null;
							jtd=null;
						}
						catch (Exception e)
						{
							JOptionPane.showMessageDialog(null,"Cannot Print table on page #"+pageIndex);
						}
						break;
					case 4:
						try
						{
							JPanel jp=(JPanel)p.obj;
							r=jp.getBounds();
							// Panels and labels are placed by their own component bounds, not by
							// the PrintObject position.
							gr.translate(r.x,r.y);
							jp.printAll(gr);
							gr.translate(-r.x,-r.y);
						}
						catch (Exception e)
						{
							JOptionPane.showMessageDialog(null,"Cannot Print panel on page #"+pageIndex);
						}
						break;
					case 5:
						JOptionPane.showMessageDialog(null,"WSTable not supported");
						break;
					case 6:
						try
						{
							String text=(String)p.obj;
							// The y position is the text baseline.
							gr.drawString(text,(float)p.xpos,(float)p.ypos);
						}
						catch (Exception e)
						{
							JOptionPane.showMessageDialog(null,"Cannot Print string on page #"+pageIndex);
						}
						break;
					case 7:
						try
						{
							JLabel l=(JLabel)p.obj;
							Rectangle lr=l.getBounds();
							gr.translate(lr.x,lr.y);
							l.print(gr);
							gr.translate(-lr.x,-lr.y);
						}
						catch (Exception e)
						{
							JOptionPane.showMessageDialog(null,"Cannot Print label on page #"+pageIndex);
						}
						break;
				}
				p=null;
			}
			objects=null;
			if (logo!=null)
			{
				// Drawn after the items so it lies on top; it is centred across the full page
				// width and set 5 points below the imageable top.
				gr.drawImage(logo.getImage(),(int)(pgf.getWidth()-logo.getIconWidth())/2,5,logo.getIconWidth(),logo.getIconHeight(),null);
			}
			return Printable.PAGE_EXISTS;
		}
		catch (Exception e)
		{
			// Any other failure while drawing the page stops the job.
			JOptionPane.showMessageDialog(null,"Premature end of Objects File");
			isPrinting=false;
			return Printable.NO_SUCH_PAGE;
		}
	}
	
	public static void ShowProgress()
	{
		
	}
 
	/**
	 * Arguments in order: file name, orientation letter (P or L, either case), page count (default
	 * 100), project name, report name, then the first and last page of a range. Example:
	 * 'PrintFiles/PrintFile L 12 Proj Costs 3 5' prints pages 3 to 5 in landscape. A first page
	 * given without a last makes the range end at the page count.
	 */
	public static void main(String args[])
	{
		try
		{
			new Thread(new Runnable() // off the event thread, so that the progress dialog paints and its Abort button answers
			{
				public void run() 
				{
					try
					{
						int pn=100;
						filename="PrintFiles/PrintFile";
						orientation='P';
						if (args.length>0) filename=args[0];
						if (args.length>1) orientation=args[1].charAt(0);
						if (args.length>2) pn=Integer.parseInt(args[2]);
						if (args.length>3) projectName=args[3];
						if (args.length>4) reportName=args[4];
						if (args.length>5)
						{
							pageRanged=true;
							fromPage=Integer.parseInt(args[5]);
							toPage=args.length>6?Integer.parseInt(args[6]):pn;
						}
						File f=new File(filename);
						if (!f.exists())
						{
							JOptionPane.showMessageDialog(null,"<html>The printfile<br> '"+filename+"' <br>doesn't exist</html>");
						}
						else
						{
							new PrintObjectFile(filename, orientation, pn);
						}
					}
					catch (Exception e)
					{
						JOptionPane.showMessageDialog(null,"<html>Print Error->PrintObjectfile:main()<br>->"+e.toString()+"</html>");
					}
					// Exits once printing returns or fails, which also closes the progress dialog.
					System.exit(0);
				}
			}).start();
		}
		catch (Exception e)
		{
			LMessage.ExceptionError("Failed to Start",e,true);
			JOptionPane.showMessageDialog(null,"Failed to Start Properly");
		}
	}
}
