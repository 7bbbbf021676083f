#!/usr/bin/env bash
# Usage: sources.sh <project root> <out dir>
# Copies the sources that are in the build into <out dir>: every file of src/main/java that
# out-of-build.txt does not name (first word of a line, a path under src/main/java; '#' starts a comment),
# and everything under stubs/. kotlin-maven-plugin has no exclude list, so the build compiles this copy.
set -euo pipefail
root=$1 out=$2
rm -rf "$out"; mkdir -p "$out"
cd "$root/src/main/java"
find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./##' | sort > "$out/../all-sources.txt"
sed -e 's/#.*//' -e 's/[[:space:]].*//' -e '/^$/d' "$root/out-of-build.txt" | sort -u > "$out/../out-of-build.sorted"
comm -23 "$out/../all-sources.txt" "$out/../out-of-build.sorted" > "$out/../in-build.txt"
tar -cf - -T "$out/../in-build.txt" | tar -xf - -C "$out"
[ -d "$root/stubs" ] && cp -r "$root/stubs/." "$out/"
echo "sources: $(wc -l < "$out/../in-build.txt") of $(wc -l < "$out/../all-sources.txt") files of src/main/java in the build, plus stubs/"
