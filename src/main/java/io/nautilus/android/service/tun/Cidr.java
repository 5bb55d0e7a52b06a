/*
 * Holds an address string and a prefix length as a value. equals and hashCode both use exactly
 * these two fields, so equal blocks collapse to one entry in hash sets and maps.
 */
package io.nautilus.android.service.tun;

/**
 * An address block: network address and prefix length.
 */
public final class Cidr {
    public final String address;

    public final int prefix;

    public Cidr(String address, int prefix) {
        this.address = address;
        this.prefix = prefix;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof Cidr)) {
                return false;
            }
            Cidr cidr = (Cidr) other;
            if (!(address.equals(cidr.address) && prefix == cidr.prefix)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return address.hashCode() * 31 + Integer.hashCode(prefix);
    }

    @Override
    public String toString() {
        return "Cidr(address=" + address + ", prefix=" + prefix + ")";
    }
}
