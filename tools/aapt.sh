#!/bin/bash
# Android resources and AAR classes for a plain-Maven build, with Debian's aapt (aapt 1).
# In : target/aar/main/*.aar (runtime scope) and target/aar/test/*.aar (test scope), copied by
#      maven-dependency-plugin:copy-dependencies.
# Out: AAR classes unpacked into target/classes (test-only AARs into target/test-classes);
#      R.java for the app and every library package in target/generated-sources/r;
#      target/resources.ap_ (binary resources that Robolectric loads);
#      target/test-classes/com/android/tools/test_config.properties (tells Robolectric where they are).
set -euo pipefail
TODO=()
cd "$(dirname "$0")/.."
BASE=$PWD; T=$PWD/target; MAIN=src/main
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
unz() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
APP_PKG=$(pkg_of $MAIN/AndroidManifest.xml)

# 0. AARs built on the old support library are rewritten to AndroidX (tools/Jetify.java), once each
J=$T/aar/jetified; mkdir -p $J
for a in $T/aar/main/*.aar; do
  n=$(basename $a); [ -f $J/$n ] && { cp $J/$n $a; continue; }
  unzip -p $a classes.jar > $T/aar/c.jar 2>/dev/null || continue
  unzip -p $T/aar/c.jar '*.class' > $T/aar/c.bin 2>/dev/null || true
  grep -aq 'Landroid/support/' $T/aar/c.bin && ! grep -aq 'Landroidx/' $T/aar/c.bin && TODO+=($a $J/$n)
done
if [ ${#TODO[@]} -gt 0 ]; then
  [ -f $T/jetifier.cp ] || mvn -q -f tools/jetifier/pom.xml dependency:build-classpath -Dmdep.outputFile=$T/jetifier.cp
  java -cp "$(cat $T/jetifier.cp)" tools/Jetify.java "${TODO[@]}"
  for ((i = 0; i < ${#TODO[@]}; i += 2)); do cp ${TODO[i+1]} ${TODO[i]}; echo "jetified $(basename ${TODO[i]})"; done
fi

# 1. unzip each AAR; its classes.jar and libs/*.jar go into the class output folder
X=$T/aar/x; rm -rf $X; mkdir -p $X $T/classes $T/test-classes
for a in $T/aar/main/*.aar $T/aar/test/*.aar; do
  n=$(basename $a .aar); out=$T/classes
  if [[ $a == $T/aar/test/* ]]; then [ -f $T/aar/main/$n.aar ] && continue; out=$T/test-classes; fi
  mkdir -p $X/$n; unz $a $X/$n
  for j in $X/$n/classes.jar $X/$n/libs/*.jar; do [ -f $j ] && unz $j $out; done
  [[ $out == $T/classes ]] && echo $n >> $X/main.list
done
# aapt 1 rejects newer idioms in AAR res: in values, <id name=".."/> (wants <item type="id" .../>)
# and a format="..." on an android: attribute inside <declare-styleable>
find $X -path '*/res/values*/*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"( */>|>)#<item type="id" name="\1"\2#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
# ...and a forward reference "@id/x" to an id that a later "@+id/x" of the same layout creates
find $X -path '*/res/*/*.xml' ! -path '*/res/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
rm -rf $T/classes/META-INF/MANIFEST.MF

# 2. A library R.java written by hand in src/main/java keeps its numbers: its ids go into a
#    generated public.xml, and aapt does not generate that package's R. aapt 1 aborts ("First type
#    is not attr!") when type 0x01 holds anything but attr, and it fills free type slots from 0x01
#    with every type that has no public id; so when attr is not 0x01, every type gets a public id
#    (on a placeholder resource) and 0x01 stays empty. aapt 1 also refuses a public entry index
#    beyond the type's size ("larger than available symbols"): placeholders pad such types.
GEN_RES=$T/generated-res; rm -rf $GEN_RES; mkdir -p $GEN_RES/values
HANDWRITTEN_R=$(find $MAIN/java -name R.java | sort)
HANDWRITTEN=$(sed "s#^$MAIN/java/##; s#/R.java##; s#/#.#g" <<<"$HANDWRITTEN_R")
if [ -n "$HANDWRITTEN_R" ]; then
  cat $X/*/R.txt 2>/dev/null | awk '$1=="int" {print "have", $2, $3}' | sort -u > $X/lib-resources.txt
  awk '
    function hex(s,  i, v) { s = tolower(s); sub(/^0x/, "", s); v = 0
      for (i = 1; i <= length(s); i++) v = v * 16 + index("0123456789abcdef", substr(s, i, 1)) - 1
      return v }
    function dummy(t, n) {
      if (t == "attr") return "<attr name=\"" n "\" format=\"boolean\"/>"
      if (t == "style") return "<style name=\"" n "\"/>"
      if (t == "color") return "<color name=\"" n "\">#0000</color>"
      if (t == "dimen") return "<dimen name=\"" n "\">0dp</dimen>"
      if (t == "bool") return "<bool name=\"" n "\">false</bool>"
      if (t == "integer") return "<integer name=\"" n "\">0</integer>"
      if (t == "string") return "<string name=\"" n "\">-</string>"
      if (t == "id") return "<item type=\"id\" name=\"" n "\"/>"
      if (t == "array") return "<array name=\"" n "\"><item>0</item></array>"
      if (t == "plurals") return "<plurals name=\"" n "\"><item quantity=\"other\">-</item></plurals>"
      if (t == "fraction") return "<item type=\"fraction\" name=\"" n "\">1%</item>"
      return "<item type=\"" t "\" name=\"" n "\">@null</item>" }
    FNR == NR { have[$2]++; next }
    / static final class [a-z]+ / { t = $5; next }
    / static final int [A-Za-z0-9_]+ = 0x7f/ && t != "styleable" {
      n = $5; v = $7; sub(/;.*/, "", v); if (t == "style") gsub(/_/, ".", n)
      id = hex(v); tid = int(id / 65536) % 256; e = id % 65536
      if (!(t in tyid)) { tyid[t] = tid; used[tid] = 1 }
      if (e > maxe[t]) maxe[t] = e
      pub[++np] = sprintf("  <public type=\"%s\" name=\"%s\" id=\"%s\"/>", t, n, v) }
    END {
      print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>"
      for (i = 1; i <= np; i++) print pub[i]
      if (tyid["attr"] != 1) {
        used[1] = 1; s = 2
        split("anim animator array attr bool color dimen drawable font fraction id integer interpolator layout menu mipmap plurals raw string style transition xml", order, " ")
        for (i = 1; i in order; i++) { t = order[i]; if (t in tyid) continue
          while (s in used) s++
          used[s] = 1; n = "zz_type_" t
          print "  " dummy(t, n)
          printf "  <public type=\"%s\" name=\"%s\" id=\"0x7f%02x0000\"/>\n", t, n, s }
      }
      for (t in maxe) for (i = have[t]; i <= maxe[t]; i++) print "  " dummy(t, "zz_pad_" t "_" i)
      print "</resources>" }' $X/lib-resources.txt $HANDWRITTEN_R > $GEN_RES/values/public.xml
fi

# 3. aapt: generated public.xml, then the app's res (wins over libraries), then each library's res.
#    aapt writes R.java for the app package; a library package gets an R.java holding only the
#    symbols of its AAR's R.txt, valued from the app's merged R.txt ("--extra-packages" would write
#    the full R into every package: ~95 MB of source for this set, +20 s of javac). An AAR without
#    R.txt falls back to --extra-packages.
RES_ARGS=(-S $GEN_RES); [ -d $MAIN/res ] && RES_ARGS+=(-S $MAIN/res); EXTRA_PKGS=(); : > $X/rtxt.list
for n in $(cat $X/main.list); do
  d=$X/$n; [ -f $d/AndroidManifest.xml ] || continue
  p=$(pkg_of $d/AndroidManifest.xml)
  [ -d $d/res ] && [ -n "$(ls -A $d/res)" ] && RES_ARGS+=(-S $d/res)
  grep -qx "$p" <<<"$HANDWRITTEN
$APP_PKG" && continue
  if [ -f $d/R.txt ]; then echo "$p $d/R.txt" >> $X/rtxt.list; else EXTRA_PKGS+=($p); fi
done
R=$T/generated-sources/r; rm -rf $R $T/r-txt; mkdir -p $R $T/r-txt
# com.telvino, the speech kit, the image gallery and the Facebook stand-in read the app's own
# resources through R classes of their own
EXTRA_PKGS+=(com.telvino jp.dalrerex.ahclab.speechkit com.privovia.library com.facebook)
EXTRA=(); [ ${#EXTRA_PKGS[@]} -gt 0 ] && EXTRA=(--extra-packages $(printf '%s\n' "${EXTRA_PKGS[@]}" | sort -u | paste -sd: -))
ASSETS=(); [ -d $MAIN/assets ] && ASSETS=(-A $MAIN/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M $MAIN/AndroidManifest.xml "${RES_ARGS[@]}" "${ASSETS[@]}" -I "$FRAMEWORK" \
  -J $R --output-text-symbols $T/r-txt "${EXTRA[@]}" -F $T/resources.ap_
for p in $(cut -d' ' -f1 $X/rtxt.list | sort -u); do
  mkdir -p $R/${p//.//}
  awk -v pkg=$p '
    FNR == NR { k = $2 " " $3; $1 = $2 = $3 = ""; val[k] = substr($0, 4); next }
    $2 != "" { k = $2 " " $3; if (!(k in val) || (k in done)) next; done[k] = 1
      body[$2] = body[$2] sprintf("    public static final %s %s = %s;\n", $1, $3, val[k]) }
    END { print "package " pkg ";\n\npublic final class R {"
      for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]
      print "}" }' $T/r-txt/R.txt $(awk -v p=$p '$1 == p {print $2}' $X/rtxt.list) > $R/${p//.//}/R.java
done

# 4. Robolectric reads this from the test class path
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$BASE/$MAIN/AndroidManifest.xml
android_merged_assets=$BASE/$MAIN/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
P
echo "aapt.sh: $(wc -l < $X/main.list) AARs; R.java for $APP_PKG and $(find $R -name R.java | wc -l) packages in all"
