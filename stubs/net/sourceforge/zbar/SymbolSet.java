/*
 * Stand-in for the zbar barcode reader's SymbolSet (zbar is not served): the symbols of one scan,
 * walked through the app's SymbolIterator as with the native set.
 */
package net.sourceforge.zbar;

import java.util.Iterator;

import symbols.SymbolIterator;

public class SymbolSet implements Iterable<Symbol> {
    public final Symbol first;
    public final int size;

    SymbolSet(Symbol first, int size) {
        this.first = first;
        this.size = size;
    }

    public int size() {
        return size;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<Symbol> iterator() {
        return new SymbolIterator(first);
    }
}
