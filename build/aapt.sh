#!/usr/bin/env bash
# Unpacks the AARs in $1/aars, puts their classes on the class path and makes R with Debian's aapt.
# $1: Maven's target folder; $2: the framework-res.apk given to aapt as -I.
set -euo pipefail
target=$1
res_args=()
packages=()
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
for aar in "$target"/aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  out="$target/classes"
  case $(basename "$dir") in androidx.test*) out="$target/test-classes" ;; esac
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -x "META-INF/*" -d "$out" || [ $? = 11 ]; fi
  if [ -d "$dir/res" ] && [ "$out" = "$target/classes" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I "$2" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$extra"
