/*
 * Swaps bits between two ints: each bit of right set in mask m trades places with the bit n
 * positions higher in left; the results are stored in a and b.
 */
package de.allevel.simaticnet.itcp.api;

final class PERM_OP {
    private int temp;
    public int b;
    public int a;

    public PERM_OP(int left, int right, int n, int m) {
        temp = (left >>> n ^ right) & m;
        right = right ^ temp;
        left = left ^ temp << n;
        a = left;
        b = right;
    }
}
