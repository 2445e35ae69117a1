package quaritix.app;

/**
 * Inicio de recarga del agente "solo recarga" con la variable 48 de GENERAL a "1": es la misma
 * pantalla de inicio que FrmIniPlusReca.
 */
public class FrmIniMAXReca extends FrmIniPlusReca {
}
