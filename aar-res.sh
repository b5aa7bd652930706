#!/bin/sh
# Puts the androidx AARs' classes into target/classes, then makes R and target/res.apk with Debian's aapt.
set -e
t=target
rm -rf $t/aar $t/gen
mkdir -p $t/aar $t/gen $t/classes
res= pkgs=
for a in $t/aars/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $t/classes
    if [ -d "$d/res" ]; then
        # aapt 10 rejects <id name=...>
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res="$res -S $d/res"
    fi
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    --extra-packages "${pkgs#:}" -I /usr/share/android-framework-res/framework-res.apk -J $t/gen -F $t/res.apk
javac -d $t/classes $(find $t/gen -name R.java)
