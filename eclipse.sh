#!/bin/bash
# Builds the plug-in and runs it in an Eclipse IDE assembled from the Maven-resolved bundles.
#   bash eclipse.sh test    build, then run all tests inside Eclipse (exit status = result)
#   bash eclipse.sh start   build, then start the workbench on a workspace holding sample/
set -e
cd "$(dirname "$0")"
MODE=${1:-start}

# The Eclipse bundles need Java 21 or newer.
java_ok() { "$1/bin/java" -version 2>&1 | head -1 | grep -qE '"(2[1-9]|[3-9][0-9])'; }
if [ -z "$JAVA_HOME" ] || ! java_ok "$JAVA_HOME"; then
  for j in /usr/lib/jvm/*; do if [ -x "$j/bin/javac" ] && java_ok "$j"; then JAVA_HOME=$j; fi; done
fi
export JAVA_HOME
java_ok "$JAVA_HOME" || { echo "no Java 21+ JDK found" >&2; exit 1; }

mvn -B -q package

ECL=$PWD/target/eclipse
PLUGINS=$ECL/plugins
# batik and the SAC API are plain jars: wrap them into the bundle that the CSS engine requires.
BATIK=$PLUGINS/org.apache.batik.css_1.20.0
if [ ! -d "$BATIK" ]; then
  mkdir -p "$BATIK/META-INF"
  jars=""; pkgs=""
  for f in "$PLUGINS"/batik-*.jar "$PLUGINS"/xmlgraphics-commons-*.jar "$PLUGINS"/xml-apis-ext-*.jar; do
    mv "$f" "$BATIK/"; jars="$jars,$(basename "$f")"
    for p in $(unzip -Z1 "$BATIK/$(basename "$f")" | grep '\.class$' | sed 's|/[^/]*$||' | sort -u | tr / .); do
      case $p in org.w3c.css.sac*) pkgs="$pkgs,$p;version=\"1.3.0\"";; *) pkgs="$pkgs,$p";; esac
    done
  done
  python3 - "$BATIK/META-INF/MANIFEST.MF" "Bundle-ClassPath: .$jars" "Export-Package: ${pkgs#,}" <<'PY'
import sys
lines = ["Manifest-Version: 1.0", "Bundle-ManifestVersion: 2", "Bundle-SymbolicName: org.apache.batik.css",
         "Bundle-Version: 1.20.0"] + sys.argv[2:]
out = []
for l in lines:
    out.append(l[:70]); l = l[70:]
    while l: out.append(" " + l[:69]); l = l[69:]
open(sys.argv[1], "w").write("\n".join(out) + "\n\n")
PY
fi

# osgi.bundles: every bundle jar, the plug-in, and in test mode its test fragment.
bundles=""
for f in "$PLUGINS"/*.jar "$BATIK"; do
  if [ -d "$f" ] || unzip -p "$f" META-INF/MANIFEST.MF 2>/dev/null | grep -q Bundle-SymbolicName; then
    case $(basename "$f") in
      org.eclipse.osgi-[0-9]*|org.eclipse.equinox.launcher-*) ;;
      org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*|org.apache.aries.spifly.*) bundles="$bundles,reference:file:$f@2:start";;
      org.eclipse.core.runtime-*) bundles="$bundles,reference:file:$f@4:start";;
      *) bundles="$bundles,reference:file:$f";;
    esac
  fi
done
bundles="$bundles,reference:file:$PWD/target/norvenor-1.0.0.jar"
[ "$MODE" = test ] && bundles="$bundles,reference:file:$PWD/target/norvenor-1.0.0-tests.jar"

run_eclipse() { # configuration, workspace, application, args...
  local conf=$1 data=$2 app=$3; shift 3
  rm -rf "$conf"; mkdir -p "$conf"
  { echo "osgi.bundles=${bundles#,}"; echo "osgi.bundles.defaultStartLevel=4"
    echo "eclipse.ignoreApp=false"; echo "osgi.noShutdown=false"; echo "osgi.configuration.cascaded=false"; } > "$conf/config.ini"
  "$JAVA_HOME/bin/java" -Dosgi.framework=file:$(ls "$PLUGINS"/org.eclipse.osgi-[0-9]*.jar) \
    -Dosgi.checkConfiguration=true -Dorg.eclipse.swt.internal.gtk.disableGtk4=true \
    -cp "$(ls "$PLUGINS"/org.eclipse.equinox.launcher-*.jar)" org.eclipse.equinox.launcher.Main \
    -install "$ECL" -configuration "$conf" -data "$data" -application "$app" \
    -nosplash -consoleLog "$@"
}

if [ -z "$DISPLAY" ]; then
  Xvfb :57 -screen 0 1280x1024x24 >/dev/null 2>&1 & XVFB=$!
  trap 'kill $XVFB' EXIT
  export DISPLAY=:57
  sleep 2
fi

if [ "$MODE" = test ]; then
  rm -rf target/workspace-test
  run_eclipse "$ECL/configuration-test" "$PWD/target/workspace-test" norvenor.testapp -sample "$PWD/sample"
else
  # A headless run of the test fragment imports the sample project, then the workbench starts.
  if [ ! -d target/workspace/sample ]; then
    bundles="$bundles,reference:file:$PWD/target/norvenor-1.0.0-tests.jar"
    run_eclipse "$ECL/configuration-setup" "$PWD/target/workspace" norvenor.testapp -sample "$PWD/sample" -importOnly
    bundles=${bundles%,reference:file:*-tests.jar}
  fi
  run_eclipse "$ECL/configuration" "$PWD/target/workspace" org.eclipse.ui.ide.workbench
fi
