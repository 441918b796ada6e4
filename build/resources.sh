#!/bin/bash
# Makes R.java and the resources apk with Debian's aapt: unpacks the AARs (their classes go into
# target/classes), adds PDF.js from npm to the assets, and writes Robolectric's test config.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/assets
RES="-S src/main/res"
PACKAGES=""
for aar in $T/aars/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes -x 'META-INF/*'
        done
        if [ -d "$dir/res/values" ]; then
            # aapt v1 reads neither <id name="x"/> nor format= on android: attrs in declare-styleable
            sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g;
                /<declare-styleable/,/<\/declare-styleable>/ { /<attr[^>]*name="android:/ s#\s+format="[^"]*"##g }' "$dir"/res/values/*.xml
        fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES="$RES -S $dir/res"
        PACKAGES="$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done
cp -r src/main/assets/. $T/assets/ 2>/dev/null || true
if [ -d src/main/assets/pdfviewer ] && [ ! -f $T/assets/pdfviewer/pdf.js ]; then
    mkdir -p $T/npm
    (cd $T/npm && npm pack -q pdfjs-dist@1.10.100 >/dev/null && tar xzf pdfjs-dist-1.10.100.tgz)
    cp $T/npm/package/build/pdf.js $T/npm/package/build/pdf.worker.js $T/npm/package/web/compatibility.js $T/assets/pdfviewer/
fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK $RES \
    --extra-packages "${PACKAGES#:}" -A $T/assets -J $T/generated-sources/r -F $T/resources.apk
cat > $T/test-classes/com/android/tools/test_config.properties <<CONF
android_resource_apk=$PWD/$T/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=net.melronex.breakapp
CONF
