#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aars, puts their classes on the class paths, and runs aapt for the R classes and the resource apk.
set -euo pipefail
target=${1:-target}
base=$(cd "$(dirname "$0")/.." && pwd)
aars="$target/aars"
classes="$target/classes"
testClasses="$target/test-classes"
rdir="$target/generated-sources/r"
mkdir -p "$classes" "$testClasses" "$rdir"

resArgs=()
packages=()
for aar in "$aars"/*.aar; do
    [ -e "$aar" ] || continue
    dir="${aar%.aar}"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
    fi
    case "$(basename "$dir")" in
        androidx.test*) out="$testClasses" ;;
        *) out="$classes" ;;
    esac
    for jarFile in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jarFile" ] && (cd "$out" && jar xf "$jarFile" && rm -rf META-INF/MANIFEST.MF)
    done
    [ "$out" = "$testClasses" ] && continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resArgs+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
# the app's own module without an R.java of its own
packages+=(com.syvovex.viewpagerwithindicator)

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${resArgs[@]}" "${assets[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$rdir" -F "$target/resources.ap_"
