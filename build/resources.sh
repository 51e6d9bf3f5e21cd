#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in
# target/aars, puts their classes on the class paths, and runs Debian's aapt over the app's res/
# and theirs to make R.java and the resource APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

packages=()
resdirs=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    unzip -q -o "$aar" -d "$dir"
    # androidx.test (brought by Robolectric) belongs on the test class path only
    classes="$target/classes"
    case "$name" in androidx.test.*) classes="$target/test-classes" ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
    done
    [ "$classes" = "$target/test-classes" ] && continue

    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # androidx.cardview's R is the app's own src/main/java/androidx/cardview/R.java
    [ "$package" != "androidx.cardview" ] && packages+=("$package")

    if [ -d "$dir/res" ]; then
        # aapt1 reads only older resource syntax and knows the framework of API 29
        find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' \
            -e 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g' \
            -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
            -e 's/<dimen name="([^"]*)">([0-9.]+%)<\/dimen>/<item name="\1" type="dimen" format="fraction">\2<\/item>/g' {} +
        find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
        resdirs+=(-S "$dir/res")
    fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
    -I "$framework" -F "$target/easycert.ap_" -J "$target/generated-sources/r"
