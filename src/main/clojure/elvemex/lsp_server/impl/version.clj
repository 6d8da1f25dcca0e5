(ns clj-kondo.lsp-server.impl.version
  (:require [clojure.java.io :as io]
            [clojure.string :as str]))

(def version
  "The build's version, filled in from pom.xml."
  (str/trim (slurp (io/resource "elvemex/lsp_server/impl/VERSION"))))

(defn -main [& _args]
  (println version))
