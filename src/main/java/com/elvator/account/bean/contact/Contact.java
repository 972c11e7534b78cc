/*
 * A contact with three lists. The lists start empty, and the setters turn null into an empty list.
 * merge joins two contacts without duplicating entries.
 */
package com.elvator.account.bean.contact;

import java.util.ArrayList;
import java.util.List;

/**
 * A device contact as backed up: display name, phone numbers, e-mail addresses and
 * organisations.
 */
public class Contact {
    private String displayName;
    private List<String> phones = new ArrayList<>();
    private List<Email> emails = new ArrayList<>();
    private List<Organization> organizations = new ArrayList<>();

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<String> getPhones() {
        return phones;
    }

    public void setPhones(List<String> phones) {
        // Keeps the caller's list itself, not a copy, so later edits by either side are shared.
        this.phones = phones == null ? new ArrayList<String>() : phones;
    }

    public List<Email> getEmails() {
        return emails;
    }

    public void setEmails(List<Email> emails) {
        this.emails = emails == null ? new ArrayList<Email>() : emails;
    }

    public List<Organization> getOrganizations() {
        return organizations;
    }

    public void setOrganizations(List<Organization> organizations) {
        this.organizations = organizations == null ? new ArrayList<Organization>() : organizations;
    }

    /**
     * Adds the other contact's numbers, addresses and organisations that this one lacks.
     */
    public void merge(Contact other) {
        // Duplicates are found with contains, which uses equals: exact string match for phones.
        // Numbers that differ only in spacing count as different. For example, this contact with
        // 123 merged with one holding 123 and 456 ends with 123, 456. other must not be null, and
        // its lists are only read.
        for (String phone : other.phones) {
            if (!phones.contains(phone)) {
                phones.add(phone);
            }
        }
        for (Email email : other.emails) {
            if (!emails.contains(email)) {
                emails.add(email);
            }
        }
        for (Organization organization : other.organizations) {
            if (!organizations.contains(organization)) {
                organizations.add(organization);
            }
        }
    }

    @Override
    public String toString() {
        // Shows only the list sizes, not numbers or addresses.
        return "Contact{" + displayName + ", phones=" + phones.size() + ", emails=" + emails.size()
                + ", organizations=" + organizations.size() + "}";
    }
}
