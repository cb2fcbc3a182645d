/*
 * Stand-in for the zbar barcode reader's Symbol (zbar is not served): one decoded code. The native
 * library chains the symbols of a scan by handles; a scan here finds at most one code, so next()
 * always ends the chain.
 */
package net.sourceforge.zbar;

public class Symbol {
    public static final int QRCODE = 64;

    public final String data;
    public final int type;

    Symbol(String data, int type) {
        this.data = data;
        this.type = type;
    }

    /** The symbol behind a chain handle; no handle other than 0 is ever given out. */
    public Symbol(long handle) {
        throw new IllegalArgumentException("no symbol " + handle);
    }

    /** The handle of the following symbol of the same scan, or 0 after the last one. */
    public long next() {
        return 0;
    }

    public String getData() {
        return data;
    }

    public int getType() {
        return type;
    }
}
