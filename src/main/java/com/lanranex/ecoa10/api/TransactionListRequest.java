/*
 * Holds the optional filters for a transaction-list query and turns them into query parameters for
 * TransactionApi.
 */
package com.lanranex.ecoa10.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

class TransactionListRequest implements Serializable {

    @Expose
    @SerializedName("max_date")
    private Date maxDate;

    @Expose
    @SerializedName("serial_number")
    private String serialNumber;

    void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Builds the map with an anonymous HashMap subclass whose initializer reads the outer fields;
     * a null date and a null or empty serial are left out, so an empty request yields an empty
     * map.
     */
    HashMap<String, String> toQueryMap() {
        return new HashMap<String, String>() {
            {
                if (maxDate != null) {
                    // Four-digit year, then two digits each for month, day, 24-hour hour, minute
                    // and second with no separators, in the JVM's default time zone.
                    put("max_date", new SimpleDateFormat("yyyyMMddHHmmss").format(maxDate));
                }

                if (serialNumber != null && serialNumber.length() > 0) {
                    put("serial_number", serialNumber);
                }
            }
        };
    }
}
