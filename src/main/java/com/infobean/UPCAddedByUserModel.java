/*
 * Holds one UPC the user has added, with its id, owner, code, status and creation time as strings
 * set through setters. Only id and upc_code have getters.
 */
package com.infobean;

/**
 * One UPC that the signed-in user has added, as account/upcs lists it.
 */
public class UPCAddedByUserModel {

    private String id;
    private String user_id;
    private String upc_code;
    private String status;
    private String created_at;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUpc_code() {
        return upc_code;
    }

    public void setUpc_code(String upc_code) {
        this.upc_code = upc_code;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
