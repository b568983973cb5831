#!/usr/bin/env bash
# Starts the stand-in server (stubs/) and the game in MicroEmulator (240x320 resizable device).
# Without a display: xvfb-run -a ./start.sh
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt
mkdir -p stubs/out
javac -nowarn -d stubs/out stubs/*.java src/main/java/game8/Msg.java
PORT="${PORT:-19128}"
java -cp stubs/out GameServer "$PORT" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
# the client takes its server from the MIDlet property Server-List, which a JAD file hands it
cat > target/game.jad <<JAD
MIDlet-1: Game, , game8.com.silvershield.onepiece.GameMidlet
MIDlet-Name: Game
MIDlet-Vendor: Test
MIDlet-Version: 1.0
MIDlet-Jar-URL: file://$PWD/target/game8-client-1.0.jar
MicroEdition-Profile: MIDP-2.0
MicroEdition-Configuration: CLDC-1.1
Server-List: Local,localhost:$PORT
JAD
sleep 1
java -cp "$(cat target/cp.txt)" org.microemu.app.Main \
    --device org/microemu/device/resizable/device.xml --resizableDevice 240 320 target/game.jad
