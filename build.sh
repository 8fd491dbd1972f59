#!/usr/bin/env bash
# Builds the SDK and runs its tests under Robolectric.
#   bash build.sh          resolve, unpack the AARs, aapt (R and resources), mvn test
#   bash build.sh res      only the resource step (aapt), to check res/
#   bash build.sh check    resource step, then javac over every source root into a temp dir (no tests)
#   bash build.sh example  build, then run the example game (example/) against the server stand-in
# BUILD_DIR=dir builds elsewhere than target/; TESTS=Class runs only those tests.
# Maven puts no AAR on a class path, so the AARs' classes go into target/classes (test-only AARs
# into target/test-classes) and aapt merges their res/ with the SDK's.
set -euo pipefail
cd "$(dirname "$0")"
top=$(pwd)
T=${BUILD_DIR:-$top/target}
mode=${1:-test}

need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v unzip >/dev/null || need+=(unzip)
command -v mvn >/dev/null || need+=(maven)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}" >/dev/null
fi

# Robolectric runs Android SDK 35 only on Java 21 or newer: take the newest JDK there is.
if ! "${JAVA_HOME:-/nonexistent}/bin/java" -version 2>&1 | grep -qE 'version "(2[1-9]|[3-9][0-9])'; then
  for j in $(ls -d /usr/lib/jvm/*/ 2>/dev/null | sort -V -r); do
    if "$j/bin/java" -version 2>&1 | grep -qE 'version "(2[1-9]|[3-9][0-9])'; then export JAVA_HOME=${j%/}; break; fi
  done
fi
if ! "${JAVA_HOME:-/nonexistent}/bin/java" -version 2>&1 | grep -qE 'version "(2[1-9]|[3-9][0-9])'; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq openjdk-21-jdk-headless >/dev/null
  export JAVA_HOME=$(ls -d /usr/lib/jvm/java-21-openjdk-* | head -n 1)
fi
export PATH=$JAVA_HOME/bin:$PATH
MVN="mvn -B -q -Dbuild.dir=$T"

mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/assets"
if [ ! -s "$T/deps.txt" ] || [ pom.xml -nt "$T/deps.txt" ]; then
  $MVN dependency:build-classpath -Dmdep.includeTypes=aar -Dmdep.outputFile="$T/deps.txt"
  $MVN dependency:build-classpath -Dmdep.includeTypes=jar -Dmdep.outputFile="$T/jars.txt"
  rm -f "$T/aar/.done"
fi

res_args=() pkgs=()
for a in $(tr ':' '\n' < "$T/deps.txt" | grep '\.aar$'); do
  rel=${a#*/repository/}
  d=$T/aar/$(dirname "$rel")
  if [ ! -f "$T/aar/.done" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$a" -d "$d"
    case "$rel" in androidx/test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qq -o "$j" -d "$out" -x 'META-INF/*' 2>/dev/null || true
    done
  fi
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$p" ] && [[ " ${pkgs[*]} " != *" $p "* ]] && pkgs+=("$p")
  fi
done
touch "$T/aar/.done"

# One aapt run: R.java for the SDK and every library package, and the resource apk, with the same ids.
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  -S src/main/res "${res_args[@]}" --extra-packages "$extra" || [ "$mode" = check ]
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$T/assets
android_custom_package=com.selrifen.v5
PROPS
[ "$mode" = res ] && exit 0

if [ "$mode" = check ]; then
  out=$(mktemp -d)
  find src/main/java stubs "$T/generated-sources/r" -name '*.java' > "$out/files"
  javac -nowarn -Xmaxerrs 10000 --release 8 -encoding UTF-8 -d "$out" \
    -cp "$(cat "$T/jars.txt"):$T/classes" @"$out/files" 2>&1 | grep -v '^Note:' || true
  rm -rf "$out"
  exit 0
fi

if [ "$mode" = example ]; then
  mvn -B -ntp -Dbuild.dir="$T" test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false | grep -v '^WARNING'
else
  mvn -B -ntp -Dbuild.dir="$T" test ${TESTS:+-Dtest="$TESTS"}
fi
