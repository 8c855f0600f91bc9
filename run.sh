#!/bin/bash
# Starts a phone: MicroEmulator running the game. The Bluetooth radio is BlueCove's emulator
# service on this machine, started here first when it is not running yet. A second phone needs its
# own record stores: PHONE_HOME=/tmp/phone2 ./run.sh
cd "$(dirname "$0")"
[ -f target/balda.jar ] || mvn -q package -DskipTests || exit 1
LIB=target/lib
if ! (exec 3<>/dev/tcp/127.0.0.1/8090) 2>/dev/null; then
    java -cp $LIB/bluecove.jar:$LIB/bluecove-emu.jar com.intel.bluetooth.rmi.Server > /dev/null 2>&1 &
    for i in 1 2 3 4 5 6 7 8 9 10; do
        sleep 0.5
        (exec 3<>/dev/tcp/127.0.0.1/8090) 2>/dev/null && break
    done
fi
if [ -n "$PHONE_HOME" ]; then
    mkdir -p "$PHONE_HOME"
    HOME_OPTION=-Duser.home=$PHONE_HOME
fi
exec java -Dbluecove.stack=emulator $HOME_OPTION -cp $LIB/microemulator.jar:$LIB/bluecove.jar:$LIB/bluecove-emu.jar \
    org.microemu.app.Main --appclasspath target/balda.jar unnamed.Balda --propertiesjad target/balda.jad "$@"
