#!/usr/bin/env bash
# Starts the stand-in server from stubs/, then MicroEmulator's phone window on the MIDlet suite.
set -e
cd "$(dirname "$0")"
[ -f target/microemulator.jar ] || mvn -q package -DskipTests
PORT=${STANDIN_PORT:-8089}
java -cp target/classes standin.StandInServer "$PORT" stubs/scores.txt &
SERVER=$!
trap 'kill $SERVER' EXIT
sleep 1
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp target/microemulator.jar org.microemu.app.Main \
    --resizableDevice 128 128 --appclasspath target/kowboyman.jar \
    --propertiesjad src/main/jad/kowboyman.jad cowboy.lock_gprs
