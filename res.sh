# Build step run by Maven (generate-sources): unpacks the AARs, makes the Java of the .aidl files,
# and links the resources into one table whose R serves com.sparkitcs.debit and the device service.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/generated-sources/r $T/generated-sources/aidl $T/classes $T/test-classes
aidl --lang=java -Isrc/main/aidl -o $T/generated-sources/aidl $(find src/main/aidl/com -name '*.aidl')
ress=()
for a in $T/aar/*.aar; do
  n=$(basename $a .aar); d=$T/aarx/$n; mkdir -p $d; unzip -qo $a -d $d
  case $n in monitor|espresso-idling-resource) out=$T/test-classes;; *) out=$T/classes;; esac
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $out -x 'META-INF/*'
  [ -d $d/res ] && [ -n "$(ls $d/res)" ] && ress+=(-S $d/res)
done
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${ress[@]}" --auto-add-overlay \
  --extra-packages androidx.appcompat:com.daldelin.ypos.usdk:com.google.zxing.client.android \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
