/*
 * Same three fields and accessors as Avisos, with toString returning only the description. It is a
 * separate class with no shared supertype, so one cannot be passed where the other is expected.
 */
package quaritix.beans;

public class AvisosLista {
    private int fiAvisosIndice;
     private int fiAvisosTipo;
     private String  fcAvisosDescripcion;

     //Constructor
  	 public AvisosLista() {
  		
  	 }
  	
  	 public AvisosLista(int ind, int tipo, String descripcion) {
  	    this.fiAvisosIndice = ind;
  	    this.fiAvisosTipo = tipo;
  	    this.fcAvisosDescripcion = descripcion;
  	 }
  	 
  	 public int getInd(){
  		 return this.fiAvisosIndice;
  	 }
  	 
  	 public void setInd(int ind){
  		 this.fiAvisosIndice = ind;
  	 }
  	 
  	 public int getTipo(){
  		 return this.fiAvisosTipo;
  	 }
  	 
  	 public void setTipo(int tipo){
  		 this.fiAvisosTipo = tipo;
  	 }
  	 
  	 public String getDescripcion(){
  		 return this.fcAvisosDescripcion;
  	 }
  	 
  	 public void setDescripcion(String descripcion){
  		 this.fcAvisosDescripcion = descripcion;
  	 }
  	 	 
  	 /**
  	  * Yields null when no description was set, for example after the no-arg constructor.
  	  */
  	 @Override
  	 public String toString() {
  		return fcAvisosDescripcion;  		
  	 }
  }
