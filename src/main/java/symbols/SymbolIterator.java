/*
 * Walks a chain of zbar symbols. next returns the current symbol and then moves to the symbol
 * whose native handle current.next() gives, with 0 ending the chain. Removal is not supported.
 */
package symbols;

import java.util.Iterator;
import java.util.NoSuchElementException;

import net.sourceforge.zbar.Symbol;

public final class SymbolIterator implements Iterator {

    public Symbol symbol;

    public SymbolIterator(Symbol symbol) {
        this.symbol = symbol;
    }

    @Override
    public final boolean hasNext() {
        // Stays true until next has returned the last symbol of the chain.
        return (symbol != null);
    }

    @Override
    public final Object next() {
        Symbol current = symbol;
        if (current == null) {
            throw new NoSuchElementException("access past end of SymbolIterator");
        }
        long next = current.next();
        if (next != 0L) {
            // Each step wraps the returned handle in a new Symbol object.
            symbol = new Symbol(next);
        } else {
            symbol = null;
        }
        return current;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("SymbolIterator is immutable");
    }
}
