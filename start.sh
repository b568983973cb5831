#!/usr/bin/env bash
# Starts the stand-in server (stubs/) and the game in MicroEmulator (240x320 resizable device).
# Without a display: xvfb-run -a ./start.sh
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt
mkdir -p stubs/out
javac -nowarn -d stubs/out stubs/*.java src/main/java/game8/Msg.java
java -cp stubs/out GameServer "${PORT:-19128}" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
sleep 1
java -cp "target/classes:$(cat target/cp.txt)" org.microemu.app.Main \
    --device org/microemu/device/resizable/device.xml --resizableDevice 240 320 \
    game8.com.silvershield.onepiece.GameMidlet
