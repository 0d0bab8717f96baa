/*
 * Record of one users row; DBHandler reads and writes its four public fields directly, beside the
 * few accessors.
 */
package com.alvotro.liveastrology.utils;

public class Users {
    public String name, dob, email, msisdn;

    public void setName(String name) {
        this.name = name;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMsisdn() {
        return msisdn;
    }
}
