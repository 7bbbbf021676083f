#!/usr/bin/env bash
# Usage: aapt-res.sh <aars.txt> <AndroidManifest.xml> <app res dir> <R package[:extra R package...]> <target dir> <android-all.jar>
# Links the app's res/ (+ assets/ beside the manifest, if any) with every AAR's res/ using Debian's aapt
# against Debian's framework-res.apk, and writes
#   <target>/generated-sources/aapt/**/R.java - R for the app (package <R package>) and for every AAR package
#   <target>/app-resources.ap_                - resources.arsc + binary manifest + compiled res/assets:
#                                               Robolectric's android_resource_apk (binary resources mode)
# Needs: bash, unzip, sed, aapt, javap (JDK). Debian: apt-get install aapt android-framework-res unzip
set -euo pipefail
list=$1 manifest=$2 appres=$3 rpkg=${4%%:*} target=$5 android_all=$6
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt-res: no aapt: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "aapt-res: no $framework: apt-get install android-framework-res" >&2; exit 1; }
[ -s "$list" ] || { echo "aapt-res: no AARs in $list (build from the root, or -pl app -am)" >&2; exit 1; }

work=$target/aar-res gen=$target/generated-sources/aapt
rm -rf "$work" "$gen"; mkdir -p "$work" "$gen"

# 1. unpack res/, AndroidManifest.xml, R.txt of each AAR, in Maven's order (= overlay priority, highest first)
resargs=(-S "$appres") pkgs=() n=0
[ "$4" = "$rpkg" ] || IFS=: read -ra pkgs <<< "${4#*:}"   # the app's other R packages
for aar in $(tr ':' '\n' < "$list"); do
  n=$((n+1)); d=$work/$(printf %02d $n)-$(basename "$aar" .aar)
  unzip -qq -o "$aar" AndroidManifest.xml R.txt 'res/*' -d "$d" 2>/dev/null || [ $? -eq 11 ]   # 11: some names absent
  [ -d "$d/res" ] && resargs+=(-S "$d/res")
  # an R class is needed where the AAR's R.txt names symbols (conductor: no res/, but ids of its deps)
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  case " ${pkgs[*]} " in *" $pkg "*) ;; *) pkgs+=("$pkg");; esac
done

# 2. make newer AAR resources digestible for aapt 1 (each step is a no-op where not needed)
api=$(aapt dump badging "$framework" 2>/dev/null | sed -n "s/^sdkVersion:'\([0-9]*\)'/\1/p")   # 29 on bookworm
# a) drop res dirs for a newer API than framework-res (material 1.11: color-v31, values-v31/-v34 use
#    android:lStar and @android:color/system_*); at run time the lower-API variants are used instead
for dir in "$work"/*/res/*-v[0-9]*; do
  [ -d "$dir" ] && [ "${dir##*-v}" -gt "$api" ] && rm -rf "$dir"
done
values_files=$(find "$work" -path '*/res/values*/*.xml')
# b) <id name="x"/> (lifecycle 2.6, activity 1.8, savedstate 1.2) -> <item type="id" name="x"/>
# c) format="..." on re-declared android:* attrs (constraintlayout 2.0): aapt 1 says "already been defined"
# d) <dimen name="x">30%</dimen> (material 1.11): aapt 1 takes fractions only as <item type="dimen">
[ -z "$values_files" ] || sed -i \
  -e 's#<id name="\([^"]*\)"[^>]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:\([^"]*\)"#<attr name="android:\1"#g' \
  -e 's#<attr name="android:\([^"]*\)" format="[^"]*"#<attr name="android:\1"#g' \
  -e 's#<dimen name="\([^"]*\)">\([-0-9.]*%p\{0,1\}\)</dimen>#<item name="\1" type="dimen">\2</item>#g' \
  $values_files
# e) <macro> (aapt2 only; material 1.11): inline every @macro/NAME, then drop the definitions
macros=$work/macros.sed
sed -n 's#.*<macro name="\([^"]*\)">\([^<]*\)</macro>.*#s|@macro/\1\\b|\2|g#p' $values_files > "$macros"
if [ -s "$macros" ]; then
  grep -rl '@macro/' "$work" | xargs -r sed -i -f "$macros"
  sed -i '/<macro name=/d' $values_files
fi
# f) "@id/x" before x is declared (material layouts): aapt 1 wants "@+id/x"
find "$work" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i 's#="@id/#="@+id/#g'
# g) android:* attrs newer than framework-res named in <declare-styleable> (core 1.12: android:lStar, API 31).
#    Dropping them would leave R.styleable.ColorStateListItem_android_lStar undefined (NoSuchFieldError at
#    run time). Instead build a tiny extension of package "android" (id 0x01) declaring them with their real
#    IDs (from android-all's android.R$attr) and give it to aapt as a second -I.
incl=(-I "$framework")
missing=$(grep -ohE '<attr name="android:[A-Za-z0-9_]+"' $values_files | sed 's/.*android://; s/"//' | sort -u |
  comm -23 - <(aapt dump resources "$framework" | sed -n 's#.*android:attr/\([A-Za-z0-9_]*\):.*#\1#p' | sort -u))
if [ -n "$missing" ]; then
  fx=$work/android-extra; mkdir -p "$fx/res/values"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$fx/AndroidManifest.xml"
  ids=$(javap -constants -cp "$android_all" 'android.R$attr')
  { echo '<resources>'
    for a in $missing; do
      id=$(sed -n "s/.* int $a = \([0-9]*\);/\1/p" <<< "$ids")
      [ -n "$id" ] || { echo "aapt-res: android:$a is not in $android_all" >&2; exit 1; }
      printf '  <attr name="%s"/><public type="attr" name="%s" id="0x%08x"/>\n' "$a" "$a" "$id"
    done
    echo '</resources>'; } > "$fx/res/values/public.xml"
  aapt package -f -x -M "$fx/AndroidManifest.xml" -S "$fx/res" -F "$fx/android-extra.apk"
  incl+=(-I "$fx/android-extra.apk")
  echo "aapt-res: framework attrs newer than API $api, declared for aapt:" $missing
fi

# 3. link: R.java for the app (--custom-package) and every AAR package, and the resource APK
assets=$(dirname "$manifest")/assets
[ -d "$assets" ] && assetargs=(-A "$assets") || assetargs=()
set +e
aapt package -f -m --auto-add-overlay -M "$manifest" "${incl[@]}" "${resargs[@]}" "${assetargs[@]}" \
  --custom-package "$rpkg" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$gen" -F "$target/app-resources.ap_" 2>&1 | grep -v -e '^ResourceType W' -e '^$'   # android-extra noise
rc=${PIPESTATUS[0]}; set -e
[ "$rc" -eq 0 ] || { echo "aapt-res: aapt failed ($rc)" >&2; exit "$rc"; }
echo "aapt-res: linked app + ${#pkgs[@]} AAR R packages against API $api; R.java in $gen; APK $target/app-resources.ap_"
