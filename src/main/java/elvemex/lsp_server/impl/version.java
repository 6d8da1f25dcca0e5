/*
 * Routes the standard Object methods and the static main entry point to Clojure functions held in
 * private Vars. The Vars are interned when the class initializes, and then the static block loads
 * a Clojure resource. Each method reads its Var on every call, so a function bound later takes
 * effect without reloading. When a Var is unbound or holds null, the method falls back to the
 * inherited Object behavior; main instead throws.
 */
package elvemex.lsp_server.impl;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

public class version {
    /**
     * Interned before the static block runs, because static initializers execute in textual order;
     * internPrivate creates the namespace and Var if absent.
     */
    private static final Var mainVar =
            Var.internPrivate("clj-kondo.lsp-server.impl.version", "-main");
    private static final Var equalsVar =
            Var.internPrivate("clj-kondo.lsp-server.impl.version", "-equals");
    private static final Var toStringVar =
            Var.internPrivate("clj-kondo.lsp-server.impl.version", "-toString");
    private static final Var hashCodeVar =
            Var.internPrivate("clj-kondo.lsp-server.impl.version", "-hashCode");
    private static final Var cloneVar =
            Var.internPrivate("clj-kondo.lsp-server.impl.version", "-clone");

    static {
        try {
            // Failures, checked or not, are rethrown unwrapped by sneakyThrow and abort class
            // initialization.
            Util.loadWithClass("/elvemex/lsp_server/impl/version", version.class);
        } catch (Throwable t) {
            throw Util.sneakyThrow(t);
        }
    }

    @Override
    public boolean equals(Object that) {
        Var f = equalsVar;
        // A non-Boolean result throws ClassCastException, and a null result throws
        // NullPointerException on unboxing.
        Object fv = f.isBound() ? f.get() : null;
        if (fv != null) {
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
            // Narrowing with intValue wraps large Longs, for example 4294967297 becomes 1.
            return ((Number) ((IFn) fv).invoke(this)).intValue();
        }
        return super.hashCode();
    }

    @Override
    public Object clone() {
        try {
            Var f = cloneVar;
            Object fv = f.isBound() ? f.get() : null;
            if (fv != null) {
                return ((IFn) fv).invoke(this);
            }
            // The class does not implement Cloneable, so this throws CloneNotSupportedException,
            // which the catch rethrows unchanged.
            return super.clone();
        } catch (Throwable t) {
            throw Util.sneakyThrow(t);
        }
    }

    public static void main(String[] args) {
        Var f = mainVar;
        // An empty args array makes RT.seq return null, so applyTo calls the function with zero
        // arguments.
        Object fv = f.isBound() ? f.get() : null;
        if (fv != null) {
            ((IFn) fv).applyTo(RT.seq(args));
        } else {
            throw new UnsupportedOperationException("clj-kondo.lsp-server.impl.version/-main not defined");
        }
    }
}
