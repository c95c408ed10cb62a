package com.velmeria.model;

/**
 * An ad switch of the app record, read from {status, id}.
 */
public class AdsItem {

    public AdsItem() {
    }

    /**
     * Defaults to false, so the switch is off until setStatus sets it.
     */
    private boolean status;

    private String id;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
