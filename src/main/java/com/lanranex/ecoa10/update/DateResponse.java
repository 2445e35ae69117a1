/*
 * Response carrying the server time, typed DATETIME by its constructor; the date stays null until
 * setDate is called.
 */
package com.lanranex.ecoa10.update;

import java.util.Date;

public class DateResponse extends UpdateResponse {
    private Date date;

    public DateResponse() {
        this.type = ResponseType.DATETIME;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
