#!/usr/bin/env bash
# Builds the native stand-ins: each stubs/<folder>/jni/<name>.c becomes target/native/lib<name>.so
# (the tests' java.library.path). <name>.libs beside it, if any, names the libraries it links.
# usage: native.sh <basedir> <build-dir> <java-home>
set -euo pipefail

BASEDIR=$1
OUT=$2/native
JAVA_HOME=$3
CC=${CC:-gcc}

mkdir -p "$OUT"
for src in "$BASEDIR"/stubs/*/jni/*.c; do
  [ -f "$src" ] || continue
  name=$(basename "$src" .c)
  lib=$OUT/lib$name.so
  libs=()
  [ -f "${src%.c}.libs" ] && read -r -a libs < "${src%.c}.libs"
  if [ ! -f "$lib" ] || [ "$src" -nt "$lib" ]; then
    "$CC" -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
      -o "$lib" "$src" ${libs[@]+"${libs[@]}"}
  fi
done
