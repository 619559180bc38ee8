# Unpacks the libraries in android-libs.txt (group:artifact,...:version[:aar[:test]]), links resources
set -e
cd "$(dirname "$0")"
t=$PWD/target
mkdir -p $t/classes $t/test-classes $t/gen
{
  echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>'
  while IFS=: read g as v p s; do for a in ${as//,/ }; do
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>${p:-jar}</type>
      <exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done; done < android-libs.txt
  echo '</dependencies></project>'
} > $t/libs.xml
mvn -q -f $t/libs.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory=$t/libs
unpack() { unzip -qo "$1" -x '*module-info.class' 'META-INF/*.SF' 'META-INF/*.RSA' -d "$2"; }
while IFS=: read g as v p s; do for a in ${as//,/ }; do
  f=$t/libs/$a-$v.${p:-jar} d=$t/aar/$a out=$t/${s:+test-}classes
  if [ -z "$p" ]; then unpack $f $out; continue; fi
  mkdir -p $d && unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unpack $j $out; done
  [ -d $d/res ] && res="$res -S $d/res"
  [ -f $d/res/values/values.xml ] && sed -i -E 's#<id name="([^"]*)" ?/>#<item name="\1" type="id"/>#g;
    /<attr name="android:lStar" ?\/>/d; s# android:lStar="[^"]*"##g' $d/res/values/values.xml
  [ -s $d/R.txt ] && pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done; done < android-libs.txt
aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ -m -J $t/gen --extra-packages ${pkgs#:}
rm $t/gen/com/example/droneweather/R.java
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
