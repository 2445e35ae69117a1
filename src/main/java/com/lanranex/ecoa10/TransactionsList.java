package com.lanranex.ecoa10;

import java.util.Date;
import java.util.List;

/**
 * Listado de transacciones realizadas.
 */
public class TransactionsList {
    /**
     * Listado de transacciones.
     */
    public List<TransactionResult> transactions;
    /**
     * Máxima fecha que contiene.
     */
    public Date maxDate;
}
