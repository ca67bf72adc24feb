#!/usr/bin/env bash
# Starts the program from this folder, its working folder (conf/, mapdata/, web/, db/, log/).
set -e
cd "$(dirname "$0")"
mkdir -p web
cp stubs/web/index.html web/index.html
exec mvn -q javafx:run
