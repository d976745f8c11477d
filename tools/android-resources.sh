#!/usr/bin/env bash
# Unpacks the AAR dependencies for a plain Maven build and runs Debian's aapt.
# Usage: android-resources.sh <basedir> <target dir> <app package> <extra packages, ':'-joined> <jetifier class path>
# AARs still built on the old support library are rewritten to AndroidX first (tools/Jetify.java).
# Reads <target>/aar-main.txt and <target>/aar-test.txt (written by maven-dependency-plugin).
set -euo pipefail
base=$1; target=$2; pkg=$3; extra=$4; jetifier=$5
aars=$target/aars; gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$aars" "$gen" "$target/classes" "$target/test-classes"

unpack() { # <aar> <classes dir> -> prints its res dir when it has one
  local aar=$1 out=$2 name dir
  name=$(basename "$aar" .aar); dir=$aars/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    if [[ $aar != */androidx/* ]] && [ -f "$dir/classes.jar" ] &&
       [ "$(unzip -p "$dir/classes.jar" | grep -ac 'android/support/')" != 0 ]; then
      java -cp "$jetifier" "$base/tools/Jetify.java" "$aar" "$aars/$name.jetified.aar" 2>/dev/null
      rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aars/$name.jetified.aar" -d "$dir"
    fi
    if [ -d "$dir/res" ]; then # aapt v1 rejects a few newer forms: mend the unpacked copy
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]+") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' {} +
      find "$dir/res" -name '*.xml' -path '*layout*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
  fi
  [ -f "$dir/classes.jar" ] && (cd "$out" && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && (cd "$out" && unzip -q -o "$j" -x 'META-INF/*' 2>/dev/null || true); done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then echo "S $dir/res"; fi
  if [ -s "$dir/R.txt" ]; then echo "P $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"; fi
}

res=(); packages=$extra
IFS=: read -r -a mainlist < <(cat "$target/aar-main.txt" 2>/dev/null; echo)
for aar in "${mainlist[@]}"; do
  [ -n "$aar" ] || continue
  while read -r kind value; do
    case $kind in S) res+=(-S "$value");; P) packages=$packages:$value;; esac
  done < <(unpack "$aar" "$target/classes")
done
IFS=: read -r -a testlist < <(cat "$target/aar-test.txt" 2>/dev/null; echo)
for aar in "${testlist[@]}"; do [ -n "$aar" ] && unpack "$aar" "$target/test-classes" >/dev/null; done

assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
  --custom-package "$pkg" --extra-packages "${packages#:}" -J "$gen" -F "$target/resources.ap_"
