/*
 * Holds one e-mail entry as an address string and a type string, both mutable and possibly null.
 * equals and hashCode both use exactly these two fields. An instance used as a key in a hash
 * collection must therefore not be changed while it is stored.
 */
package com.elvator.account.bean.contact;

public class Email {
    private String type;
    private String address;

    public Email() {
    }

    /**
     * Takes the address first and the type second, the reverse of the field declaration order.
     */
    public Email(String address, String type) {
        this.address = address;
        this.type = type;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance never equals an Email.
        if (Email.class != obj.getClass()) {
            return false;
        }
        final Email other = (Email) obj;
        if (this.address == null) {
            if (other.address != null)
                return false;
        }
        else if (!this.address.equals(other.address))
            return false;
        if (this.type == null) {
            if (other.type != null)
                return false;
        }
        else if (!this.type.equals(other.type))
            return false;
        return true;
    }

    public String getAddress() {
        return address;
    }

    public String getType() {
        return type;
    }

    /**
     * Parses type as a decimal int and returns 0 when it is null or not numeric, because parseInt
     * throws and the exception is swallowed; "2" gives 2, "home" gives 0.
     */
    public int getTypeNumberic() {
        int number = 0;
        try {
            number = Integer.parseInt(type);
        }
        catch (Exception ex) {

        }
        return number;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.address == null) ? 0 : this.address.hashCode());
        result = prime * result + ((this.type == null) ? 0 : this.type.hashCode());
        return result;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setType(String type) {
        this.type = type;
    }
}
