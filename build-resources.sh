#!/usr/bin/env bash
# Run by the pom (generate-sources): puts the classes of each AAR dependency on the class path
# and builds R and the resource table with Debian's aapt.
# Arguments: target folder, generated R folder, resource table (.ap_) to write.
set -euo pipefail
target=$1 gen=$2 apk=$3
work=$target/aar/x
rm -rf "$work" && mkdir -p "$work" "$gen" "$(dirname "$apk")" "$target/classes" "$target/test-classes"
res=() packages=()
for aar in "$target"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    out=$target/test-classes
    [ -f "$target/aar/main/$name.aar" ] && out=$target/classes
    unzip -q -o "$aar" -d "$work/$name"
    for jar in "$work/$name"/classes.jar "$work/$name"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    [ "$out" = "$target/classes" ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/$name/AndroidManifest.xml" | head -n 1)
    packages+=("$pkg")
    # androidx resources repeat the support library's and make aapt fail on duplicate attributes
    if [ -d "$work/$name/res" ] && [[ $name != androidx.* ]]; then
        res+=(-S "$work/$name/res")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -J "$gen" -F "$apk"

# The content server's certificate (stubs/ContentServer) and the trust store that the app's JVM reads.
ssl=$target/stub-ssl
if [ ! -f "$ssl/trust.p12" ]; then
    mkdir -p "$ssl"
    keytool -genkeypair -keystore "$ssl/server.p12" -storetype PKCS12 -storepass changeit -alias server \
        -keyalg RSA -keysize 2048 -validity 3650 -dname CN=files.example \
        -ext san=dns:files.example,dns:*.staticflickr.com,dns:localhost 2>/dev/null
    keytool -exportcert -keystore "$ssl/server.p12" -storepass changeit -alias server -file "$ssl/server.cer" 2>/dev/null
    keytool -importcert -noprompt -keystore "$ssl/trust.p12" -storetype PKCS12 -storepass changeit \
        -alias server -file "$ssl/server.cer" 2>/dev/null
fi
