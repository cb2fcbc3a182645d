package app.arch;

import androidx.arch.core.util.Function;

/** A mapping step: androidx's Function under the name its implementers give it. */
public interface Mapper extends Function {
}
