/*
 * Mutable holder for one entry made of an index, an int type and a description, whose toString
 * returns only the description.
 */
package quaritix.beans;

public class Avisos {
     private int fiAvisosIndice;
     private int fiAvisosTipo;
     private String  fcAvisosDescripcion;

     //Constructor
  	 public Avisos() {
  		
  	 }
  	
  	 public Avisos(int ind, int tipo, String descripcion) {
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
  	  * Anything that prints this object shows just the description, and toString yields null when
  	  * no description was set.
  	  */
  	 @Override
  	 public String toString() {
  		return fcAvisosDescripcion;  		
  	 }
  }
