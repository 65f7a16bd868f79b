package galdator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**==========================================================================
 *   Classe de gestion des dates en nombre de jour par rapport a l'epoch
 *================================================================================*/
public final class MyDate {

	private static SimpleDateFormat
		SDF = new SimpleDateFormat("dd/MM/yyyy");
	protected static long
		MSY = 24*3600*1000;
	static int
		YEAR, MONTH, DAY;
	static long
		NBJOUR;
	static Calendar
		cal;
		
	/**==============================================================
	 * initialisations
		===============================================================*/
	static {
		// Today is captured once when the class loads. YEAR, MONTH, DAY and NBJOUR do not advance
		// past midnight.
		SDF.setTimeZone(TimeZone.getDefault());
		cal = Calendar.getInstance(TimeZone.getDefault());
		Date now = new Date();
		YEAR = cal.get(Calendar.YEAR);
		MONTH = cal.get(Calendar.MONTH);
		DAY = cal.get(Calendar.DATE);
		// Adding the zone and DST offsets before dividing gives the local day, e.g. 23:30 UTC at
		// UTC+1 counts as the next day.
		NBJOUR = (now.getTime() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / MSY;	// le jour local
	}

	/**==============================================================
	 * methodes basiques
		===============================================================*/
	protected static long getToday(){
		return NBJOUR;
	}
	protected static int getYear(long nbjour){
		cal.setTime(new Date(getDate(nbjour)));
		return cal.get(Calendar.YEAR);
	}
	protected static int getMonth(long nbjour){
		cal.setTime(new Date(getDate(nbjour)));
		return cal.get(Calendar.MONTH);
	}
	protected static int getDay(long nbjour){
		cal.setTime(new Date(getDate(nbjour)));
		return cal.get(Calendar.DATE);
	}
	protected static long finDuMois(long nbjour){
		cal.setTime(new Date(getDate(nbjour)));
		cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
		// The time of day from getDate is kept, so dividing gives the number of the month's last
		// day.
		return cal.getTime().getTime()/MSY;
	}


	/**==============================================================
	 * methodes de gestion des dates dans les classes Galdator
		===============================================================*/
	public static String date(){
		return date(0);
	}
	public static String date(long t){
		return date(t,(SimpleDateFormat)null);
	}
	public static String date(String fmt){
		return date(0,fmt);
	}
	public static String date(long t, String fmt){
		SimpleDateFormat sdf = new SimpleDateFormat(fmt);
		sdf.setTimeZone(TimeZone.getDefault());
		return date(t,sdf);
	}
	public static String date(long t, SimpleDateFormat sdf){
		// t == 0 donne la date du jour, sinon t est en ms depuis l'epoch
		if(sdf == null) sdf = SDF;
		cal.setTime(t != 0 ? new Date(t) : new Date());
		return sdf.format(cal.getTime());
	}
	public static long getNbjour(long date){ // ms -> nbjour (indep TimeZone)
		return (date/MSY);
	}
	public static long getDate(long nbjour){  // nbjour -> ms (Indep TimeZone)
		// The 40,000,000 ms (11 h 06 min 40 s) lands inside the day, so getNbjour(getDate(n)) == n
		// for any n >= 0.
		return (nbjour*MSY + 40000000L);	
	}
	public static String getDateFromNbjour(long nbjour){
		return date(getDate(nbjour));
	}
	public static long getNbjour(String s){ // date -> nbjour
		return makeDate(s)/MSY;
	}
	/**====================================================================================
	 * date ambigues dd ou dd/mm ou dd/mm/yy(yy) remplacees par date les + proches d'autj
	 *=================================================================================*/
	protected static long makeDate(String s){
			// initialisations
		char[] chars = s.toCharArray();
		// Fields are digit runs separated by any single non-digit, e.g. "5-3-24". A missing day
		// defaults to today.
		int start=0, idx=0, y1=-1, m1=-1;
		int d1 = DAY;
		// le jour
		for (start=idx; idx<chars.length && Character.isDigit(chars[idx]); idx++);
		if (idx>start) d1 = Integer.parseInt(new String(chars, start, idx-start));
		// le mois
		for (start=++idx; idx<chars.length && Character.isDigit(chars[idx]); idx++);
		if (idx>start) m1 = Integer.parseInt(new String(chars, start, idx-start)) - 1;
		// l'annee
		for (start=++idx; idx<chars.length && Character.isDigit(chars[idx]); idx++);
		if (idx>start){
			y1 = Integer.parseInt(new String(chars,start,idx-start));
			if (y1 < 100){
				// Two-digit years pivot at 50: "49" gives 2049 and "50" gives 1950.
				if (y1 < 50) y1+=2000; else y1+=1900;
		}	}
		// Only the hour is fixed, so minutes and seconds remain those of the current time.
		Calendar cal = Calendar.getInstance(TimeZone.getDefault()); // usage de la TZ par defaut
		cal.set(Calendar.HOUR_OF_DAY, 12);	// midi local : le jour est le meme en TU
		// With only a day, the latest date not after today wins. The candidates are this month,
		// last month, and the same two months a year earlier. If all of them are in the future,
		// this month is kept. Month -1 and day overflow roll over through the lenient Calendar.
		if (m1 == -1){ // pas de mois
			int y = YEAR, m = MONTH;
				// jour saisie -> proch de la date du jour avec ajustement par défaut si nec
			cal.set(y,m,d1); // date par dft
			long dist = (NBJOUR-cal.getTime().getTime()/MSY); // plus proche de date courante
			if (dist < 0) dist = Long.MAX_VALUE;
			cal.set(YEAR, MONTH-1, d1);
			long dist1 = (NBJOUR-cal.getTime().getTime()/MSY); // plus proche de date courante
			if (dist1 >= 0 && dist1 < dist){
				dist = dist1; y = YEAR; m = MONTH-1;
			}
			cal.set(YEAR-1, MONTH, d1);
			dist1 = (NBJOUR-cal.getTime().getTime()/MSY); // plus proche de date courante
			if (dist1 >= 0 && dist1 < dist){
				dist = dist1; y = YEAR-1; m = MONTH;
			}
			cal.set(YEAR-1, MONTH-1, d1);
			dist1 =(NBJOUR-cal.getTime().getTime()/MSY); // plus proche de date courante
			if (dist1 >= 0 && dist1 < dist){
				dist = dist1; y = YEAR-1; m = MONTH-1;
			}
			y1 = y; m1 = m;
		} else if (y1 == -1){ // pas d'annee
			cal.set(YEAR,m1,d1);
			long dist1 = (NBJOUR-cal.getTime().getTime()/MSY); // plus proche de date courante
			if (dist1 < 0) dist1 = Long.MAX_VALUE;
			cal.set(YEAR-1,m1,d1);
			long dist2 = (NBJOUR-cal.getTime().getTime()/MSY); // plus proche de date courante
			y1 = (dist2 > 0 && dist2 < dist1) ? YEAR-1 : YEAR;
		}
		cal.set(y1,m1,d1);
		return cal.getTime().getTime();
	}
}
