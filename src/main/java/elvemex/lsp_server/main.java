/*
 * Exposes a static main that hands command-line arguments to a Clojure function found in a private
 * Var, so the JVM can start the Clojure program. The Object methods follow the same lookup: if
 * their Var is bound to a non-null function, it is called with this instance and any argument;
 * otherwise the inherited Object behavior is used. The Vars are interned first during class
 * initialization, and then the static block loads the Clojure resource.
 */
package elvemex.lsp_server;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

public class main {
    private static final Var mainVar =
            Var.internPrivate("clj-kondo.lsp-server.main", "-main");
    private static final Var equalsVar =
            Var.internPrivate("clj-kondo.lsp-server.main", "-equals");
    private static final Var toStringVar =
            Var.internPrivate("clj-kondo.lsp-server.main", "-toString");
    private static final Var hashCodeVar =
            Var.internPrivate("clj-kondo.lsp-server.main", "-hashCode");
    private static final Var cloneVar =
            Var.internPrivate("clj-kondo.lsp-server.main", "-clone");

    static {
        try {
            // Loads through main.class, which fixes the class loader used to find the resource.
            Util.loadWithClass("/elvemex/lsp_server/main", main.class);
        } catch (Throwable t) {
            throw Util.sneakyThrow(t);
        }
    }

    @Override
    public boolean equals(Object that) {
        Var f = equalsVar;
        Object fv = f.isBound() ? f.get() : null;
        if (fv != null) {
            // The unchecked cast requires the function to return a Boolean.
            return (Boolean) ((IFn) fv).invoke(this, that);
        }
        return super.equals(that);
    }

    @Override
    public String toString() {
        Var f = toStringVar;
        Object fv = f.isBound() ? f.get() : null;
        if (fv != null) {
            return (String) ((IFn) fv).invoke(this);
        }
        return super.toString();
    }

    @Override
    public int hashCode() {
        Var f = hashCodeVar;
        Object fv = f.isBound() ? f.get() : null;
        if (fv != null) {
            // Accepts any Number, such as a Long, and keeps only its low 32 bits.
            return ((Number) ((IFn) fv).invoke(this)).intValue();
        }
        return super.hashCode();
    }

    @Override
    public Object clone() {
        try {
            Var f = cloneVar;
            // Checking isBound first avoids calling get on an unbound Var.
            Object fv = f.isBound() ? f.get() : null;
            if (fv != null) {
                return ((IFn) fv).invoke(this);
            }
            return super.clone();
        } catch (Throwable t) {
            throw Util.sneakyThrow(t);
        }
    }

    public static void main(String[] args) {
        Var f = mainVar;
        // Each array element becomes a separate argument; for example, args {"a","b"} calls the
        // function with two strings.
        Object fv = f.isBound() ? f.get() : null;
        if (fv != null) {
            ((IFn) fv).applyTo(RT.seq(args));
        } else {
            // Thrown only when the Var is unbound or bound to null.
            throw new UnsupportedOperationException("clj-kondo.lsp-server.main/-main not defined");
        }
    }
}
