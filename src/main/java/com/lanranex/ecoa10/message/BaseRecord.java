package com.lanranex.ecoa10.message;

public class BaseRecord implements Cloneable {
    protected short tag;
    protected byte length;
    /**
     * Starts false and becomes true on any accepted checkValue call. Nothing in these classes sets
     * it back to false.
     */
    protected boolean valid;

    /**
     * Crea y devuelve una copia de esta instancia
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    protected BaseRecord(short tag, byte length){
        this.valid = false;
        this.tag = tag;
        this.length = length;
    }

    /**
     * Crea y devuelve una copia de esta instancia
     */
    protected BaseRecord copy(){
        try{
            // This is a shallow copy, so field references are shared with the original.
            return (BaseRecord)super.clone();
        } catch (Exception ex){
            return null;
        }
    }

    /**
     * Comprueba que el value informado cumpla la restricción de longitud indicada
     */
    protected boolean checkLength(String value, int length){
        return checkValue(value, length, false);
    }

    /**
     * Comprueba que el value informado cumpla la restricción de longitud indicada.
     * Un valor que no la cumple no modifica el estado de validez del registro.
     */
    protected boolean checkValue(String value, int length, boolean isNumeric){
        // In numeric mode, non-digit text throws NumberFormatException and negative numbers pass.
        // A null value throws.
        if (length==1 && ((!isNumeric && value.length() <= length) || (isNumeric && Integer.parseInt(value) < 256))){
            // Con longitud '1' el campo admite un único carácter o, si es numérico, un valor menor que 256.
            this.valid = true;
            return true;
        } else if (length > 1 && value.length() < length){
            this.valid = true;
            return true;
        }
        return false;
    }

    /**
     * Indica si la configuración del registro es válida.
     * @return true / false
     */
    public boolean getValid(){
        return this.valid;
    }
}
