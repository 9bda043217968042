#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to $1, puts its classes into target/classes and makes R and
# the resource package target/resources.ap_ with Debian's aapt. Run from the project's root.
set -e
aars=$1
framework_res=$2
mkdir -p target/classes target/generated-sources/r src/main/assets
res_args=()
packages=''
for aar in "$aars"/*.aar; do
  dir="$aars/$(basename "$aar" .aar)"
  rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && unzip -qo "$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then (cd target/classes && unzip -qo "$jar" -x 'META-INF/*'); fi
  done
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets --extra-packages "${packages#:}" -J target/generated-sources/r \
  -I "$framework_res" -F target/resources.ap_
