#!/bin/bash
# Compiles src/main/res with the unpacked AARs' resources into target/resources.ap_ and R.java,
# and puts the AARs' classes beside the app's, for javac and Robolectric.
set -e
T=target; mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
args=(); pkgs=(); assets=()
for a in $T/aar/*.aar; do d=${a%.aar}; mkdir -p $d && unzip -qo $a -d $d; done
# aapt reads <item type="id">, not the newer <id> tag
sed -i 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/' $T/aar/*/res/values/values.xml 2>/dev/null || true
# nor an @id that a layout defines further down: declare it where it is first named
sed -i 's/"@id\//"@+id\//g' $T/aar/*/res/layout*/*.xml 2>/dev/null || true
for d in $T/aar/*/; do
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../../$d/classes.jar -x 'META-INF/*')
  [ -d $d/assets ] && assets+=(-A $d/assets) # e.g. an icon font that Iconics loads
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    args+=(-S $d/res)
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" "${assets[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.renvifen.mapchat
P
