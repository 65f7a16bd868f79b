/*
 * Holds a money balance as two separate long counters, one for Montant.EURO and one for the other
 * unit, and converts between them only when the balance is read. incSolde and decSolde add or
 * subtract a Montant in the counter of its own unit. When Inflation.CORRECTION is on and a nonzero
 * date is given, they first rescale it by Inflation.getFacteur. getSolde combines both counters in
 * the requested unit and divides by 100, and the comparisons and formatting build on that.
 */
package galdator;

public final class Solde{
    
    /**
     * getSolde reads these counters as hundredths of a unit.
     */
    private long soldeE;    
    private long soldeF;

    public Solde(){
	clearSolde();
    }
    
    public Solde(Solde s){setSolde(s);}        
    public Solde(Montant m){this(m,0);}
    public Solde(Montant m,long date){
    	clearSolde();
    	incSolde(m,date);
    }
    
    protected void setSolde(Solde s){
	soldeE=s.soldeE;soldeF=s.soldeF;
    }
    protected Solde copy(){
	Solde s=new Solde();
	s.soldeE=soldeE;s.soldeF=soldeF;
	return s;
    }
    
    protected void clearSolde(){
	soldeE=soldeF=0;
}
    
    protected double getSolde(){ //en €
    	return getSolde(Montant.EURO);
    }
    
    protected double getSolde(int unit){ //en f ou e selon unit spécifie
    	// Converts each counter with Montant.EUROtoFR into the requested unit before dividing the
    	// sum by 100.
    	if(unit==Montant.EURO) 	return (  (		soldeE  +	soldeF/Montant.EUROtoFR	   ) / 100.);
    	else 					return (  (		soldeF  +	soldeE*Montant.EUROtoFR	   ) / 100.);	    		
    }
    
    protected void incSolde(Solde s){
		soldeE+=s.soldeE;
		soldeF+=s.soldeF;
    }
    protected void decSolde(Solde s){
		soldeE-=s.soldeE;
		soldeF-=s.soldeF;
    }    
    protected void incSolde(Montant m){incSolde(m,0);}    
    /**
     * Adding a double to a long field with += truncates toward zero, and with inflation correction
     * the scaled amount is also truncated by the explicit cast. A date of 0 skips the correction.
     */
    protected void incSolde(Montant m,long dateRef){
        double v=m.montant;
    	if(Inflation.CORRECTION && dateRef!=0)v=(long)(v* Inflation.getFacteur(dateRef));
		
		if(m.unit==Montant.EURO)soldeE+=v;
	else																									 soldeF+=v;
    }
    
 
    protected void decSolde(Montant m){decSolde(m,0);}    
    protected void decSolde(Montant m,long dateRef){
        double v=m.montant;
    	if(Inflation.CORRECTION && dateRef!=0)v=(long)(v* Inflation.getFacteur(dateRef));
		    	
		if(m.unit==Montant.EURO)soldeE-=v;
		else soldeF-=v;
    }
    

    /**
     * Compares in francs, so balances held in mixed units can be compared.
     */
    protected static double diffFranc(Solde s1,Solde s2){
	return( ( s1.getSolde(Montant.FRANC)-s2.getSolde(Montant.FRANC)));
    }


    protected boolean gt(Solde s){
	if(diffFranc(this,s)>0)return true;
	return false;
    }

    /**
     * Counts as equal within 0.00001 francs, which absorbs floating-point error from the unit
     * conversion.
     */
    protected boolean eq(Solde s){
		if(Math.abs(diffFranc(this,s))<0.00001)return true;
	return false;
    }

    protected void inverse(){
	soldeE=-soldeE;soldeF=-soldeF;
    }

    
    protected String getRound(){return Montant.format(getSolde(Montant.CURRENTUNIT),Montant.CURRENTUNIT==Montant.EURO ? Montant.EURO_ARRONDI:Montant.FRANC_ARRONDI,Inflation.CORRECTION);}
    
	public String toString(){
		if(Montant.CURRENTUNIT == Montant.EURO)return Montant.format(getSolde(Montant.EURO),Montant.EURO,Inflation.CORRECTION);    		
		else return Montant.format(getSolde(Montant.FRANC),Montant.FRANC,Inflation.CORRECTION);    		
	} 	
    

}
