/*
 * Holds one employer entry as an organization name and a job title. Both fields start as empty
 * strings, so two instances built with the no-argument constructor are equal. The two-argument
 * constructor and the setters can still store null, which equals and hashCode handle as its own
 * value.
 */
package com.elvator.account.bean.contact;

public class Organization {
    private String organization = "";
    private String title = "";

    public Organization() {
    }

    public Organization(String organization, String title) {
        this.organization = organization;
        this.title = title;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (Organization.class != obj.getClass()) {
            return false;
        }
        final Organization other = (Organization) obj;
        // A null field only matches a null field; an empty string does not match null.
        if (this.organization == null) {
            if (other.organization != null)
                return false;
        }
        else if (!this.organization.equals(other.organization))
            return false;
        if (this.title == null) {
            if (other.title != null)
                return false;
        }
        else if (!this.title.equals(other.title))
            return false;
        return true;
    }

    public String getOrganization() {
        return organization;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With both fields empty the result is 31*(31*1+0)+0 = 961, since an empty string hashes
        // to 0.
        result = prime * result + ((this.organization == null) ? 0 : this.organization.hashCode());
        result = prime * result + ((this.title == null) ? 0 : this.title.hashCode());
        return result;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
