/*
 * Swaps bits inside one int: each bit of value set in mask m trades places with the bit 16-n
 * positions higher; the result is stored in a.
 */
package de.allevel.simaticnet.itcp.api;

final class HPERM_OP {
    private int temp;
    public int a;

    public HPERM_OP(int value, int n, int m) {
        temp = (value << (16 - n) ^ value) & m;
        value ^= temp ^ temp >>> (16 - n);
        a = value;
    }
}
