package com.tm.face.http.model;

/**
 * Answer of a payment check for one order: status "1" once paid, "0" while unpaid.
 */
public class PayCheck {

    private String order_id;
    /**
     * status is kept as a string, so compare it with "1" rather than parse it.
     */
    private String status;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
