package com.lanranex.ecoa10;

import android.util.Log;

/**
 * Listado de las tipologías de logs que se sacan.
 */
public enum LogLevel
{
    /**
     * Nunca.
     */
    None(0),

    /**
     * Información muy descriptiva.
     */
    Verbose(Log.VERBOSE),

    /**
     * Depuración de información.
     */
    Debug(Log.DEBUG),

    /**
     * Información que merece ser informada.
     */
    Info(Log.INFO),

    /**
     * Aviso de un posible error.
     */
    Warning(Log.WARN),

    /**
     * Error.
     */
    Error(Log.ERROR),

    /**
     * Una condición que nunca debería ocurrir sucedió.
     */
    Assert(Log.ASSERT);

    /**
     * The constructor always overwrites this initial 0.
     */
    private int level = 0;
    /**
     * Definir el nivel de log.
     * @param level Nivel.
     */
    LogLevel(int level)
    {
        this.level = level;
    }

    /**
     * Obtener el número que describe el nivel de log para el código de Android
     * @return Nivel.
     */
    public int getLevel() {
        return level;
    }

    /**
     * Obtener el LogLevel de EcoA10 dado el designador de nivel de log de Android.
     * @param level El número que describe el nivel de log para el código de Android.
     * @return LogLevel de EcoA10.
     */
    public LogLevel getLogLevel(int level) {
        // This does a reverse lookup by Android priority, for example Log.WARN gives Warning and
        // Log.ASSERT gives Assert.
        for(LogLevel ll : LogLevel.values()) {
            if(ll.getLevel() == level)
                return ll;
        }

        // A value with no matching constant, for example 1, gives None, the same result as passing
        // None's own 0.
        return None;
    }
}
