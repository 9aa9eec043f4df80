import java.text.NumberFormat;

//loads of useful mathematical routines
class maths
{
	static NumberFormat nf = NumberFormat.getInstance();
	
	static int GetChar(String s,int pos)
	//get the character code at pos, or 0 if pos is past the end
	{
		if(s.length()>pos)
			return s.charAt(pos);
		else
			return 0;
	}
	
	static String DoubleToRoundedString(double val,int decs)
	//convert a double to a String to so many decimal places.
	{
		if (val==0) return "";
		nf.setMinimumFractionDigits(decs);
		nf.setMaximumFractionDigits(decs);
		return nf.format(val);
	}
	
	static double RoundUp(double d,int decs)
	{
		double r=0.49999999;
		double factor=Math.pow(10,decs);
		return ((double)Math.round(d*factor+r)/factor);
	}
	
	static String RoundUpString(double d,int decs)
	//convert a double to a String to so many decimal places.
	{
		if (d==0) return "";
		sys.nf.setMinimumFractionDigits(decs);
		sys.nf.setMaximumFractionDigits(decs);
		return sys.nf.format(RoundUp(d,decs));
	}
	
	static double StringToDouble(String s)
	{
		if (s==null) return 0;
		//numeric data may contain thousands separators, so strip commas first
		s=sys.substitute("",",",s,false);
		try
		{
			double d=Double.parseDouble(s);
			return d;
		}
		catch (NumberFormatException e)
		{
			try
			{
				return Double.parseDouble((ValidNumber(s)));
			}
			catch (NumberFormatException ee)
			{
				return 0;
			}
		}		
	}
	
	static String ValidNumber(String s)
	{
		int ct=0;
		int sl;		
		if ((s==null)||((sl=s.length())==0)) return "0";
		while (ct<sl)
		{
			switch (s.charAt(ct))
			{
			case '-':
			case '+':
			case '0':			
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
			case '.':
				ct++;
				break;
			default:			
				return s.substring(0,ct);
			}
		}
		return s.substring(0,ct);
	}
}
