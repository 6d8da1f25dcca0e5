;; Stand-in for the linter library's clj-kondo.core, which no registry reached here serves.
;; It holds only run!, and finds only what the Clojure reader rejects.
(ns clj-kondo.core
  (:refer-clojure :exclude [run!])
  (:import (clojure.lang LineNumberingPushbackReader LispReader$ReaderException)))

(defn run!
  "Lints the text bound to *in* ({:lint [\"-\"]}); returns {:findings [...]}."
  [_opts]
  (let [rdr (LineNumberingPushbackReader. *in*)]
    (try
      (binding [*read-eval* false]
        (while (not= ::eof (read {:eof ::eof :read-cond :allow} rdr))))
      {:findings []}
      (catch LispReader$ReaderException e
        {:findings [{:row (.-line e) :col (.-column e) :level :error
                     :message (ex-message (or (ex-cause e) e))}]}))))
