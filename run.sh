#!/usr/bin/env bash
# Starts the stand-in web services (stubs/, ports 80 and 443: run as root) and the program in the
# MicroEmulator window as a 240x320 touch phone. The JVM finds the services through stubs/hosts and
# trusts their certificate from stubs/graph.p12; the camera sees stubs/pictures/camera.png.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests compile
java -cp target/classes standin.StandInServer stubs &
server=$!
trap 'kill $server' EXIT
sleep 2
java -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=stubs/graph.p12 -Djavax.net.ssl.trustStorePassword=standin \
  -Dsupports.video.capture=true -Dcamera.picture=stubs/pictures/camera.png \
  -cp "target/classes:$(cat target/host.classpath)" org.microemu.app.Main \
  --resizableDevice 240 320 --appclassloader system --impl org.microemu.cldc.file.FileSystem TorleNia.PhotoManagerMIDlet
