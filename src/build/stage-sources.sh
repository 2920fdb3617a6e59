#!/usr/bin/env bash
# Stages the sources that are built into target/staged-src (the pom's sourceDirectory):
#  - src/main/java, less each path or glob listed in src/build/not-built.txt (one a line, relative
#    to src/main/java, '#' starts a comment; '*' also matches '/', a folder takes all below it);
#  - the stand-ins in stubs/<library>/ (their .java and .kt files; stubs/server is test code).
# usage: stage-sources.sh <basedir> <build-dir>
set -euo pipefail

BASEDIR=$1
OUT=$2/staged-src
LIST=$BASEDIR/src/build/not-built.txt

rm -rf "$OUT"
mkdir -p "$OUT"
cp -r "$BASEDIR/src/main/java/." "$OUT/"

if [ -f "$LIST" ]; then
  while IFS= read -r line || [ -n "$line" ]; do
    pattern=${line%%#*}
    pattern=$(echo "$pattern" | xargs)
    [ -n "$pattern" ] || continue
    (cd "$OUT" && find . \( -path "./$pattern" -o -path "./$pattern/*" \) -type f -delete)
  done < "$LIST"
fi

for dir in "$BASEDIR"/stubs/*/; do
  [ -d "$dir" ] || continue
  [ "$(basename "$dir")" = server ] && continue
  (cd "$dir" && find . -path ./res -prune -o \( -name '*.java' -o -name '*.kt' \) -print) |
    while IFS= read -r file; do
      mkdir -p "$OUT/$(dirname "$file")"
      cp "$dir/$file" "$OUT/$file"
    done
done
