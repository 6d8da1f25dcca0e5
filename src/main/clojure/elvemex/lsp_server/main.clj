(ns clj-kondo.lsp-server.main
  (:require [clj-kondo.core :as kondo])
  (:import (java.util.concurrent CompletableFuture)
           (org.eclipse.lsp4j Diagnostic DiagnosticSeverity InitializeResult Position
                              PublishDiagnosticsParams Range ServerCapabilities TextDocumentSyncKind)
           (org.eclipse.lsp4j.launch LSPLauncher)
           (org.eclipse.lsp4j.services LanguageClient LanguageServer TextDocumentService
                                       WorkspaceService)))

(def ^:private client (atom nil))

(defn- diagnostic [{:keys [row col end-row end-col level message]}]
  (doto (Diagnostic. (Range. (Position. (dec row) (dec col))
                             (Position. (dec (or end-row row)) (dec (or end-col col))))
                     message)
    (.setSeverity (case level
                    :error DiagnosticSeverity/Error
                    :warning DiagnosticSeverity/Warning
                    DiagnosticSeverity/Information))))

(defn- lint! [uri text]
  (let [findings (:findings (with-in-str text (kondo/run! {:lint ["-"]})))]
    (.publishDiagnostics ^LanguageClient @client
                         (PublishDiagnosticsParams. uri (mapv diagnostic findings)))))

(defn- server []
  (let [documents (reify TextDocumentService
                    (didOpen [_ params]
                      (let [doc (.getTextDocument params)]
                        (lint! (.getUri doc) (.getText doc))))
                    (didChange [_ params]
                      (lint! (.getUri (.getTextDocument params))
                             (.getText (last (.getContentChanges params)))))
                    (didClose [_ _])
                    (didSave [_ _]))
        workspace (reify WorkspaceService
                    (didChangeConfiguration [_ _])
                    (didChangeWatchedFiles [_ _]))]
    (reify LanguageServer
      (initialize [_ _]
        (CompletableFuture/completedFuture
         (InitializeResult. (doto (ServerCapabilities.)
                              (.setTextDocumentSync TextDocumentSyncKind/Full)))))
      (shutdown [_] (CompletableFuture/completedFuture nil))
      (exit [_] (System/exit 0))
      (getTextDocumentService [_] documents)
      (getWorkspaceService [_] workspace))))

(defn -main [& _args]
  (let [launcher (LSPLauncher/createServerLauncher (server) System/in System/out)]
    (reset! client (.getRemoteProxy launcher))
    @(.startListening launcher)
    (System/exit 0)))
