/*
 * Mutable bean for a phone contact: its name, number and the sortLetters string it is grouped
 * under. All three start null and nothing validates them.
 */
package com.cyralin.eastfirst.common.domain.model;

/**
 * A phone contact with the letter it is sorted under.
 */
public class ContactInfo {

    private String name;
    private String phone;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
