#!/bin/bash
# Run by Maven (generate-sources): puts the AARs' classes on the class paths, and has aapt make R
# and target/resources.ap_ from the app's resources and those of the AARs.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar/x
unpack() { # aar, classes dir
    local x=$T/aar/x/$(basename "$1" .aar)
    [ -d "$x" ] || unzip -qo "$1" -d "$x"
    for j in "$x"/classes.jar "$x"/libs/*.jar; do
        [ -f "$j" ] && { unzip -qo "$j" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? = 11 ]; }
    done
    return 0
}
RES=(); PKGS=()
# design, appcompat-v7 and recyclerview-v7 first: with several -S the first match wins
M=$T/aar/main
for a in $M/*.design-*.aar $M/*.appcompat-v7-*.aar $M/*.recyclerview-v7-*.aar \
        $(ls $M/*.aar | grep -vE '\.(design|appcompat-v7|recyclerview-v7)-'); do
    unpack "$a" $T/classes
    x=$T/aar/x/$(basename "$a" .aar)
    [ -d "$x/res" ] && RES+=(-S "$x/res")
    if [ -s "$x/R.txt" ]; then
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
done
for a in $T/aar/test/*.aar; do
    [ -f "$T/aar/main/$(basename "$a")" ] || unpack "$a" $T/test-classes
done
# The article page's scripts come from the npm registry, under the names the page loads.
A=$T/assets
if [ ! -f $A/jquery.lazyload.min.js ]; then
    mkdir -p $A $T/npm
    (cd $T/npm && npm pack --silent jquery@1.12.4 jquery-lazyload@1.9.7 >/dev/null)
    tar xzf $T/npm/jquery-1.12.4.tgz -O package/dist/jquery.min.js > $A/jquery.min.js
    tar xzf $T/npm/jquery-lazyload-1.9.7.tgz -O package/jquery.lazyload.js > $A/jquery.lazyload.min.js
fi
cp src/main/assets/* $A/
ASSETS=(-A $A)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=cn.garromex.www0315cn
EOF
# The local API server's certificate (stubs/localserver), and a trust store holding it for the app's JVM.
if [ ! -f $T/trust.p12 ]; then
    rm -f $T/server.p12 $T/server.cer
    keytool -genkeypair -alias api -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.service.example \
        -ext SAN=dns:api.service.example,dns:api.example,dns:api.app.example \
        -keystore $T/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit 2>/dev/null
    keytool -exportcert -alias api -keystore $T/server.p12 -storepass changeit -file $T/server.cer 2>/dev/null
    keytool -importcert -noprompt -alias api -file $T/server.cer -keystore $T/trust.p12 -storetype PKCS12 -storepass changeit 2>/dev/null
fi
