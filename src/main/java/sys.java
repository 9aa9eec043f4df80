/*
 * Static helpers for building display text. They wrap text in HTML font colour tags and turn RGB
 * values into hex. They pad words with spaces to fill a width measured with a component's font
 * metrics, remove or replace substrings, and centre a dialog on the screen. The shared
 * NumberFormat is also used by maths when it formats rounded values.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.text.NumberFormat;

import javax.swing.JComponent;
import javax.swing.JDialog;

class sys
{
	static char leftAttribute=0;
	static char rightAttribute=1;
	static char centreAttribute=2;
	static char justifyAttribute=3;
	/**
	 * This is shared state: callers such as maths.RoundUpString set its fraction digits before
	 * each format, and those settings stay for the next caller.
	 */
	static NumberFormat nf = NumberFormat.getInstance();//for fast conversion of double or int values to text.
	
	/**
	 * Example: ColouredText("Total","ff0000") gives <font color="#ff0000">Total</font>, since
	 * colour is passed without its leading #. Empty text gives "" with no tags.
	 */
	public static String ColouredText(String text,String colour)
	{
		String theText="";
		if(text.length()==0)
			return theText;
		try
		{
			StringBuffer sb=new StringBuffer("<font color=\"#");
			sb.append(colour);
			sb.append("\">");
			sb.append(text);
			sb.append("</font>");
			theText=sb.toString();
		}
		catch(Exception e)
		{
			System.err.println(e);
		}
		return theText;
	}
	
	public static String ColouredText(String text,int red,int green,int blue)
	{
		//returns text between colour tags or if it is of 0 length then ""
		return ColouredText(text,ConvertRGBColourToHexString( red,green,blue));		
	}

	/**
	 * Each channel is padded with two zeros and cut to its last two hex digits: 5 gives 05, 255
	 * gives ff and 256 gives 00, so only values from 0 to 255 keep their value.
	 */
	public static String ConvertRGBColourToHexString(int red,int green,int blue)
	{
		String rgbColour="";
		String hexColour="00"+Integer.toHexString(red);
		rgbColour+=hexColour.substring(hexColour.length()-2);
		hexColour="00"+Integer.toHexString(green);
		rgbColour+=hexColour.substring(hexColour.length()-2);
		hexColour="00"+Integer.toHexString(blue);
		rgbColour+=hexColour.substring(hexColour.length()-2);
		return rgbColour;
	}

	public static String JustifyText(String s,JComponent c,int formatWidth)
	{
		int style=0,textWidth,ct,spaceWidth,numberOfWords,numberOfSpaces,numberOfExtraSpaces;
		char spaceCharacter=' ';
		String justifiedText="";
		FontMetrics fm=c.getFontMetrics(c.getFont());
		String words[]=s.split(" ");
		numberOfWords=words.length;
		numberOfSpaces=numberOfWords-1;
		spaceWidth=fm.charWidth(spaceCharacter);
		textWidth=fm.stringWidth(s);
		// The target is the existing gaps plus the number of extra spaces that fit in the leftover
		// width. Example: three words, space width 4, text width 100 and width 112 give 2+3=5
		// spaces. A width of 120 gives 7, which is more than three per gap, so the text comes back
		// unchanged.
		numberOfExtraSpaces=numberOfSpaces+((formatWidth-textWidth)/spaceWidth);
		if((numberOfWords<2)||(numberOfExtraSpaces>numberOfSpaces*3))//adjust this figure to suit individual tastes
			return s;//impossible to justify
		if(numberOfExtraSpaces<numberOfSpaces)//already too wide
			return s;
		// split has removed the original spaces, so all of numberOfExtraSpaces are added back,
		// right to left, one per word on each pass. For 5 spaces over the words w1 w2 w3, w3 gets
		// 3 and w2 gets 2.
		while(numberOfExtraSpaces>0)//distribute spaces
		{
			for(ct=numberOfWords-1;(ct>0)&&(numberOfExtraSpaces!=0);ct--,numberOfExtraSpaces--)
			{
				words[ct]=spaceCharacter+words[ct];//stagger the spaces to improve appearance
			}
		}
		for(ct=0;ct<(numberOfWords);ct++)
			justifiedText+=words[ct];
		textWidth=fm.stringWidth(justifiedText);
		return justifiedText;
	}
	
	/**
	 * Justifies like the method above, after changing the component's font to bold, italic or
	 * both. With neither flag the font becomes plain, and the font change stays on c after return.
	 */
	static String JustifyText(String s,JComponent c,int width,boolean u,boolean b,boolean i)
	//sets the component's font to the bold/italic variant and justifies the text to width
	{
		int style=0,textWidth,ct,spaceWidth,numberOfWords,numberOfSpaces,numberOfExtraSpaces;
		char spaceCharacter=' ';
		String justifiedText="";
		if(b)
			style=Font.BOLD;
		if(i)
			style|=Font.ITALIC;
		Font f=c.getFont().deriveFont(style);
		c.setFont(f);
		FontMetrics fm=c.getFontMetrics(f);
		String words[]=s.split(" ");
		numberOfWords=words.length;
		numberOfSpaces=numberOfWords-1;
		spaceWidth=fm.charWidth(spaceCharacter);
		textWidth=fm.stringWidth(s);
		numberOfExtraSpaces=numberOfSpaces+((width-textWidth)/spaceWidth);
		if((numberOfWords<2)||(numberOfExtraSpaces>numberOfSpaces*3))//adjust this figure to suit individual tastes
			return s;//impossible to justify
		if(numberOfExtraSpaces<numberOfSpaces)//already too wide
			return s;
		while(numberOfExtraSpaces>0)//distribute spaces
		{
			for(ct=numberOfWords-1;(ct>0)&&(numberOfExtraSpaces!=0);ct--,numberOfExtraSpaces--)
			{
				words[ct]=spaceCharacter+words[ct];//stagger the spaces to improve appearance
			}
		}
		for(ct=0;ct<(numberOfWords);ct++)
			justifiedText+=words[ct];
		textWidth=fm.stringWidth(justifiedText);
		return justifiedText;
	}

	/**
	 * text is a regular expression, and only the pieces before and after the first match are kept:
	 * 'a-b-c' with '-' gives 'ab'. Returns null when no match splits the string, a match only at
	 * the end included, since split drops trailing empty pieces.
	 */
	public static Object RemoveText(String text,Object o)
	{
		String[]parts=((String)o).split(text);		
		if(parts.length>1)
			return parts[0]+parts[1];
		else
			return null;
	}
	
	/**
	 * matchpos moves past the inserted text, so a replacement that contains the search text is not
	 * replaced again. Example: substitute("", ",", "1,234,567", false) gives "1234567". An empty
	 * search string returns inThis unchanged.
	 */
	static String substitute(String withThis,String replaceThis,String inThis,boolean casesensitive)
	//replaces every occurrence, optionally ignoring case
	{
		int matchpos=0,pos,offset=withThis.length();
		if (replaceThis.length()>0)
			if (casesensitive)
				while ((pos=inThis.indexOf(replaceThis,matchpos))>=0)
				{
					inThis=inThis.substring(0,pos)+withThis+inThis.substring(pos+replaceThis.length());
					matchpos=pos+offset;
				}		
			else
				while ((pos=inThis.toUpperCase().indexOf(replaceThis.toUpperCase(),matchpos))>=0)
				{
					inThis=inThis.substring(0,pos)+withThis+inThis.substring(pos+replaceThis.length());
					matchpos=pos+offset;
				}
		return inThis;
	}
	
	/**
	 * Uses the dialog's current size, so it must be called after setSize. A 400 by 330 dialog on a
	 * 1920 by 1080 screen lands at 760,375.
	 */
	static void CentreDialog(JDialog dlg)
	{
		Dimension dim=Toolkit.getDefaultToolkit().getScreenSize();
		Rectangle r=dlg.getBounds();
		r.x=(dim.width-r.width)/2;
		r.y=(dim.height-r.height)/2;
		dlg.setLocation(r.x,r.y);	
	}
}
