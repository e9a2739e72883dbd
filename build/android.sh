#!/usr/bin/env bash
# Android build steps Maven has no plugin for: unpack the AARs onto the class path, make R with Debian's aapt,
# write the libraries' R classes and BuildConfig. Called by the pom in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
PKG=currency.currencyconverter.currencyexchangeapp
GEN=$T/generated-sources/r
mkdir -p $T/classes $T/test-classes $T/aar $GEN

# 1. AARs: classes.jar and libs/*.jar onto the class path, res fixed for aapt v1
unpack() { # aar classes-dir
  local d=$T/aar/$(basename "$1" .aar)
  [ -d "$d" ] && return 0
  mkdir -p "$d"; (cd "$d" && jar xf "$OLDPWD/$1")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$2" && jar xf "$OLDPWD/$j"); done
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec perl -pi -e \
      's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*" (name="android:)/<attr $1/g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
  fi
}
for a in $T/aars/main/*.aar; do unpack "$a" $T/classes; done
for a in $T/aars/test/*.aar; do [ -f "$a" ] && unpack "$a" $T/test-classes; done

# 2. App resources: aapt v1 knows no res/navigation
rm -rf $T/res-app && cp -r src/main/res $T/res-app
if [ -d $T/res-app/navigation ]; then mkdir -p $T/res-app/xml && mv $T/res-app/navigation/* $T/res-app/xml/ && rmdir $T/res-app/navigation; fi
find $T/res-app -name '*.xml' -exec perl -pi -e 's/\@navigation\//\@xml\//g' {} +
find $T/res-app -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +

libres=()
for d in $T/aar/*/; do [ -d "$d/res" ] && libres+=(-S "$d/res"); done
mkdir -p $T/aapt
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FW \
  --min-sdk-version 21 --target-sdk-version 34 -S $T/res-app "${libres[@]}" -A src/main/assets \
  -J $GEN -F $T/resources.ap_ --output-text-symbols $T/aapt

# 3. R of each library (its own symbols, the app's values), of the dialog library, and BuildConfig
python3 build/lib_r.py $T/aapt/R.txt $GEN $T/aar/*/
mkdir -p $GEN/com/test/dialognew
sed "s/^package $PKG;/package com.test.dialognew;/" $GEN/${PKG//.//}/R.java > $GEN/com/test/dialognew/R.java
cat > $GEN/${PKG//.//}/BuildConfig.java <<JAVA
package $PKG;
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "$PKG";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String OPEN_ADS_ID_CR = "";
  public static final String OPEN_ADS_ID_TR = "";
  public static final String OPEN_ADS_ID_TI = "";
}
JAVA
