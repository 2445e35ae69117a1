/*
 * Mutable record combining article fields (code, int, description, result string, day string), two
 * floats AC and ACD, a type string, a separately stored ACSumaACD string, and a client code, int
 * and name. It can only be built through the thirteen-argument constructor. After that it is read
 * or changed through accessor pairs with shortened names.
 */
package quaritix.beans;

public class AvisosCaducados {
    private int fiChagIndice;
    private String  fcChagCli;
    private int fiChagDE;
    private String  fcChagArt;
    private int fiChagPress;
    private String  fcChagDes;
    private String fcChagRes;
    private String fcChagDia;
    private float fdChagAC;
    private float fdChagACD;
    private String fcChagTipCad;
    private String fcChagACSumaACD;
    private String fcChagNomF;

    //Constructor
  	 public AvisosCaducados(int fiChagIndice, String fcChagArt, int fiChagPress, String fcChagDes, String fcChagRes,
                        String fcChagDia, float fdChagAC, float fdChagACD, String fcChagTipCad, String fcChagACSumaACD,
                        String fcChagCli, int fiChagDE, String fcChagNomF) {
           // The parameters come in a different order from the fields: the client code, its int
           // and its name come last, after the article values, so positional calls must follow the
           // parameter list.
           this.fiChagIndice = fiChagIndice;
           this.fcChagCli = fcChagCli;
           this.fiChagDE = fiChagDE;
           this.fcChagArt = fcChagArt;
           this.fiChagPress = fiChagPress;
           this.fcChagDes = fcChagDes;
           this.fcChagRes = fcChagRes;
           this.fcChagDia = fcChagDia;
           this.fdChagAC = fdChagAC;
           this.fdChagACD = fdChagACD;
           this.fcChagTipCad = fcChagTipCad;
           this.fcChagACSumaACD = fcChagACSumaACD;
           this.fcChagNomF = fcChagNomF;
  	 }
  	 
  	 public int getInd(){
  		 return this.fiChagIndice;
  	 }
  	 
  	 public void setInd(int ind){
  		 this.fiChagIndice = ind;
  	 }

     /**
      * getCodCli returns the client code, while getCod below returns the article code, so the two
      * are easy to confuse.
      */
     public String getCodCli(){
         return this.fcChagCli;
     }

     public void setCodCli(String cod){
         this.fcChagCli = cod;
     }

     public String getNomFisCli(){
         return this.fcChagNomF;
     }

     public void setNomFisCli(String nomf){
         this.fcChagNomF = nomf;
     }

  	 public int getDE(){
  		 return this.fiChagDE;
  	 }
  	 
  	 public void setDE(int de){
  		 this.fiChagDE = de;
  	 }
  	 
  	 public String getCod(){
  		 return this.fcChagArt;
  	 }
  	 
  	 public void setCod(String cod){
  		 this.fcChagArt = cod;
  	 }

     public int getPress(){
         return this.fiChagPress;
     }

     public void setPress(int press){
         this.fiChagPress = press;
     }

     /**
      * The day is kept as text and is never parsed here.
      */
     public String getDia(){
         return this.fcChagDia;
     }

     public void setDia(String dia){
         this.fcChagDia = dia;
     }

     public String getDes(){
         return this.fcChagDes;
     }

     public void setDes(String des){
         this.fcChagDes = des;
     }

     public String getRes(){
         return this.fcChagRes;
     }

     public void setRes(String res){
         this.fcChagRes = res;
     }

     public float getAC(){
       return this.fdChagAC;
     }

     public void setAC(float ac){
         this.fdChagAC = ac;
     }

     public float getACD(){
       return this.fdChagACD;
     }

     public void setACD(float acd){
         this.fdChagACD = acd;
     }

     public String getTipCad(){
       return this.fcChagTipCad;
     }

     public void setTipCad (String tipcad){
         this.fcChagTipCad = tipcad;
     }

     /**
      * Stored as given; setting AC or ACD does not update this string, so callers that change
      * either float must refresh it themselves.
      */
     public String getACSumaACD(){
       return this.fcChagACSumaACD;
     }

     public void setACSumaACD (String suma){
         this.fcChagACSumaACD = suma;
     }
}
